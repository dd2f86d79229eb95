/*
 * Opens AppDetailActivity for single orders from the test backend and works through its task
 * containers: install, launch, keep, comment and paid. Each container holds state layouts, and one
 * of them is visible at a time. shown() reports the visible layout's id, and click() presses the
 * button inside a state after checking that it is the state shown. open() logs in, keeps the user
 * for later requests and waits until the install container has left its loading state. Installing
 * packages and making intents resolvable in the shadow package manager between clicks moves an
 * order from one state to the next.
 */
package ru.velretix.presentation.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.common.utils.Global;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppDetailActivityTest extends AppTestBase {

    /**
     * Set by open() or by a direct logIn(). send() and the comment check read it, so it must be
     * set before they run.
     */
    private UserInfoMessage user;

    @Test
    public void showsOrderAndInstallOnlyOrderCompletesOnInstall() throws Exception {
        AppDetailActivity a = open(101);
        assertEquals("Заметки Плюс", text(a, R.id.name));
        // Only the number is compared, because the rest of the price text is the ruble word.
        assertEquals("3.50", text(a, R.id.price).split(" ")[0]);
        assertEquals("Установите приложение для заметок.", text(a, R.id.description));
        assertEquals(a.getString(R.string.detail_state_comment_none), stateText(a, R.id.comment_container, R.id.state_done));
        // 0 means no state layout is visible, so these tasks aren't shown for this order yet.
        for (int c : new int[]{R.id.launch_container, R.id.keep_container, R.id.paid_container}) {
            assertEquals(0, shown(a, c));
        }

        // Not installed, no store app: dialog 26; with a store app: its page opens.
        click(a, R.id.install_container, R.id.state_task);
        assertEquals(a.getString(R.string.tym_msg_no_resolved_activity), latestDialogMessage());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.notes"));
        resolves(store, "com.android.vending");
        click(a, R.id.install_container, R.id.state_task);
        assertEquals(store.getData(), shadowOf(a).getNextStartedActivity().getData());
        // Opening the store page doesn't count as installing, so no set_installed_app request has
        // been sent yet.
        assertFalse(backend.getActions().contains("set_installed_app"));

        // Once the package is present, the same button reports the install and the container moves
        // to its done state.
        install("com.example.notes");
        click(a, R.id.install_container, R.id.state_task);
        waitUntil(() -> shown(a, R.id.install_container) == R.id.state_done);
        assertTrue(backend.getLastRequest("set_installed_app").contains("\"id\":101"));
        // Direct requests afterwards show order 101 among the done orders and the balance raised
        // to 124.00.
        assertTrue(send("get_done_orders").contains("\"idOrder\":101"));
        assertTrue(send("get_balance").contains("\"balance\":\"124.00\""));
    }

    @Test
    public void firstCommentCheckSendsReviewOfThisSession() throws Exception {
        AppDetailActivity a = open(103);
        install("com.example.chess");
        // Reporting the chess install shows the comment task, and its text names the app.
        click(a, R.id.install_container, R.id.state_task);
        waitUntil(() -> shown(a, R.id.comment_container) == R.id.state_task);
        assertTrue(stateText(a, R.id.comment_container, R.id.state_task).contains("Шахматы Онлайн"));

        click(a, R.id.comment_container, R.id.state_task);
        waitUntil(() -> shown(a, R.id.comment_container) == R.id.state_moderation);
        assertEquals(a.getString(R.string.detail_state_comment_moderation), stateText(a, R.id.comment_container, R.id.state_moderation));
        // The comment check carries this session's token and the app's package name to the
        // backend.
        String sent = backend.getLastRequest("check_comment");
        assertTrue(sent.contains("\"pm_token\":\"" + user.getToken() + "\""));
        assertTrue(sent.contains("\"pm_app\":\"com.example.chess\""));
    }

    /** Required order 104, opened from the new orders page, completes there on launch. */
    @Test
    public void launchTaskStartsTheAppAndCompletedOrderLeavesTheNewOrdersPage() throws Exception {
        user = logIn();
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        ListView page = tabs.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.listView);
        // The page fills asynchronously, so the test waits until order 104 is listed.
        waitUntil(() -> position(page, 104) >= 0);
        tap(page, 104);
        // Stops the tabs screen as if the detail screen covered it, so restart() can bring it back
        // later.
        tabs.pause().stop();
        // The detail screen is built from the intent that the row tap started, so it gets the
        // extras the list sets.
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(tabs.get()).getNextStartedActivity()).setup().get();
        waitUntil(() -> shown(a, R.id.install_container) == R.id.state_task);
        install("com.example.taxi");
        click(a, R.id.install_container, R.id.state_task);
        waitUntil(() -> shown(a, R.id.launch_container) == R.id.state_task);

        click(a, R.id.launch_container, R.id.state_task);
        // With no launcher activity for the package, the launch task only shows the
        // no-resolved-activity message.
        assertEquals(a.getString(R.string.tym_msg_no_resolved_activity), latestDialogMessage());
        resolves(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.taxi"),
                "com.example.taxi");
        // Once a launcher activity resolves, the click starts it and reports set_launched_app for
        // order 104.
        click(a, R.id.launch_container, R.id.state_task);
        assertEquals("com.example.taxi", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        waitUntil(() -> shown(a, R.id.launch_container) == R.id.state_done);
        assertTrue(backend.getLastRequest("set_launched_app").contains("\"id\":104"));

        a.finish();
        // Back on the tabs screen, completed order 104 must leave the list while 101 stays listed.
        tabs.restart().resume();
        waitUntil(() -> position(page, 104) < 0 && position(page, 101) >= 0);
        tap(page, 101);
        // With the required order done, tapping 101 now opens its detail screen instead of showing
        // the blocking message.
        assertEquals(101, shadowOf(tabs.get()).getNextStartedActivity().getIntExtra("id", 0));
    }

    private static int position(ListView list, int orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppOrder) list.getAdapter().getItem(i)).getIdOrder() == orderId) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the order's row as the list shows it. */
    private static void tap(ListView list, int orderId) {
        // Draws a fresh row view for the position and clicks it, so the row's own click listener
        // decides what opens.
        list.getAdapter().getView(position(list, orderId), null, list).performClick();
    }

    @Test
    public void keepTaskShowsTheTimeSinceInstall() throws Exception {
        AppDetailActivity a = open(105);
        assertEquals("С установки прошло: 1 час. Не удаляйте приложение.",
                stateText(a, R.id.keep_container, R.id.state_moderation));

        // An icon that can't be had ends its loading animation.
        ImageView icon = (ImageView) a.findViewById(R.id.icon);
        // The backend has no icon.png, so the load fails. The loading animation set as the
        // background must then be removed and dropped from the loader's animations.
        Global.IMAGE_LOADER.displayImage(backend.getUrl() + "icon.png", icon, R.drawable.loading);
        AnimationDrawable loading = (AnimationDrawable) icon.getBackground();
        waitUntil(() -> icon.getDrawable() != null);
        assertNull(icon.getBackground());
        assertFalse(Global.IMAGE_LOADER.animations.contains(loading));
    }

    @Test
    public void failedOrderShowsErrorAndSendsComplaint() throws Exception {
        AppDetailActivity a = open(122);
        // Order 122 failed during its keep period, so the keep container shows its error state and
        // no complaint has been sent yet.
        assertEquals(R.id.state_error, shown(a, R.id.keep_container));
        assertTrue(stateText(a, R.id.keep_container, R.id.state_error).contains("Приложение удалено до окончания срока удержания"));
        assertNull(backend.getLastRequest("set_app_complaint"));

        a.findViewById(R.id.keep_container).findViewById(R.id.btn_complaint).performClick();
        waitUntil(() -> a.getString(R.string.detail_complaint_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.getLastRequest("set_app_complaint").contains("\"id\":122"));
    }

    private AppDetailActivity open(int id) throws Exception {
        user = logIn();
        Intent intent = new Intent(context(), AppDetailActivity.class)
                .putExtra("id", id).putExtra("name", "name").putExtra("price", "price");
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // The install container stays in its loading state until the order's details arrive.
        waitUntil(() -> shown(a, R.id.install_container) != R.id.state_loading);
        return a;
    }

    /** The id of the state layout shown in the task's container, 0 for none. */
    private static int shown(Activity a, int container) {
        ViewGroup group = a.findViewById(container);
        // Returns the first visible child, so exactly one state layout is expected to be visible.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return group.getChildAt(i).getId();
            }
        }
        return 0;
    }

    private static void click(Activity a, int container, int state) {
        assertEquals(state, shown(a, container));
        // Each state layout has its own detail_state_btn, so the state id narrows the search to
        // the right button.
        a.findViewById(container).findViewById(state).findViewById(R.id.detail_state_btn).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String stateText(Activity a, int container, int state) {
        return ((TextView) a.findViewById(container).findViewById(state).findViewById(R.id.text)).getText().toString();
    }

    private static ShadowPackageManager packages() {
        return shadowOf(context().getPackageManager());
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Only the package name is set, which is enough for the installed checks used in these
        // tests.
        packages().installPackage(info);
    }

    /**
     * Sends the action together with the kept user's info straight to the backend and returns the
     * raw reply, which is read right after execute().
     */
    private String send(String action) {
        Request request = new Request();
        request.addMessage(user);
        request.addMessage(new ActionMessage(action));
        RequestClient client = new RequestClient(request);
        client.execute();
        return client.getResponse();
    }
}
