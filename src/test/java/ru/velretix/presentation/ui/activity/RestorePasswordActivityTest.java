/*
 * Follows password recovery from the login screen. The typed email travels to
 * RestorePasswordActivity in the extra login, and that screen's button sends a forgot_password
 * request whose success toast the test waits for.
 */
package ru.velretix.presentation.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestorePasswordActivityTest extends AppTestBase {

    @Test
    public void openedFromLoginSendsForgotPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        login.findViewById(R.id.btn_restorePassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RestorePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@example.com", next.getStringExtra("login"));

        RestorePasswordActivity restore = Robolectric.buildActivity(RestorePasswordActivity.class, next).setup().get();
        restore.findViewById(R.id.btn_restorePassword).performClick();
        String sent = restore.getString(R.string.tym_new_password_was_sent_to_email);
        // The backend answers forgot_password with code 6 for an unknown login, so the success
        // toast also confirms that the address is registered.
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.getLastRequest("forgot_password").contains("user@example.com"));
    }
}
