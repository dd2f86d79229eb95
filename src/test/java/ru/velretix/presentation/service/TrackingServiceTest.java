/*
 * Runs TrackingService's wakeful work and its alarm against the test backend and counts the
 * actions the backend recorded. The first test runs the work once logged out, then once logged in
 * with an extra package installed. It expects exactly one notification, whose tap intent makes the
 * new orders page in TabsActivity load again. The second test schedules the alarms through the
 * app's listener and fires the pending intent, expecting it to start the service.
 */
package ru.velretix.presentation.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.presentation.ui.activity.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingServiceTest extends AppTestBase {

    @Test
    public void checksAppsAndNotifiesOnlyWhenLoggedInAndTheNotificationReloadsTheTabs() throws Exception {
        TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
        // This first run is logged out. Of the actions counted below, it accounts only for one of
        // the two service_check_app_result requests.
        service.doWakefulWork(new Intent());
        logIn();
        PackageInfo recipes = new PackageInfo();
        recipes.packageName = "com.example.recipes";
        // The package is installed after the logged-out run, so only the logged-in report can list
        // it.
        shadowOf(context().getPackageManager()).installPackage(recipes);
        service.doWakefulWork(new Intent());

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        // Two service_check_app_result requests show that both runs have reached the backend.
        waitUntil(() -> notifications.size() == 1 && count("service_check_app_result") == 2);
        // The requests run one after another, so a logged-out run's would have been sent first.
        assertEquals(1, count("service_check_app_paid_result"));
        assertEquals(1, count("get_new_apps"));
        // The last such request comes from the logged-in run. It must be marked as a response and
        // list the installed package.
        String reply = backend.getLastRequest("service_check_app_result");
        assertTrue(reply.contains("\"isResponse\":1") && reply.contains("[\"com.example.recipes\"]"));

        Notification notification = notifications.getAllNotifications().get(0);
        // 16 is the number of new orders, the same number of rows the list is waited on below.
        assertEquals("Новых заказов: 16", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TabsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("clearCache", false));

        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        Fragment newOrders = tabs.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = (ListView) newOrders.getView().findViewById(R.id.listView);
        // The page must hold its first load before the tap intent arrives, so the reload counts as
        // the second get_need_install_apps.
        waitUntil(() -> list.getAdapter().getCount() >= 16);
        // The host pauses the activity around onNewIntent.
        tabs.pause().newIntent(tap).resume();
        // A second get_need_install_apps and a refilled list show that the tap intent made the
        // page fetch its orders again.
        waitUntil(() -> count("get_need_install_apps") == 2 && list.getAdapter().getCount() >= 16);
    }

    @Test
    public void alarmStartsTheTrackingService() throws Exception {
        // Schedules through the same listener the app uses. The expected repeat interval is 15
        // minutes in milliseconds.
        WakefulIntentService.scheduleAlarms(ApplicationServiceListener.getInstance(), context(), true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.interval);

        // Sending the pending intent does what the alarm would do when it is due. After the looper
        // idles, the started service must be TrackingService.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
    }

    private int count(String action) {
        // Counts how many times an action appears in the backend's log of received actions.
        return Collections.frequency(backend.getActions(), action);
    }
}
