/*
 * Shows the user's completed orders in a swipe-to-refresh list and keeps them in a static list
 * that every instance shares, so returning to the screen redraws from memory without a request.
 * onResume either fetches the first page or replays that cache, and scrolling in the base class
 * calls loadNextPage, which appends. Both paths go through loadOrders, whose callback updates
 * totalCount, allLoaded, the cache and the adapter, then detaches the loading footer and stops the
 * refresh spinner. Tapping a row opens AppDetailActivity for that order.
 */
package ru.velretix.presentation.ui.account;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.Global;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.data.api.protocol.v1.AppsListMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.ui.activity.AppDetailActivity;
import ru.velretix.presentation.ui.activity.BaseActivity;
import ru.velretix.presentation.views.AppOrderAdapter;

/**
 * Displays the completed orders, loaded page by page.
 */
public class DoneOrdersFragment extends PagedListFragment implements Reloadable {

    protected AppOrderAdapter adapter;
    /**
     * Static, so it outlives both the fragment and its view. Null means nothing is loaded yet, and
     * onResume takes that as the cue to fetch; reload and clearCache both set it back to null.
     */
    private static List cachedOrders = null;

    /**
     * Paging starts at offset 0 with pages of 15. These fields belong to PagedListFragment, which
     * reads them on every scroll.
     */
    public DoneOrdersFragment() {
        logTag = DoneOrdersFragment.class.getSimpleName();
        startNumber = 0;
        pageSize = 15;
        allLoaded = false;
    }

    /**
     * Lets other screens make the next onResume request fresh data instead of replaying the cache.
     */
    public static void clearCache() {
        cachedOrders = null;
    }

    private void cacheOrders(AppsListMessage appsListMessage) {
        if (appsListMessage != null) {
            cachedOrders = appsListMessage.getAppsList();
        }
    }

    /**
     * silent is passed on to the request task. append chooses between adding a page after the
     * current rows (true) and replacing everything with the first page (false). Nothing happens
     * while the fragment is detached.
     */
    private void loadOrders(final boolean silent, final boolean append) {
        // dont load if no activity available
        if (getActivity() != null) {

            if (!append) {
                // A full load must request from offset 0. For an append, updateFooter has already
                // set startNumber to the number of rows shown, for example 15 after one page.
                resetPaging(0);
            }

            // load new data
            ActionMessage requestMessage = new ActionMessage(ActionMessage.GET_DONE_ORDERS);
            requestMessage.setStartNumber(startNumber);
            requestMessage.setEndNumber(pageSize);

            Request request = new Request();
            request.addMessage(requestMessage);
            request.addMessage(((BaseActivity) getActivity()).userInfo);

            // The callbacks run after the request finishes and cast getActivity() again, so they
            // depend on the fragment still being attached to a BaseActivity.
            loadTask = new ActivityRequestTask((BaseActivity) getActivity(), request, new ResponseCallbacks.ResponseCallback() {

                @Override
                public void onRetry() {
                    // A retry restarts from the first page rather than repeating an append.
                    refresh(false);
                }

                @Override
                public void onResponse(RequestReader reader) {
                    AppsListMessage appsMessage = ((BaseActivity) getActivity()).requestWithToast(reader, AppsListMessage.class, null);

                    if (appsMessage != null) {
                        // The base class compares row counts against totalCount in isBeyondTotal
                        // and shouldLoadMore.
                        totalCount = appsMessage.getCount();

                        if (append) {
                            List<AppOrder> appOrders = appsMessage.getAppsList();

                            if (cachedOrders != null) {
                                cachedOrders.addAll(appOrders);
                            } else {
                                cacheOrders(appsMessage);
                            }

                            adapter.addOrders(appOrders);

                            // An empty page ends paging even when totalCount says more rows
                            // remain, because shouldLoadMore checks allLoaded.
                            if (appOrders.isEmpty()) {
                                allLoaded = true;
                            }
                        } else {
                            // A first-page response replaces the cache and turns paging back on
                            // before the rows are redrawn from the cache.
                            cacheOrders(appsMessage);
                            allLoaded = false;
                            showCachedOrders();
                        }

                        // remove the loading footer if it is still attached
                        if (getListView().getFooterViewsCount() > 1) {
                            // The base class treats a footer count above one as meaning the
                            // loading footer is attached.
                            getListView().removeFooterView(loadingFooter);
                        }
                    }

                    // Runs whether or not a message could be read, so the spinner also stops after
                    // a failed response.
                    swipeRefresh.stopRefreshing();
                }
            });

            loadTask.setSilent(silent);
            loadTask.execute();
        }
    }

    private void showCachedOrders() {
        if (cachedOrders != null) {
            adapter.replaceOrders(cachedOrders);
        }
    }

    @Override
    public void refresh(boolean silent) {
        loadOrders(silent, false);
    }

    @Override
    public void loadNextPage() {
        loadOrders(true, true);
    }

    @Override
    protected void reload() {
        // Clears without fetching. The swipe handler follows it with refresh(true), while
        // refresh() leaves the fetch to the next onResume, which will see a null cache.
        cachedOrders = null;
        clearAdapter();
    }

    protected void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.emptyView = rootView.findViewById(R.id.emptyView2);

        ListView listView = getListView();

        // The fragment is retained, so the adapter and its rows survive view recreation and it is
        // built only once.
        if (adapter == null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    // The adapter sets this holder as the row's tag; it supplies the order id and
                    // the displayed name and price that go to the detail screen as extras.
                    AppOrderAdapter.AppOrderHolder holder = (AppOrderAdapter.AppOrderHolder) view.getTag();

                    AppDetailActivity.clearCache();

                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("id", holder.orderId);
                    intent.putExtra("name", holder.name.getText().toString());
                    intent.putExtra("price", holder.price.getText().toString());

                    startActivity(intent);
                }
            };
            adapter = new AppOrderAdapter(getActivity(), clickListener, Global.IMAGE_LOADER);
        }

        listView.setAdapter(adapter);

        // Stays visible until the observer below sees a non-empty adapter.
        emptyView.setVisibility(View.VISIBLE);

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        return swipeRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing loads until the activity's session is ready. When a cache exists, its rows are
        // shown again and any running spinner is stopped.
        if (((BaseActivity) getActivity()).isSessionReady()) {
            if (cachedOrders == null) {
                refresh(false);
            } else {
                showCachedOrders();

                if (swipeRefresh != null) {
                    swipeRefresh.stopRefreshing();
                }
            }
        }
    }
}
