/*
 * Lists the apps the user still has to install, loading them in pages into a static cache shared
 * by every instance, and ends the list with a made-up partners row that opens
 * PartnersListActivity. A first-page load also reads a package list from the same response and
 * passes the filtered packages to the activity's setInstalledApps. Caching a list sets the static
 * needInstall flag when any app has the required status. While the flag is set, tapping an app
 * that is not required shows a message dialog instead of opening AppDetailActivity. updateFooter
 * is overridden so the partners row does not count toward paging.
 */
package ru.velretix.presentation.ui.account;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.Global;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.data.api.protocol.v1.AppsListMessage;
import ru.velretix.data.api.protocol.v1.NeedCheckApplicationsMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.ui.activity.AppDetailActivity;
import ru.velretix.presentation.ui.activity.BaseActivity;
import ru.velretix.presentation.ui.activity.PartnersListActivity;
import ru.velretix.presentation.views.AppOrderPartnerAdapter;

public class NeedInstallAppsFragment extends PagedListFragment implements Reloadable {

    protected AppOrderPartnerAdapter adapter;
    /**
     * Static, so it is shared by every instance and kept across view recreation. Null means
     * onResume must fetch.
     */
    protected static List cachedApps = null;
    /**
     * True when the last list passed through cacheApps held at least one app with STATUS_REQUIRED.
     * The click listener reads it through isNeedInstall.
     */
    protected static boolean needInstall = false;

    public NeedInstallAppsFragment() {
        logTag = NeedInstallAppsFragment.class.getSimpleName();
        startNumber = 0;
        pageSize = 15;
        allLoaded = false;
    }

    /**
     * silent is passed on to the request task. append adds the next page; otherwise the first page
     * replaces the list. Nothing happens while the fragment is detached.
     */
    private void loadApps(final boolean silent, final boolean append) {
        // dont load if no activity available
        if (getActivity() != null) {
            if (!append) {
                // A full load restarts at offset 0. Appended pages use the offset that
                // updateFooter set from the visible order count.
                resetPaging(0);
            }

            // load new data
            ActionMessage requestMessage = new ActionMessage(ActionMessage.GET_NEED_INSTALL_APPS);
            requestMessage.setStartNumber(startNumber);
            requestMessage.setEndNumber(pageSize);

            Request request = new Request();
            request.addMessage(((BaseActivity) getActivity()).userInfo);
            request.addMessage(requestMessage);

            loadTask = new ActivityRequestTask((BaseActivity) getActivity(), request, new ResponseCallbacks.ResponseCallback() {
                @Override
                public void onRetry() {
                    refresh(false);
                }

                @Override
                public void onResponse(RequestReader reader) {
                    // Only a first-page response is also read for a NeedCheckApplicationsMessage.
                    // If the package list is absent or empty, this step is skipped.
                    if (!append) {
                        NeedCheckApplicationsMessage apps = ((BaseActivity) getActivity()).requestWithToast(reader, NeedCheckApplicationsMessage.class, null);

                        if (apps != null && apps.getPackagesList() != null && !apps.getPackagesList().isEmpty()) {
                            // The activity filters the reported packages. The user package list
                            // passed with them starts empty, and silent is passed on so the call
                            // matches the load.
                            List<String> controlPackages = ((BaseActivity) getActivity()).filterApps(apps.getPackagesList());
                            ArrayList<String> userPackages = new ArrayList<String>();

                            ((BaseActivity) getActivity()).setInstalledApps(silent, userPackages, controlPackages);
                        }
                    }

                    // The same reader is read a second time for the app list, separately from the
                    // package message above.
                    AppsListMessage appsMessage = ((BaseActivity) getActivity()).requestWithToast(reader, AppsListMessage.class, null);

                    if (appsMessage != null) {
                        totalCount = appsMessage.getCount();

                        if (append) {
                            List<AppOrder> appOrders = appsMessage.getAppsList();

                            if (cachedApps != null) {
                                cachedApps.addAll(appOrders);
                            } else {
                                cacheApps(appsMessage);
                            }

                            adapter.addOrders(appOrders);

                            // An empty page sets allLoaded, which stops shouldLoadMore from
                            // requesting more pages.
                            if (appOrders.size() == 0) {
                                allLoaded = true;
                            }
                        } else {
                            // A first-page response replaces the cache, which also recomputes
                            // needInstall. The list is then redrawn with the partners row added at
                            // the end.
                            cacheApps(appsMessage);
                            allLoaded = false;
                            showPartnersEntry();
                        }

                        // remove the loading footer if it is still attached
                        if (getListView().getFooterViewsCount() > 1) {
                            // A footer count above one means the loading footer is attached.
                            getListView().removeFooterView(loadingFooter);
                        }
                    }

                    // Stops the spinner even when no app list could be read.
                    swipeRefresh.stopRefreshing();
                }
            });

            loadTask.setSilent(silent);
            loadTask.execute();
        }
    }

