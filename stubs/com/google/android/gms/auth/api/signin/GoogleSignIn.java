/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

/**
 * The sign-in service. The signed-in account is kept in the app's SharedPreferences, so a sign-in
 * lasts across restarts.
 */
public final class GoogleSignIn {
    private static final String PREFERENCES = "gms-sign-in";
    private static final String ACCOUNT_KEY = "account-name";
    /**
     * The app whose sign-in flow was last started; getSignedInAccountFromIntent signs in there.
     */
    private static Context appContext;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = preferences(context).getString(ACCOUNT_KEY, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    /**
     * Signs in the account that the account chooser's result names.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null)
            return Task.forException(new Exception("Sign in cancelled"));
        return Task.forResult(signIn(appContext, name));
    }

    static GoogleSignInAccount signIn(Context context, String name) {
        preferences(context).edit().putString(ACCOUNT_KEY, name).commit();
        return new GoogleSignInAccount(name);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
