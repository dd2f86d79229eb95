// Stand-in for the Groundy library's task base class GroundyTask, written for this app: a unit of
// background work with an argument Bundle and a result Bundle, run by Groundy.
package com.peltadex.groundy;

import android.os.Bundle;

public abstract class GroundyTask {
    private Bundle arguments = new Bundle();
    private final Bundle result = new Bundle();

    /**
     * Does the work on a background thread. Values for the caller go into {@link #getResultData()}.
     *
     * @return true if the work succeeded
     */
    protected abstract boolean doInBackground();

    /**
     * @return the arguments the task was queued with
     */
    protected Bundle getParameters() {
        return arguments;
    }

    /**
     * @return the result handed to the caller when the task ends
     */
    protected Bundle getResultData() {
        return result;
    }

    void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
