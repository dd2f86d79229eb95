// Stand-in for Google Play services' AccountPicker, written for this app: returns the framework's
// own account chooser intent.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {
    private AccountPicker() {
    }

    /**
     * @return AccountManager's chooser intent for the same arguments. The last three (Play
     * services' own account and theme options) have no framework counterpart and are not used.
     */
    @SuppressWarnings("deprecation")
    public static Intent newChooseAccountIntent(Account selectedAccount,
            ArrayList<Account> allowableAccounts, String[] allowableAccountTypes,
            boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures,
            Bundle addAccountOptions, boolean setGmsCoreAccount, int overrideTheme,
            int overrideCustomTheme) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
                addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
