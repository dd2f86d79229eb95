// Stand-in for Google Play services' GoogleAuthException, written for this app: the error
// GoogleAuthUtil.getToken throws when it can't give a token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public GoogleAuthException(String message) {
        super(message);
    }
}
