// Stand-in for the Groundy library's task queue, written for this app: runs a task (subclass of
// GroundyTask) on its own thread and hands its result Bundle to a callback on the main
// thread.
package com.peltadex.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Groundy {
    private static final String TAG = Groundy.class.getSimpleName();

    public interface Callback {
        void onResult(Bundle result);
    }

    private Groundy() {
    }

    /**
     * Creates the task with its public no-arg constructor, gives it a copy of args and runs its
     * doInBackground() off the main thread. The callback, if any, then gets the task's result Bundle on the
     * main thread, also when doInBackground() failed or threw. The context is not needed here: the task runs
     * in this process on a plain thread.
     *
     * @throws IllegalArgumentException if the task class can't be instantiated
     */
    public static void queue(Context context, Class<? extends GroundyTask> task, Bundle args,
                             final Callback callback) {
        final GroundyTask instance;
        try {
            instance = task.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create task " + task.getName(), e);
        }
        instance.setArguments(args != null ? new Bundle(args) : new Bundle());

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!instance.doInBackground()) {
                        Log.w(TAG, instance.getClass().getSimpleName() + " failed");
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, instance.getClass().getSimpleName() + " threw", e);
                }
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(instance.getResultData());
                        }
                    });
                }
            }
        }, "Groundy-" + task.getSimpleName()).start();
    }
}
