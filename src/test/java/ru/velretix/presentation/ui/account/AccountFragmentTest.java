/*
 * Tests the account page of TabsActivity against the test backend after logging in: the balance
 * refresh, the phone and WMR payout forms with their validation messages, the promo dialog and
 * logout. openAccount must run first. It waits until the balance 120.50 is shown and
 * set_installed_apps has been sent, so no later loading dialog can cover the dialogs the tests
 * read. payout opens the cash-out dialog, types the amount and confirms it. The tests then read
 * either the latest dialog message or the new balance.
 */
package ru.velretix.presentation.ui.account;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.DetailMessage;
import ru.velretix.presentation.ui.activity.LoginActivity;
import ru.velretix.presentation.ui.activity.TabsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountFragmentTest extends AppTestBase {

    private TabsActivity tabs;

    private void openAccount() throws Exception {
        logIn();
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.action_bar_frame_account).performClick();
        // set_installed_apps is the last start-up request that shows a loading dialog
        waitUntil(() -> "120.50".equals(text(R.id.tv_balance))
                && backend.getActions().contains("set_installed_apps"));
    }

    private String text(int id) {
        TextView view = (TextView) tabs.findViewById(id);
        // Returns null when the view isn't in the current layout, so a wait on a text keeps
        // polling until the page is shown.
        return view == null ? null : view.getText().toString();
    }

    private void confirmLatestDialog() {
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Idles so that work posted by the positive button runs before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the payout dialog, enters the amount and sends it. */
    private void payout(String amount) {
        tabs.findViewById(R.id.btn_cashout).performClick();
        ((EditText) latestDialog().findViewById(R.id.payout_amount)).setText(amount);
        confirmLatestDialog();
    }

    private void assertMessage(int text) {
        assertEquals(tabs.getString(text), latestDialogMessage());
    }

    @Test
    public void barRefreshIconFetchesTheBalanceAgain() throws Exception {
        openAccount();
        // order 101 completes on the backend, which raises the balance to 124.00
        DetailMessage order = new DetailMessage();
        order.setId(101);
        Request request = new Request();
        // The backend completes order 101 from this sequence of user info, the set_installed_app
        // action and the order. The request goes out directly, not through the UI, so the page
        // shows nothing new until it is refreshed.
        request.addMessage(tabs.userInfo);
        request.addMessage(new ActionMessage("set_installed_app"));
        request.addMessage(order);
        new RequestClient(request).execute();

        tabs.findViewById(R.id.action_bar_account_refresh).performClick();
        waitUntil(() -> "124.00".equals(text(R.id.tv_balance)));
    }

    @Test
    public void cashOutToPhoneChecksTheNumberThenLowersTheBalance() throws Exception {
        openAccount();
        // With no phone number the payout stops with the empty-phone message, and +7912 is too
        // short and gets the incorrect-phone message.
        payout("20");
        assertMessage(R.string.tym_msg_empty_phone);
        EditText phone = (EditText) tabs.findViewById(R.id.phone_number);
        phone.setText("+7912");
        payout("20");
        assertMessage(R.string.tym_msg_incorrect_phone);

        phone.setText("+79123456789");
        // 15 taken from 120.50 leaves 105.50.
        payout("15");
        waitUntil(() -> "105.50".equals(text(R.id.tv_balance)));
        assertEquals(tabs.getString(R.string.cashe_out_success_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashOutToWmrChecksPurseAndAmountThenLowersTheBalance() throws Exception {
        openAccount();
        // Switches the form to the WMR purse, which has its own field and its own checks.
        tabs.findViewById(R.id.btn_wmr).performClick();
        payout("20");
        assertMessage(R.string.tym_msg_empty_wmr);
        EditText wmr = (EditText) tabs.findViewById(R.id.wmr);
        // R1234 is rejected as a purse, while R followed by twelve digits is accepted.
        wmr.setText("R1234");
        payout("20");
        assertMessage(R.string.tym_msg_incorrect_wmr);

        wmr.setText("R123456789012");
        // 14.99 and a lone dot both count as below the minimum, an empty amount counts as a
        // missing field, and 20 goes through, leaving 100.50 of 120.50.
        payout("14.99");
        assertMessage(R.string.tym_msg_min_payout_amount);
        payout(".");
        assertMessage(R.string.tym_msg_min_payout_amount);
        payout("");
        assertMessage(R.string.tym_msg_all_fields_required);
        payout("20");
        waitUntil(() -> "100.50".equals(text(R.id.tv_balance)));
    }

    @Test
    public void promoOpensTheGroupWhenAnAppCanShowIt() throws Exception {
        openAccount();
        tabs.findViewById(R.id.btn_promo).performClick();
        confirmLatestDialog();
        // Nothing can handle the group link yet, so confirming the promo starts no activity.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        Intent group = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_group"));
        // Once an app resolves the link, confirming starts a VIEW intent with the same address.
        resolves(group, "com.example.browser");
        tabs.findViewById(R.id.btn_promo).performClick();
        confirmLatestDialog();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(group.getData(), started.getData());
    }

    @Test
    public void confirmedExitClearsSessionCancelsAlarmsAndOpensLogin() throws Exception {
        openAccount();
        ShadowAlarmManager alarms = shadowOf(tabs.getSystemService(AlarmManager.class));
        // Alarms are already scheduled when the page is open, so their absence after logout shows
        // that logout cancelled them.
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        tabs.findViewById(R.id.btn_exit).performClick();
        assertMessage(R.string.tym_msg_logout);
        confirmLatestDialog();

        assertFalse(tabs.session.isLoggedIn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Login is started for a result, and its intent carries no_auto_login set to true.
        Intent login = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("no_auto_login", false));
    }
}
