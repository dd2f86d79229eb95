/*
 * Checks the transactions screen. It loads the user's transactions from the backend and lists them
 * in the order the backend sends them. On pull-to-refresh it clears the list and reloads it, and
 * its adapter keeps its rows when handed its own list back.
 */
package ru.velretix.presentation.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.data.api.protocol.v1.Transaction;
import ru.velretix.presentation.views.TransactionAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransactionActivityTest extends AppTestBase {

    @Test
    public void listsTransactionsAndReloadsOnPull() throws Exception {
        logIn();
        TransactionActivity a = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // The list fills only when the reply arrives, so the count of 3 is awaited.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Оплата заказа «Карты Города»", title(list, 0));
        assertEquals("Вывод на WMR R123456789012", title(list, 1));
        assertEquals("Реферальное вознаграждение", title(list, 2));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // The refresh listener is read from the private field mListener and called directly, as a
        // pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The old rows are cleared at once, before the new reply arrives.
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertFalse(swipe.isRefreshing());
        // There are two get_transactions requests: one on start and one for the refresh.
        assertEquals(2, Collections.frequency(backend.getActions(), "get_transactions"));

        // Handing the adapter the list it keeps its rows in leaves them all there.
        List<Transaction> shared = new ArrayList<>(TransactionActivity.transactions);
        TransactionAdapter adapter = new TransactionAdapter(a, shared);
        adapter.replaceTransactions(shared);
        assertEquals(3, adapter.getCount());
    }

    private static String title(ListView list, int position) {
        ListAdapter rows = list.getAdapter();
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.transaction_title)).getText().toString();
    }
}
