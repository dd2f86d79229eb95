// Stand-in for Google Play services' UserRecoverableAuthException, written for this app: a
// GoogleAuthException that carries an intent the user can act on to fix the problem.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private static final long serialVersionUID = 1L;

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * @return a copy of the intent to start for the user's action, or null if there is none
     */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
