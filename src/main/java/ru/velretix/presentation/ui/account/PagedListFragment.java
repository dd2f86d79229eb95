/*
 * Supplies the shared machinery for the account lists. It inflates a swipe-to-refresh layout
 * around an ExtListView and keeps paging state in protected fields that subclasses set and update
 * from their responses. On every scroll event it works out how many order rows are shown. From
 * that count updateFooter sets the offset for the next request, asks the subclass for the next
 * page when the end of a full page is visible, and attaches or removes the loading footer. A swipe
 * clears the subclass's data, reloads the first page silently and asks the TabsActivity host to
 * refresh the balance.
 */
package ru.velretix.presentation.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.ui.activity.Refreshable;
import ru.velretix.presentation.ui.activity.TabsActivity;
import ru.velretix.presentation.views.layout.ExtListView;
import ru.velretix.presentation.views.layout.FixedSwipeRefreshLayout;

/**
 * Base for swipe-to-refresh lists that load in pages of 15 as the user scrolls. Subclasses load
 * the first page in refresh(boolean) and append the next page in loadNextPage().
 */
public abstract class PagedListFragment extends Fragment implements Refreshable {

    protected String logTag;
    /**
     * The most recent request task. shouldLoadMore will not start a new page while this task is
     * running.
     */
    protected ActivityRequestTask loadTask;
    protected View emptyView;
    // group views
    protected ExtListView listView;
    protected FixedSwipeRefreshLayout swipeRefresh;
    protected RelativeLayout loadingFooter;
    /**
     * The offset sent with the next request. updateFooter sets it to the number of order rows on
     * every scroll.
     */
    protected int startNumber;
    protected int pageSize;
    /**
     * Subclasses set this when an appended page comes back empty. It blocks further page loads
     * until a first-page load clears it.
     */
    protected boolean allLoaded;
    /**
     * The row count reported by the server. A value of 0 turns off both the loading footer and the
     * beyond-total check.
     */
    protected int totalCount;

    // set footer
    synchronized protected void updateFooter(ListView listView, int firstVisibleItem, int visibleItemCount, int numberItems) {
        int headersCount = listView.getHeaderViewsCount();
        int footersCount = listView.getFooterViewsCount();
        // Counts order rows only: for example, 16 list items with no headers and one footer give
        // 15.
        int adaptersCount = numberItems - (headersCount + footersCount);

        // Recomputing the offset on every scroll makes the next request start after the rows
        // already shown.
        resetPaging(adaptersCount);

        boolean loadMore = shouldLoadMore(firstVisibleItem, visibleItemCount, adaptersCount);
        if (loadMore) {
            loadNextPage();
        } else {
            // if no orders or no more apps
            if (adaptersCount == 0) {
                // A footer count above one is taken to mean the loading footer is attached; a
                // count of one is taken to mean it is not.
                if (footersCount > 1) {
                    listView.removeFooterView(loadingFooter);
                }
            } else if (isBeyondTotal(adaptersCount)) {
                listView.removeFooterView(loadingFooter);
            } else {
                // or show loading
                if (footersCount == 1 && totalCount > 0) {
                    // Added only when it is not already attached and a total is known. It is added
                    // as not selectable.
                    listView.addFooterView(loadingFooter, null, false);
                }
            }
        }
    }

    protected boolean isBeyondTotal(int numberItems) {
        // if all available apps loaded - remove loader footer
        return (totalCount > 0 && numberItems >= totalCount);
    }

    // load the next page when the end of a complete page is visible and no load is running
    protected boolean shouldLoadMore(int firstVisibleItem, int visibleItemCount, int adaptersCount) {
        // Example: 15 rows with totalCount 40 and allLoaded false pass this check. 20 rows fail
        // the multiple-of-15 test, which rules out a partly filled page. Next, the last row must
        // be reached (first visible 5 plus 10 visible gives 15), and no load may be running.
        if (adaptersCount < totalCount && adaptersCount >= 15 && adaptersCount % 15 == 0 && !allLoaded) {
            if (firstVisibleItem + visibleItemCount >= adaptersCount && (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always sets the page size back to 15, whatever a subclass set before.
     */
    protected void resetPaging(int startNumber) {
        this.startNumber = startNumber;
        this.pageSize = 15;
    }

    /**
     * Subclasses drop their cached data and rows here. This method does not fetch.
     */
    abstract protected void reload();

    protected ListView getListView() {
        return listView;
    }

    public PagedListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, its paging fields and the subclasses' adapters across
        // configuration changes; only the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so that it can later be added to and removed from the list as
        // a footer.
        loadingFooter = (RelativeLayout) inflater.inflate(R.layout.loading, null);

        // Inflate the layout for this fragment
        swipeRefresh = (FixedSwipeRefreshLayout) inflater.inflate(R.layout.refresh_list, container, false);
        listView = (ExtListView) swipeRefresh.findViewById(R.id.listView);
        swipeRefresh.setListView(listView);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setCacheColorHint(getResources().getColor(R.color.play_main_background));
        // this remove top shadow
        listView.setFadingEdgeLength(0);
        listView.setClipToPadding(false);
        listView.setDivider(null);

        int cardPadding = AppUtils.getCardPadding(listView.getResources());
        // Only the horizontal padding changes and the vertical padding from the layout is kept.
        // Because clipToPadding is false, rows scroll through the padding.
        listView.setPadding(cardPadding, listView.getPaddingTop(), cardPadding, listView.getPaddingBottom());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears first so the silent first-page load fills the list from empty. The host
                // must be a TabsActivity for the balance refresh that follows.
                reload();
                refresh(true);
                ((TabsActivity) getActivity()).refreshBalance();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the paging state and the footer keep up with
                // the list.
                updateFooter(listView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        return swipeRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
