/*
 * Signs a player in through Google Sign-In for games and reads the last signed-in account.
 * getInstance keeps one shared object per application. Authenticate tries a silent sign-in and,
 * when asked, falls back to the account chooser started through ConnectorFragment. Either way the
 * outcome goes to a GoogleSignInListener.
 */
package com.priterex.android.essentialkit.features.socialauth;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.priterex.android.essentialkit.common.ConnectorFragment;

/**
 * Signs the player in to Google Play services.
 */
public class GoogleAuth {
    private static GoogleAuth instance;
    private final Context context;

    private GoogleAuth(Context context) {
        this.context = context;
    }

    /**
     * @return the app's one GoogleAuth; interactive sign-in shows on the context it was made with,
     * which must then be an Activity.
     */
    public static synchronized GoogleAuth getInstance(Context context) {
        // The instance is replaced only when the application context differs, so a later call from
        // another Activity of the same app keeps the first context, and interactive sign-in still
        // casts and uses that first one.
        if (instance == null || instance.context.getApplicationContext() != context.getApplicationContext()) {
            instance = new GoogleAuth(context);
        }
        return instance;
    }

    public boolean hasLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public String getPlayerId() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account == null ? null : account.getId();
    }

    /**
     * Tries a silent sign-in first; when that fails and interactive is true, shows the sign-in flow.
     */
    public void Authenticate(final GoogleSignInListener listener, final boolean interactive) {
        final GoogleSignInClient client = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // The listener runs when the task completes; with interactive false, a failed silent
        // sign-in ends in onFailed with the task's exception message.
        client.silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSignedIn(task.getResult().getId());
            } else if (!interactive) {
                listener.onFailed(task.getException().getMessage());
            } else {
                // The cast needs the held context to be an Activity; the chooser's result,
                // cancelled or not, is read back by getSignedInAccountFromIntent, and its failure
                // goes to onFailed.
                ConnectorFragment.launchIntent(client.getSignInIntent(), (Activity) context, (resultCode, data, isCancelled) -> {
                    Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (result.isSuccessful()) {
                        listener.onSignedIn(result.getResult().getId());
                    } else {
                        listener.onFailed(result.getException().getMessage());
                    }
                });
            }
        });
    }

    public interface GoogleSignInListener {
        void onSignedIn(String user);

        /**
         * Nothing in this class calls onSignedOut.
         */
        void onSignedOut(String user);

        void onFailed(String message);
    }
}
