/*
 * Background work run on each wakeful alarm, and only while the stored session is logged in. It
 * asks the server which packages to check, once for each of two actions, and answers with the
 * listed packages that are installed on the device. Then, if notifications are on and the network
 * settings allow it, it asks how many new apps there are and posts a notification for that count.
 * Every request carries user info built from the session field, so doWakefulWork must set that
 * field before it calls any request method. The retry callbacks do nothing, and exceptions thrown
 * while reading a reply are caught and dropped.
 */
package ru.velretix.presentation.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.PackageHelper;
import ru.velretix.common.utils.UserPreferences;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.NeedCheckApplicationsMessage;
import ru.velretix.data.api.protocol.v1.NewOrdersMessage;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;
import ru.velretix.network.RequestLoadTask;
import ru.velretix.presentation.ui.activity.TabsActivity;

public class TrackingService extends WakefulIntentService {
    private static final String TAG = TrackingService.class.getSimpleName();
    /**
     * Set again at the start of each doWakefulWork. buildUserInfo reads it, so it must be non-null
     * before any request is built.
     */
    private UserPreferences session;


    public TrackingService() {
        super(TrackingService.class.getSimpleName());
    }

    /**
     * Returns the entries of applist that PackageHelper reports as installed, using the
     * application context.
     */
    private List filterApps(List applist) {
        return new PackageHelper(getApplicationContext()).filterInstalled(applist);
    }

    /**
     * Sends GET_NEW_APPS with user info. The reply's NewOrdersMessage count goes to
     * showNewAppsNotification, which shows nothing for zero.
     */
    private void requestNewApps() {
        ActionMessage action = new ActionMessage(ActionMessage.GET_NEW_APPS);
        Request request = new Request();
        request.addMessage(action);
        request.addMessage(buildUserInfo());

        new RequestLoadTask(request, new ResponseCallback() {
            @Override
            public void onRetry() {

            }

            @Override
            public void onResponse(RequestReader reader) {
                try {
                    // Any exception while reading or using the message, such as calling getNewApps
                    // on a null message, reaches the empty catch, and then no notification is
                    // posted.
                    NewOrdersMessage message = (NewOrdersMessage) reader
                            .readMessage(NewOrdersMessage
                                    .class);
                    int newApps = message.getNewApps();
                    showNewAppsNotification(TrackingService.this, newApps);
                } catch (Exception e) {

                }
            }
        }).execute();

    }

    /**
     * First round of a check. The request has the action, an empty NeedCheckApplicationsMessage
     * and user info. The action is final because the callback sends the answer under the same
     * action.
     */
    private void checkApps(final String action) {
        ActionMessage actionMsg = new ActionMessage(action);
        NeedCheckApplicationsMessage checkMsg = new NeedCheckApplicationsMessage();


        Request request = new Request();
        request.addMessage(actionMsg);
        request.addMessage(checkMsg);
        request.addMessage(buildUserInfo());

        new RequestLoadTask(request, new ResponseCallback() {
            @Override
            public void onRetry() {

            }

            @Override
            public void onResponse(RequestReader reader) {
                try {
                    NeedCheckApplicationsMessage message = (NeedCheckApplicationsMessage) reader
                            .readMessage(NeedCheckApplicationsMessage
                                    .class);
                    // A null message, a null list or an empty list ends the round with no second
                    // request.
                    if (message != null && message
                            .getPackagesList() != null && !message.getPackagesList().isEmpty()) {
                        sendAppsResponse(message.getPackagesList(), action);
                    }
                } catch (Exception e) {

                }
            }
        }).execute();

    }


    /**
     * Second round: the message is flagged as a response (isResponse 1) and carries only the
     * installed packages. Messages go in the order action, user info, apps.
     */
    private void sendAppsResponse(List applist, String action) {
        ActionMessage actionMsg = new ActionMessage(action);
        NeedCheckApplicationsMessage appsMsg = new NeedCheckApplicationsMessage();

        appsMsg.setIsResponse(1);
        appsMsg.setAppsList(filterApps(applist));

        Request request = new Request();
        request.addMessage(actionMsg);
        request.addMessage(buildUserInfo());
        request.addMessage(appsMsg);
        new RequestLoadTask(request, new ResponseCallback() {
            @Override
            public void onRetry() {

            }

            @Override
            public void onResponse(RequestReader reader) {
                try {
                    // The UserInfoMessage in the reply is read but not kept, and any error here is
                    // dropped.
                    reader.readMessage(UserInfoMessage.class);
                } catch (Exception e) {

                }
            }
        }).execute();

    }

    /**
     * Copies device id, token, user id, country and app version from the session into a fresh
     * message each time it is called.
     */
    private UserInfoMessage buildUserInfo() {
        UserInfoMessage account = new UserInfoMessage();
        account.setDeviceId(session.getDeviceId());
        account.setToken(session.getToken());
        account.setUserId(session.getUserId());
        account.setCountry(session.getCountry());
        account.setVersion(session.getAppVersion());
        return account;
    }

    /**
     * Static, so it uses only the given context. The count is both the PendingIntent request code
     * and the notification id. With 3 new apps the id is 3, so a later count of 3 replaces that
     * notification, while a count of 5 posts a second one.
     */
    private static void showNewAppsNotification(Context context, int newApps) {
        if (newApps == 0) {
            return;
        }

        String title = context.getString(R.string.notification_title);
        // The notification_text resource is a format string that takes the count.
        String text = String.format(context.getResources().getString(R.string.notification_text),
                newApps);

        // The expanded view shows the app name as its title and the short title as its body.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(context.getString(R.string.app_name)).bigText(title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_icon)).setTicker(title).setContentTitle(title)
                .setContentText(text).setStyle(bigTextStyle).setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());

        // Lights, vibration and sound are each off unless their preference is set.
        if (prefs.getBoolean("notificationsLightsOn", false)) {
            // Yellow light, 1000 ms on and 1000 ms off.
            builder.setLights(Color.YELLOW, 1000, 1000);
        }

        if (prefs.getBoolean("notificationsVibrateOn", false)) {
            // Vibration pattern in ms: wait 0, vibrate 400, pause 100, vibrate 400.
            builder.setVibrate(new long[]{0, 400, 100, 400});
        }

        if (prefs.getBoolean("notificationsSoundOn", false)) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri);
        }

        Intent notificationIntent = new Intent(context, TabsActivity.class);
        // Tapping the notification opens TabsActivity with the "clearCache" extra set to true.
        notificationIntent.putExtra("clearCache", true);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, newApps,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pendingNotificationIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(newApps, builder.build());
    }

    /**
     * Steps run in this order: load the session, stop if not logged in, start the two check
     * rounds, then maybe ask for new apps. The new-apps request needs "notificationsOn" (default
     * true) and an available network. If "notificationsOnlyWiFi" is set, it also needs Wi-Fi, so
     * on mobile data with that option on it is skipped.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        session = new UserPreferences(getApplicationContext());

        if (!session.isLoggedIn()) {
            return;
        }

        checkApps(ActionMessage.SERVICE_CHECK_APPS_RESULT);
        checkApps(ActionMessage.SERVICE_CHECK_PAID_APPS);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        if (prefs.getBoolean("notificationsOn", true) && AppUtils.isNetworkAvailable(
                getApplicationContext()) && (!prefs.getBoolean("notificationsOnlyWiFi", false) ||
                AppUtils.isWifiConnected(getApplicationContext()))) {
            requestNewApps();
        }
    }
}