    public static boolean isNeedInstall() {
        return needInstall;
    }

    public static void clearCache() {
        cachedApps = null;
    }

    /**
     * Sets needInstall by scanning the list. The loop writes false for each app that is not
     * required until it meets a required one, then writes true and stops, so the flag ends up true
     * exactly when some app is required. An empty list skips the loop and keeps the previous
     * value. A null list leaves both the flag and the cache unchanged.
     */
    protected void cacheApps(AppsListMessage appsListMessage) {
        if (appsListMessage != null) {
            List<AppOrder> apps = appsListMessage.getAppsList();

            if (apps != null) {
                for (AppOrder app : apps) {
                    // need install check
                    if (app.getStatus() == AppOrder.STATUS_REQUIRED) {
                        needInstall = true;
                        break;
                    } else {
                        needInstall = false;
                    }
                }

                cachedApps = apps;
            }
        }
    }

    /**
     * The partners row, present whenever the adapter has rows, is not an order, so paging counts
     * the rows without it.
     */
    @Override
    protected void updateFooter(ListView listView, int firstVisibleItem, int visibleItemCount, int numberItems) {
        // Example: 15 apps, the partners row and one footer make 17 list items. Passing 16 lets
        // the base class subtract its footer and see 15 orders, a full page, so the next page can
        // load. An empty adapter has no partners row, so nothing is subtracted.
        int partnersRows = adapter != null && !adapter.isEmpty() ? 1 : 0;
        super.updateFooter(listView, firstVisibleItem, visibleItemCount, numberItems - partnersRows);
    }

    @Override
    public void refresh(boolean silent) {
        loadApps(silent, false);
    }

    @Override
    public void loadNextPage() {
        loadApps(true, true);
    }

    @Override
    protected void reload() {
        // Clears without fetching. The fetch follows in the swipe handler or at the next onResume.
        cachedApps = null;
        clearAdapter();
    }

    protected void showPartnersEntry() {
        if (cachedApps != null) {
            adapter.replaceOrders(cachedApps);

            AppOrder partnersEntry = new AppOrder();
            partnersEntry.setIcon("http://app-host.example/icons/partners.png");
            partnersEntry.setPrice("Выполняйте заказы наших партнёров\nувеличьте доход!");
            partnersEntry.setIdOrder(-1);
            partnersEntry.setStatus(AppOrder.STATUS_NEW_ORDER);
            partnersEntry.setAppPackage("partners://");
            partnersEntry.setName("Партнёрские заказы");

            adapter.add(partnersEntry);
        }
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
        emptyView = rootView.findViewById(R.id.emptyView1);

        ListView listView = getListView();

        // Built only once because the fragment is retained; later views reuse it along with its
        // rows.
        if (adapter == null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    AppOrderPartnerAdapter.PartnerOrderHolder holder = (AppOrderPartnerAdapter.PartnerOrderHolder) view.getTag();

                    // The partners row is recognised by its package marker alone.
                    if ("partners://".equals(holder.appPackage)) {
                        Intent intent = new Intent(getActivity(), PartnersListActivity.class);
                        startActivity(intent);
                    } else {
                        // While any app is still required, only required apps open their details.
                        // Tapping any other app asks the activity to show a message dialog
                        // instead.
                        if (isNeedInstall() && holder.statusCode != AppOrder.STATUS_REQUIRED) {
                            ((BaseActivity) getActivity()).showMessageDialog(16);
                        } else {
                            AppDetailActivity.clearCache();

                            // The detail screen receives the row holder's order id, plus the name
                            // and price as shown on screen.
                            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                            intent.putExtra("id", holder.orderId);
                            intent.putExtra("name", holder.name.getText().toString());
                            intent.putExtra("price", holder.price.getText().toString());

                            startActivity(intent);
                        }
                    }
                }
            };
            adapter = new AppOrderPartnerAdapter(getActivity(), new ArrayList<AppOrder>(), clickListener, Global.IMAGE_LOADER);
        }

        listView.setAdapter(adapter);

        // Stays shown until the observer sees rows. Once the partners row has been added the
        // adapter is never empty, so the empty view is hidden.
        this.emptyView.setVisibility(View.VISIBLE);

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
        // Loading waits for a ready session. When a cache exists, the list and its partners row
        // are rebuilt without a request and the spinner is stopped.
        if (((BaseActivity) getActivity()).isSessionReady()) {
            if (cachedApps == null) {
                refresh(false);
            } else {
                showPartnersEntry();

                if (swipeRefresh != null) {
                    swipeRefresh.stopRefreshing();
                }
            }
        }
    }
}
