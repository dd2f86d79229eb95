/*
 * Registration is reached the way a user reaches it. The fields are typed on the login screen, its
 * registration button opens RegistrationActivity for result, and that screen is built from the
 * very intent the login screen started. The fields login and opened keep the login screen and that
 * intent, so a test can later return the registration result to it.
 */
package ru.velretix.presentation.ui.activity;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.common.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationActivityTest extends AppTestBase {

    private LoginActivity login;
    private IntentForResult opened;

    /** Types the fields on the login screen, opens registration with its button and registers. */
    private RegistrationActivity register(String email, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_registration).performClick();
        opened = shadowOf(login).getNextStartedActivityForResult();
        // Request code 1 marks the registration screen. The result delivered later with
        // opened.intent comes back under the same code.
        assertEquals(1, opened.requestCode);
        // Building from the started intent carries over what the login screen put into it. This is
        // how the typed email and password reach the create_new_user request.
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, opened.intent).setup().get();
        screen.findViewById(R.id.btn_registration).performClick();
        return screen;
    }

    @Test
    public void createsUserAndSavesSession() throws Exception {
        RegistrationActivity screen = register("new@example.com", "pass1");
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new UserPreferences(context()).isLoggedIn());
        String sent = backend.getLastRequest("create_new_user");
        // Both values typed on the login screen arrive in the create_new_user JSON under login and
        // password.
        assertTrue(sent.contains("\"login\":\"new@example.com\"") && sent.contains("\"password\":\"pass1\""));

        // Registration's RESULT_OK is passed back to the login screen, which must then finish with
        // RESULT_OK as well, closing both screens.
        shadowOf(login).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void emptyFieldShowsDialog10() {
        RegistrationActivity screen = register("new@example.com", "");
        // The dialog is checked without a wait, because the empty field is caught before anything
        // is sent.
        assertEquals(screen.getString(R.string.tym_msg_all_fields_required), latestDialogMessage());
        assertTrue(backend.getActions().isEmpty());
    }

    /** Server code 7 falls to requestWithToast's default: dialog 12 with the server's own text. */
    @Test
    public void takenLoginShowsServerMessage() throws Exception {
        RegistrationActivity screen = register("user@example.com", "other1");
        // This is the backend's own message for code 7, which it gives only when the login is
        // already registered, compared case-insensitively after trimming.
        waitUntil(() -> "Пользователь с таким логином уже существует".equals(latestDialogMessage()));
        assertFalse(screen.isFinishing());
        assertFalse(new UserPreferences(context()).isLoggedIn());
    }
}
