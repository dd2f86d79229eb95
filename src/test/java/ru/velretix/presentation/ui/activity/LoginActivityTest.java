/*
 * Drives the login screen under Robolectric against the test backend. Each test builds a
 * LoginActivity, types or injects input and clicks through the app's dialogs, then checks the
 * dialog text, the started intents, the saved session and the JSON the backend last received for
 * an action. The helpers chain together: loginWith fills the form and clicks login, press clicks a
 * button of the newest dialog and runs the main looper, and assertLoggedIn and assertRefused wait
 * for the two possible endings. Outcomes that depend on a server reply are awaited with waitUntil.
 * Checks made straight after a click cover only what the screen decides before any request.
 */
package ru.velretix.presentation.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.common.utils.ApiClient;
import ru.velretix.common.utils.UserPreferences;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;

import static com.afollestad.materialdialogs.DialogAction.NEGATIVE;
import static com.afollestad.materialdialogs.DialogAction.POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private static LoginActivity loginWith(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // click below reaches a live screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static EditText promoInput() {
        // The input is looked up in whichever dialog is newest, so this gives null while that
        // dialog is not the promo-code one; the Google test relies on that when it waits.
        return (EditText) latestDialog().findViewById(R.id.code);
    }

    private static void press(DialogAction button) {
        latestDialog().getActionButton(button).performClick();
        // Idling the main looper runs what the click posted, such as closing the dialog or
        // starting the request, before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    private void assertLoggedIn(Activity screen) throws Exception {
        // The screen finishing marks that the reply was handled; only then are the result code and
        // the stored login state worth checking.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new UserPreferences(context()).isLoggedIn());
    }

    private static LoginActivity assertRefused(String email, String password, int message) throws Exception {
        LoginActivity login = loginWith(email, password);
        // NEGATIVE skips the promo code, so the login goes out without one.
        press(NEGATIVE);
        // The error dialog appears only after the reply, so its text is awaited. It is compared
        // with the string resolved by the activity itself.
        waitUntil(() -> login.getString(message).equals(latestDialogMessage()));
        assertFalse(new UserPreferences(context()).isLoggedIn());
        return login;
    }

    @Test
    public void emailLoginAsksForPromoCodeThenSavesSession() throws Exception {
        LoginActivity login = loginWith("user@example.com", "secret");
        // The login click alone sends nothing: the promo-code dialog has to be answered first.
        assertTrue(backend.getActions().isEmpty());
        promoInput().setText("IVAN7");
        press(POSITIVE);
        assertLoggedIn(login);
        // The code typed in the dialog travels inside the login request JSON as its code field.
        assertTrue(backend.getLastRequest("login").contains("\"code\":\"IVAN7\""));
    }

    @Test
    public void emptyFieldShowsDialog2() {
        LoginActivity login = loginWith("user@example.com", "");
        // This is checked right after the click with no wait, because an empty password is refused
        // on the screen itself. The empty action list confirms that no request was made.
        assertEquals(login.getString(R.string.tym_msg_empty_password_login), latestDialogMessage());
        assertTrue(backend.getActions().isEmpty());
    }

    /** Server codes 1, 6 and 8 and an unreadable reply (dialog 3, whose Repeat resends). */
    @Test
    public void refusedLoginShowsTheErrorDialogs() throws Exception {
        // The backend checks the login, then the password, then activation. A known login with a
        // wrong password therefore stops at code 1.
        assertRefused("user@example.com", "wrong", R.string.tym_msg_bad_password_login);
        // An unknown login stops at the first check, which gives code 6.
        assertRefused("nobody@example.com", "secret", R.string.tym_msg_user_not_found);
        // This account passes the login and password checks and is refused only at the activation
        // check, which gives code 8.
        assertRefused("petr@example.com", "petr123", R.string.tym_msg_need_activation);
        // The backend answers every path other than exactly /api with 404, so under this prefix no
        // reply can be read.
        System.setProperty(ApiClient.API_URL_PROPERTY, backend.getUrl() + "none/");
        LoginActivity login = assertRefused("user@example.com", "secret", R.string.tym_msg_retrieve_response);
        // The address is restored before Repeat is pressed, so the resent request reaches /api and
        // succeeds with the correct password.
        System.setProperty(ApiClient.API_URL_PROPERTY, backend.getUrl());
        press(POSITIVE);
        assertLoggedIn(login);
    }

    @Test
    public void googleLoginThroughAccountChooser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        // Nothing on the device handles the account chooser yet, so the first click ends in the
        // no-resolved-activity dialog instead of starting anything.
        assertEquals(login.getString(R.string.tym_msg_no_resolved_activity), latestDialogMessage());

        Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        // Registering the chooser's component makes its intent resolvable, and the account added
        // next gives it a Google account to offer.
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(chooser.getComponent());
        Account account = new Account("g@example.com", "com.google");
        shadowOf(AccountManager.get(context())).addAccount(account);
        login.findViewById(R.id.sign_in_button).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The chooser is started for result with request code 4. The replies below are delivered
        // against this same intent.
        assertEquals(4, started.requestCode);

        // A chooser result without an account is said, not dropped.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // startsWith allows more text after the fixed message. String.valueOf turns a missing
        // toast into the text "null", so the check stays false instead of throwing.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(login.getString(R.string.tym_error_get_gp_account)));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        // Waiting on promoInput as well as isShowing makes sure the newest dialog is the
        // promo-code one and not an earlier dialog still open.
        waitUntil(() -> latestDialog().isShowing() && promoInput() != null);
        press(NEGATIVE);
        assertLoggedIn(login);
        // The backend reads the Google user from a token of the form google:EMAIL, and an empty
        // email gives code 9. The request must therefore carry the chosen account name in that
        // form.
        assertTrue(backend.getLastRequest("login_by_google").contains("google:g@example.com"));
    }

    /** Code 999 logs out once its message is confirmed, and only then. */
    @Test
    public void code999LogsOutOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The error JSON is handed in directly through RequestReader, and the dialog shows its
        // message field as given.
        login.requestWithToast(new RequestReader("{\"error\":{\"code\":999,\"message\":\"Сессия закрыта\"}}"), UserInfoMessage.class, null);
        assertEquals("Сессия закрыта", latestDialogMessage());
        press(POSITIVE);
        // Confirming the 999 message starts a screen for result whose intent carries no_auto_login
        // set to true.
        assertTrue(shadowOf(login).getNextStartedActivityForResult().intent.getBooleanExtra("no_auto_login", false));
        // Dialog 2 is an ordinary message dialog, used here as the contrast case.
        login.showMessageDialog(2);
        press(POSITIVE);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    /** Code 998's store button opens the app's store page. */
    @Test
    public void code998OpensTheStore() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + login.getPackageName()));
        resolves(store, "com.android.vending");
        login.requestWithToast(new RequestReader("{\"error\":{\"code\":998,\"message\":\"Обновите приложение\"}}"), UserInfoMessage.class, null);
        assertEquals("Обновите приложение", latestDialogMessage());
        press(POSITIVE);
        // Only the data URI is compared, so the check does not depend on the package or flags set
        // on the started intent.
        assertEquals(store.getData(), shadowOf(login).getNextStartedActivity().getData());
    }
}
