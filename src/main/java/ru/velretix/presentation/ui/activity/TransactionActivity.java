/*
 * Shows the signed-in user's transactions in a swipe-to-refresh list. loadTransactions sends the
 * user info plus a GET_TRANSACTIONS action through an ActivityRequestTask. On reply, it stores the
 * list in a static field, hands that list to the adapter and stops the spinner. An observer on the
 * adapter shows the empty view whenever the adapter holds no rows. onStart loads when the session
 * is ready, while a swipe first clears the list and then reloads.
 */
package ru.velretix.presentation.ui.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.TransactionsMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.views.TransactionAdapter;
import ru.velretix.presentation.views.layout.ExtListView;
import ru.velretix.presentation.views.layout.FixedSwipeRefreshLayout;

public class TransactionActivity extends BaseActivity {

    protected ExtListView listView;
    protected FixedSwipeRefreshLayout swipeRefresh;
    protected View emptyView;
    protected TransactionAdapter adapter;
    /**
     * Static and untyped, so one list is shared by all instances and outlives each screen. null
     * means nothing has been loaded yet, and resetTransactions returns it to null.
     */
    protected static List transactions = null;

    private void loadTransactions(final boolean silent) {

        Request request = new Request();
        ActionMessage action = new ActionMessage(ActionMessage.GET_TRANSACTIONS);
        request.addMessage(userInfo);
        request.addMessage(action);

        // The task is kept in the inherited balanceTask field and replaced on each load.
        balanceTask = new ActivityRequestTask(this, request, new ResponseCallbacks.ResponseCallback() {
            @Override
            public void onRetry() {
                // Repeat on a failure's dialog starts the same request again with the same silent
                // flag.
                refresh(silent);
            }

            @Override
            public void onResponse(RequestReader responseReader) {

                // When this yields null, storeTransactions keeps the previous list, so the old
                // rows are shown again.
                TransactionsMessage message = requestWithToast(responseReader,
                    TransactionsMessage.class, null);
                storeTransactions(message);
                showTransactions();
                // The spinner stops on every reply, a failed one too, never in onRetry.
                swipeRefresh.stopRefreshing();
            }
        });
        // onStart passes false here, and a swipe passes true through refresh(true).
        balanceTask.setSilent(silent);
        balanceTask.execute();
    }

    protected void showTransactions() {
        // With nothing loaded, the adapter keeps its current rows.
        if ( transactions != null ) {
            adapter.replaceTransactions(transactions);
        }
    }

    protected void storeTransactions(TransactionsMessage message) {
        if ( message != null ) {
            transactions = message.getTransList();
        }
    }

    @Override
    public void refresh(boolean forced) {
        loadTransactions(forced);
    }

    @Override
    public void loadNextPage() {
    }

    /**
     * The notify call fires the observer registered in onCreate, which then shows the empty view.
     */
    protected void clearAdapter() {
        if ( adapter != null ) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On a swipe the list empties before the request is sent, so the empty view shows until the
     * reply arrives.
     */
    protected void resetTransactions() {
        transactions = null;
        clearAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        setContentView(layoutInflater.inflate(R.layout.fragment_browse, null));

        // The inherited rootView field is reused to hold the back frame, which closes the screen.
        rootView = findViewById(R.id.action_bar_frame_back);
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.action_bar_frame_tab).setVisibility(View.GONE);
        findViewById(R.id.action_bar_frame_page_title).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.action_bar_page_title);
        textView.setText(getString(R.string.transactions_title));
        findViewById(R.id.action_bar_frame_empty).setVisibility(View.INVISIBLE);

        // This runs after the header is set up; onStart loads only once isSessionReady reports
        // true.
        onSessionReady();

        swipeRefresh = (FixedSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        emptyView = findViewById(R.id.emptyView2);
        listView = (ExtListView) findViewById(R.id.listView);
        swipeRefresh.setListView(listView);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setCacheColorHint(getResources().getColor(R.color.play_main_background));
        listView.setFadingEdgeLength(0);
        listView.setClipToPadding(false);
        listView.setDivider(null);

        // Only the side padding changes; the top and bottom values are kept.
        int cardPadding = AppUtils.getCardPadding(listView.getResources());
        listView.setPadding(cardPadding, listView.getPaddingTop(), cardPadding,
            listView.getPaddingBottom());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                resetTransactions();
                refresh(true);
            }
        });

        if ( adapter == null ) {
            adapter = new TransactionAdapter(this, new ArrayList<>());
        }

        listView.setAdapter(adapter);
        // Shown at first because the new adapter is empty; the observer hides it once rows arrive.
        emptyView.setVisibility(View.VISIBLE);

        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                emptyView.setVisibility(adapter.isEmpty() ?
                    View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start, so coming back to the screen reloads the list with the silent
        // flag false.
        if ( isSessionReady() ) {
            refresh(false);
        }
    }
}
