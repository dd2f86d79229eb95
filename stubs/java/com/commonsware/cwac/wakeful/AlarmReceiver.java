// Stand-in for the cwac-wakeful library's AlarmReceiver, written for this app: hands each alarm to
// the remembered WakefulIntentService.AlarmListener and sets the alarms again after a reboot or a
// change of the update period.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String ACTION_UPDATE_PERIOD = "ru.velretix.UPDATE_PERIOD";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final WakefulIntentService.AlarmListener listener =
                WakefulIntentService.getListener(appContext);
        // The listener comes from the class name that scheduleAlarms stored, not from the
        // receiver's manifest meta-data as in cwac-wakeful, so until scheduleAlarms has run, every
        // broadcast is ignored.
        if (listener == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            // The alarm itself.
            listener.sendWakefulWork(appContext);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            reschedule(listener, appContext);
        } else if (ACTION_UPDATE_PERIOD.equals(action)) {
            // Sent before the new period is stored, so the alarms are set once the current main
            // thread work, which stores it, is done.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reschedule(listener, appContext);
                }
            });
        }
    }

    private static void reschedule(WakefulIntentService.AlarmListener listener, Context context) {
        WakefulIntentService.cancelAlarms(context);
        WakefulIntentService.scheduleAlarms(listener, context, true);
    }
}
