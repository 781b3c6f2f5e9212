/*
 * Walks through a save shared by two devices of one player, printing results instead of asserting
 * them. A Google account is registered first. A first CloudServices syncs, writes three values and
 * syncs again. A second CloudServices on another Activity then syncs and prints what it reads.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.ISyncronizeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part: `mvn -q test -Dtest=CloudServicesExample`. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesExample {
    /**
     * Prints each sync outcome, so the output shows whether each of the three syncs worked.
     */
    private static final ISyncronizeListener PRINT = new ISyncronizeListener() {
        @Override
        public void onSuccess() {
            System.out.println("sync: success");
        }

        @Override
        public void onFailure(String message) {
            System.out.println("sync: " + message);
        }
    };

    @Test
    public void run() {
        // Without a Google account on the device, silent sign-in fails and sync reports the
        // sign-in error instead of saving.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@example.com", "com.google"));

        CloudServices deviceA = new CloudServices(Robolectric.buildActivity(Activity.class).setup().get());
        // The first sync signs in; the values set after it reach the cloud with the second sync.
        deviceA.syncronize(PRINT);
        deviceA.setString("name", "Ada");
        deviceA.setLong("score", 4200);
        deviceA.setBool("tutorialDone", true);
        deviceA.syncronize(PRINT);

        CloudServices deviceB = new CloudServices(Robolectric.buildActivity(Activity.class).setup().get());
        // Its first sync pulls the committed data, so the print should show name=Ada score=4200
        // tutorialDone=true.
        deviceB.syncronize(PRINT);
        System.out.println("second device: name=" + deviceB.getString("name")
                + " score=" + deviceB.getLong("score")
                + " tutorialDone=" + deviceB.getBool("tutorialDone"));
    }
}
