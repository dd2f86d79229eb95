/*
 * Opens the done-orders page of TabsActivity after logging in and reads each shown row's status
 * label through the AppOrderHolder kept in the row's tag. Orders 121, 122 and 123 are expected to
 * show the paid, error and not-paid labels. The test then has the adapter draw a new-order row
 * into a recycled row view and checks that the label is hidden.
 */
package ru.velretix.presentation.ui.account;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.presentation.ui.activity.TabsActivity;
import ru.velretix.presentation.views.AppOrderAdapter.AppOrderHolder;

import static org.junit.Assert.assertEquals;

public class DoneOrdersFragmentTest extends AppTestBase {

    @Test
    public void rowsShowPaidErrorAndNotPaidLabels() throws Exception {
        logIn();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.action_bar_frame_done).performClick();
        DoneOrdersFragment page = (DoneOrdersFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView list = page.getListView();
        Map<Integer, String> labels = new HashMap<>();
        // Rows appear only once the page's request is answered, so labels are collected on every
        // poll until all three orders have been seen.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                AppOrderHolder holder = (AppOrderHolder) row.getTag();
                labels.put(holder.orderId, holder.status.getText().toString());
            }
            return labels.size() == 3;
        });
        assertEquals(tabs.getString(R.string.paid), labels.get(121));
        assertEquals(tabs.getString(R.string.error), labels.get(122));
        assertEquals(tabs.getString(R.string.not_paid), labels.get(123));

        // A row reused for an order of another status hides the label it had.
        AppOrder other = new AppOrder();
        other.setPrice("3.50");
        other.setStatus(AppOrder.STATUS_NEW_ORDER);
        page.adapter.add(other);
        // Passing an existing row as the convertView makes the adapter reuse that row and its
        // holder, as the list does while scrolling.
        View reused = page.adapter.getView(page.adapter.getCount() - 1, list.getChildAt(0), list);
        assertEquals(View.INVISIBLE, ((AppOrderHolder) reused.getTag()).status.getVisibility());
    }
}
