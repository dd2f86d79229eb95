/*
 * Decides when a pull may start by asking the list, set through setListView, whether it can still
 * scroll up.
 */
package ru.velretix.presentation.views.layout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a frame that holds a list and its empty views: the pull starts only
 * when the list itself is scrolled to its top.
 */
public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView listView;

    public FixedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Hides the refresh spinner once the reload has ended.
     */
    public void stopRefreshing() {
        setRefreshing(false);
    }

    @Override
    public boolean canChildScrollUp() {
        // While the list is hidden or not set, e.g. when an empty view is showing instead, the
        // default check of the direct child applies.
        if (listView != null && listView.getVisibility() == VISIBLE) {
            // Direction -1 asks about scrolling up. It is true while the list is not at its top,
            // and then the gesture scrolls the list instead of starting a pull.
            return ViewCompat.canScrollVertically(listView, -1);
        }
        return super.canChildScrollUp();
    }
}
