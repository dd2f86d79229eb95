// Stand-in for Google Play services' GoogleAuthUtil, written for this app: gives a token for an
// account on the device that names the account, so the app's backend can tell users apart.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * @return "google:" followed by the account name. The scope is not checked.
     * @throws GoogleAuthException if the device has no such account
     */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        // Unlike Play services, which throws IllegalStateException when getToken runs on the main
        // thread, this stub has no such check.
        Account[] accounts = AccountManager.get(context).getAccountsByType(account.type);
        for (Account known : accounts) {
            if (known.equals(account)) {
                return "google:" + account.name;
            }
        }
        throw new GoogleAuthException("Unknown account: " + account.name);
    }
}
