// Stand-in for the cwac-wakeful library's WakefulIntentService, written for this app: an
// IntentService whose work runs under a partial wake lock, plus the alarm scheduling that starts
// it through AlarmReceiver.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class WakefulIntentService extends IntentService {
    private static final String TAG = WakefulIntentService.class.getSimpleName();
    private static final String LOCK_NAME = "com.commonsware.cwac.wakeful:WakefulIntentService";
    private static final String PREF_LISTENER = "com.commonsware.cwac.wakeful.listener";

    private static PowerManager.WakeLock lock;

    /**
     * Schedules the alarms and runs the work for each of them. The class needs a public no-arg
     * constructor, because AlarmReceiver creates it again from its remembered name.
     */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    /**
     * Unlike cwac-wakeful, this constructor does not turn on intent redelivery, and no
     * onStartCommand takes the wake lock again for a redelivered start.
     */
    public WakefulIntentService(String name) {
        super(name);
    }

    /**
     * Runs on the service's worker thread while the wake lock is held.
     */
    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    /**
     * Takes the wake lock and starts the service. The service releases the lock when the work is
     * done.
     */
    public static void sendWakefulWork(Context ctxt, Class<?> service) {
        PowerManager.WakeLock wakeLock = getLock(ctxt);
        wakeLock.acquire();
        try {
            ctxt.startService(new Intent(ctxt, service));
        } catch (RuntimeException e) {
            wakeLock.release();
            throw e;
        }
    }

    /**
     * Sets the alarms through the listener, which is remembered so that AlarmReceiver can use it.
     * The app always forces the scheduling.
     */
    public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
        // The force argument is ignored and getMaxAge is never read, so the alarms are always set,
        // unlike cwac-wakeful, which skips scheduling when force is false and the last alarm is
        // recent enough.
        PreferenceManager.getDefaultSharedPreferences(ctxt).edit()
                .putString(PREF_LISTENER, listener.getClass().getName()).apply();
        AlarmManager manager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        listener.scheduleAlarms(manager, alarmIntent(ctxt), ctxt);
    }

    /**
     * Cancels the alarms and forgets the listener.
     */
    public static void cancelAlarms(Context ctxt) {
        AlarmManager manager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent(ctxt));
        PreferenceManager.getDefaultSharedPreferences(ctxt).edit()
                .remove(PREF_LISTENER)
                .apply();
    }

    /**
     * @return a new instance of the remembered listener, or null if there is none
     */
    static AlarmListener getListener(Context ctxt) {
        String className = PreferenceManager.getDefaultSharedPreferences(ctxt)
                .getString(PREF_LISTENER, null);
        if (className == null) {
            return null;
        }
        try {
            return (AlarmListener) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Can't create alarm listener " + className, e);
            return null;
        }
    }

    private static PendingIntent alarmIntent(Context ctxt) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(ctxt, AlarmReceiver.class);
        return PendingIntent.getBroadcast(ctxt, 0, intent, flags);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            // A start that did not come through sendWakefulWork took no lock to release.
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
