package ru.velretix.presentation.ui.account;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.presentation.ui.activity.TabsActivity;
import ru.velretix.presentation.views.AppOrderAdapter.AppOrderHolder;

import static org.junit.Assert.assertEquals;

public class DoneOrdersFragmentTest extends AppTestBase {

    @Test
    public void rowsShowPaidErrorAndNotPaidLabels() throws Exception {
        logIn();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.action_bar_frame_done).performClick();
        ListView list = ((DoneOrdersFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        Map<Integer, String> labels = new HashMap<>();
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
    }
}
