/*
 * Tests the new orders page, tab 0 of TabsActivity, which shows 16 rows after login: orders 101 to
 * 115 and a partners row. open() logs in, builds the tabs and waits for that first page. row()
 * scrolls an order into view and waits for its row view, so the row can be clicked or can trigger
 * paging. request() reads one named message from the last request the backend received for an
 * action. The last test calls cacheApps directly to follow the static required-install flag.
 */
package ru.velretix.presentation.ui.account;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.data.api.protocol.v1.AppsListMessage;
import ru.velretix.presentation.ui.activity.AppDetailActivity;
import ru.velretix.presentation.ui.activity.PartnersListActivity;
import ru.velretix.presentation.ui.activity.TabsActivity;
import ru.velretix.presentation.views.AppOrderPartnerAdapter.PartnerOrderHolder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NeedInstallAppsFragmentTest extends AppTestBase {

    private TabsActivity tabs;
    private NeedInstallAppsFragment page;

    private void open() throws Exception {
        logIn();
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        page = (NeedInstallAppsFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The adapter is created only once data arrives, so it is null-checked before its count is
        // read.
        waitUntil(() -> page.adapter != null && page.adapter.getCount() == 16);
    }

    /** The shown row of the order, scrolled into view; the partners row has id -1. */
    private View row(int orderId) throws InterruptedException {
        ListView list = page.getListView();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            if (page.adapter.getItem(i).getIdOrder() == orderId) {
                // Selecting the position scrolls it into view. The row is laid out later, so the
                // loop below waits for it.
                list.setSelection(i);
            }
        }
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // Rows are matched by the holder's orderId, which is -1 for the partners row.
                if (((PartnerOrderHolder) v.getTag()).orderId == orderId) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String request(String action, String message) throws Exception {
        // The backend keeps the last request for each action as JSON, and this returns one named
        // message from it as a string.
        return new JSONObject(backend.getLastRequest(action)).getJSONObject(message).toString();
    }

    @Test
    public void listsOrdersAndPartnersRowReportsControlPackagesAndPagesOnScroll() throws Exception {
        PackageInfo recipes = new PackageInfo();
        recipes.packageName = "com.example.recipes";
        // The package is installed before the page opens, so the installed-apps report sent at
        // start-up can list it.
        shadowOf(context().getPackageManager()).installPackage(recipes);
        open();
        assertEquals(101, page.adapter.getItem(0).getIdOrder());
        assertEquals(115, page.adapter.getItem(14).getIdOrder());
        assertEquals("Партнёрские заказы", page.adapter.getItem(15).getName());
        waitUntil(() -> backend.getLastRequest("set_installed_apps") != null);
        assertTrue(request("set_installed_apps", "NeedCheckApplicationsMessage")
                .contains("\"appsListPackages\":[\"com.example.recipes\"]"));

        // Showing the partners row at the end of the first page makes the page ask for more rows,
        // starting at 15. Two more rows arrive, and the one at position 17 is order 117.
        row(-1);
        waitUntil(() -> page.adapter.getCount() == 18);
        assertTrue(request("get_need_install_apps", "ActionMessage").contains("\"startNumber\":15"));
        assertEquals(117, page.adapter.getItem(17).getIdOrder());
    }

    @Test
    public void requiredOrderBlocksOthersOpensDetailsAndPartnersRowOpensPartners() throws Exception {
        open();
        // While required order 104 is still open, tapping another order only shows the
        // required-app message.
        row(101).performClick();
        assertEquals(tabs.getString(R.string.tym_msg_need_install_required_app), latestDialogMessage());

        // Order 104 itself opens the detail screen, with its id, name and formatted price as
        // extras.
        row(104).performClick();
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, detail.getIntExtra("id", 0));
        assertEquals("Такси Быстро", detail.getStringExtra("name"));
        // The price extra is already formatted: 4.00 followed by the ruble word for 4.
        assertEquals("4.00 рубля", detail.getStringExtra("price"));

        row(-1).performClick();
        Intent partners = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PartnersListActivity.class.getName(), partners.getComponent().getClassName());
    }

    private static AppsListMessage orders(int... statuses) {
        List<AppOrder> list = new ArrayList<>();
        for (int status : statuses) {
            AppOrder order = new AppOrder();
            order.setStatus(status);
            list.add(order);
        }
        AppsListMessage message = new AppsListMessage();
        message.setAppsList(list);
        return message;
    }

    @Test
    public void cacheAppsClearsTheRequiredFlagOnceNoOrderHasStatus3() {
        NeedInstallAppsFragment fragment = new NeedInstallAppsFragment();
        // The flag is static and stays set while any cached order has status 3. A list with no
        // status 3 clears it.
        fragment.cacheApps(orders(3, 0));
        assertTrue(NeedInstallAppsFragment.isNeedInstall());
        fragment.cacheApps(orders(0, 1));
        assertFalse(NeedInstallAppsFragment.isNeedInstall());
    }
}
