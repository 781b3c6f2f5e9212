/*
 * Checks interactive sign-in through the account chooser on a Robolectric Activity with no Google
 * account, so each silent sign-in fails and the chooser opens. A cancelled chooser must report
 * failure and leave no account. A chooser result naming an account must sign that account in.
 */
package com.priterex.android.essentialkit.features.socialauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Records each callback as a string; failures are recorded without their message.
     */
    private final GoogleAuth.GoogleSignInListener listener = new GoogleAuth.GoogleSignInListener() {
        @Override
        public void onSignedIn(String user) {
            events.add("signed in " + user);
        }

        @Override
        public void onSignedOut(String user) {
            events.add("signed out " + user);
        }

        @Override
        public void onFailed(String message) {
            events.add("failed");
        }
    };

    private Intent openChooser(GoogleAuth auth, ShadowActivity activity) {
        auth.Authenticate(listener, true);
        // Idling the main looper runs the fragment transaction, so the fragment's onCreate starts
        // the chooser before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        // The allowableAccountTypes extra marks Android's account chooser intent, showing that
        // intent was the one started.
        assertTrue(chooser.getExtras().containsKey("allowableAccountTypes"));
        return chooser;
    }

    @Test
    public void interactiveSignInUsesTheAccountPickedInTheChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAuth auth = GoogleAuth.getInstance(activity);
        ShadowActivity shadow = shadowOf(activity);

        // A cancelled result with null data makes getSignedInAccountFromIntent fail, so the
        // listener gets onFailed and no account is stored.
        shadow.receiveResult(openChooser(auth, shadow), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("failed"), events);
        assertFalse(auth.hasLastSignedInAccount());

        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "picked@example.com");
        // A second chooser opens on the same instance, and the picked name comes back as the
        // player id.
        shadow.receiveResult(openChooser(auth, shadow), Activity.RESULT_OK, picked);
        assertEquals(List.of("failed", "signed in picked@example.com"), events);
        assertEquals("picked@example.com", auth.getPlayerId());
    }
}
