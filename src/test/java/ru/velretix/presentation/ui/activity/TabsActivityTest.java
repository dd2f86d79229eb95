package ru.velretix.presentation.ui.activity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.velretix.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TabsActivityTest extends AppTestBase {

    @Test
    public void startedLoggedOutOpensLogin() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
