/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACCOUNT_TYPE = "com.google";
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * Signs in the device's first Google account; fails when the device has none.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0)
            return Task.forException(new Exception("Sign in required"));
        return Task.forResult(GoogleSignIn.signIn(context, accounts[0].name));
    }

    /**
     * @return Android's account chooser for Google accounts.
     */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }
}
