// Stand-in for Google Play services' account picker (com.google.android.gms.common.a), written for
// this app: returns the framework's own account chooser intent.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class a {
    private a() {
    }

    /**
     * @return AccountManager's chooser intent for the same arguments. The last three (Play
     * services' theme options) have no framework counterpart and are not used.
     */
    @SuppressWarnings("deprecation")
    public static Intent a(Account selectedAccount, ArrayList<Account> allowableAccounts,
                           String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                           String descriptionOverrideText, String addAccountAuthTokenType,
                           String[] addAccountRequiredFeatures, Bundle addAccountOptions,
                           boolean x, int y, int z) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
                addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
