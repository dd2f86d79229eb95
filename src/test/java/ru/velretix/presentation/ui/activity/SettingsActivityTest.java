/*
 * Checks that the settings screen shows its notification preferences and its title, and that
 * choosing a new update period reschedules the periodic alarm. Alarms are first scheduled through
 * WakefulIntentService with the app's listener, so the interval can be compared before and after
 * the change.
 */
package ru.velretix.presentation.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.preference.ListPreference;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.presentation.service.ApplicationServiceListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void newUpdatePeriodReschedulesAlarms() throws Exception {
        logIn();
        WakefulIntentService.scheduleAlarms(ApplicationServiceListener.getInstance(), context(), true);
        ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
        // 15 * 60000 ms is a 15-minute repeat interval, the one in force before any change.
        assertEquals(15 * 60000L, alarms.peekNextScheduledAlarm().interval);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[]{"notificationsOn", "notificationsOnlyWiFi", "notificationsLightsOn",
                "notificationsVibrateOn", "notificationsSoundOn"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertEquals(settings.getString(R.string.menu_settings),
                ((TextView) settings.findViewById(R.id.action_bar_page_title)).getText().toString());

        // the user picks "60" in the period's list dialog (shown, then attached on idle)
        ListPreference period = (ListPreference) settings.findPreference("updatePeriod");
        // The preference's order is used as its row position in the settings list. Clicking that
        // row opens its choice dialog, as a tap would.
        settings.getListView().performItemClick(null, period.getOrder(), 0);
        ShadowLooper.idleMainLooper();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the stored value "60" to its entry's row in the dialog list.
        choices.getListView().performItemClick(null, period.findIndexOfValue("60"), 0);
        ShadowLooper.idleMainLooper();
        // There is still exactly one alarm: the old one is replaced, not joined by a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 60 * 60000 ms is 3,600,000 ms, one hour, so the picked value "60" is applied as minutes.
        assertEquals(60 * 60000L, alarms.peekNextScheduledAlarm().interval);
    }
}
