/*
 * Keeps the repeating wake-up alarm that drives TrackingService. scheduleAlarms reads the update
 * period from the default shared preferences and sets an inexact repeating elapsed-realtime alarm.
 * sendWakefulWork hands each firing to TrackingService as wakeful work, and getMaxAge reports
 * thirty minutes.
 */
package ru.velretix.presentation.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class ApplicationServiceListener extends ServiceBase implements
        WakefulIntentService.AlarmListener {
    private static final String TAG = ApplicationServiceListener.class.getSimpleName();
    private static ApplicationServiceListener instance;

    public ApplicationServiceListener() {
    }

    public static ApplicationServiceListener getInstance() {
        if (instance == null) {
            instance = new ApplicationServiceListener();
        }
        return instance;
    }

    @Override
    public long getMaxAge() {
        return (AlarmManager.INTERVAL_FIFTEEN_MINUTES * 2);

    }

    @Override
    public void scheduleAlarms(AlarmManager manager, PendingIntent pendingIntent, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // "updatePeriod" is stored as a string of minutes, so the default "15" becomes 15 * 60 *
        // 1000 = 900000 ms. A value that is not an integer throws NumberFormatException. The first
        // firing comes one interval after now, not at once.
        int serviceInterval = Integer.valueOf(prefs.getString("updatePeriod", "15")) * 60 * 1000;

        //По умолчанию сервис будет запускаться 1 раз в 15 минут
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                .elapsedRealtime() + serviceInterval, serviceInterval, pendingIntent);

    }

    @Override
    public void sendWakefulWork(Context context) {
        WakefulIntentService.sendWakefulWork(context, TrackingService.class);
    }
}
