package ru.velretix.presentation.ui.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.common.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationActivityTest extends AppTestBase {

    private static RegistrationActivity register(String email, String password) {
        Intent fields = new Intent(context(), RegistrationActivity.class)
                .putExtra("login", email).putExtra("password", password);
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, fields).setup().get();
        screen.findViewById(R.id.btn_registration).performClick();
        return screen;
    }

    @Test
    public void createsUserAndSavesSession() throws Exception {
        RegistrationActivity screen = register("new@example.com", "pass1");
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new UserPreferences(context()).isLoggedIn());
        assertTrue(backend.getLastRequest("create_new_user").contains("new@example.com"));
    }

    @Test
    public void emptyFieldShowsDialog10() {
        RegistrationActivity screen = register("new@example.com", "");
        assertEquals(screen.getString(R.string.tym_msg_all_fields_required), latestDialogMessage());
        assertTrue(backend.getActions().isEmpty());
    }

    /** Server code 7 falls to requestWithToast's default: dialog 12 with the server's own text. */
    @Test
    public void takenLoginShowsServerMessage() throws Exception {
        RegistrationActivity screen = register("user@example.com", "other1");
        waitUntil(() -> "Пользователь с таким логином уже существует".equals(latestDialogMessage()));
        assertFalse(screen.isFinishing());
        assertFalse(new UserPreferences(context()).isLoggedIn());
    }
}
