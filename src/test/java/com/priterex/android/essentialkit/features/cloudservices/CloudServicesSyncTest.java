/*
 * Checks CloudServices synchronisation end to end on Robolectric: sign-in, committing tagged data
 * and played time, merging cloud data into a second device and back, and the background sync loop,
 * also after sign-out. Devices come from device(), which records user-change and external-change
 * callbacks as strings in events. Syncs run through sync(), and the shared cloud store is read
 * through cloudCopy().
 */
package com.priterex.android.essentialkit.features.cloudservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.ISyncronizeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two CloudServices on two Activities stand for two devices of one player. Each test has its own
 * account, so that no test touches another's saves.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesSyncTest {
    /**
     * Callback strings in arrival order; tests compare whole lists, so both the order and the
     * exact text of each entry matter.
     */
    private final List<String> events = new ArrayList<>();

    private CloudServices device() {
        CloudServices cloud = new CloudServices(Robolectric.buildActivity(Activity.class).setup().get());
        cloud.setUserChangedListener(id -> events.add("user " + id));
        // Keys are sorted so expected strings do not depend on arrival order; the local copy
        // appears as its JSON text.
        cloud.setExternalDataChangedListener((reason, keys, local) -> {
            List<String> sorted = new ArrayList<>(Arrays.asList(keys));
            sorted.sort(null);
            events.add(reason + " " + sorted + " " + local);
        });
        return cloud;
    }

    private static void addAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /**
     * The result is read right after syncronize returns, so it relies on the listener having been
     * called by then; otherwise the method returns null.
     */
    private String sync(CloudServices cloud) {
        String[] result = new String[1];
        cloud.syncronize(new ISyncronizeListener() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }
        });
        return result[0];
    }

    /**
     * Opens without creating, so the save must already exist under the snapshot prefix followed by
     * the account name.
     */
    private static Snapshot cloudCopy(String account) {
        return Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), null)
                .open("cpnp-snapshot-" + account, false, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                .getResult().getData();
    }

    @Test
    public void withoutGoogleAccountSyncFailsAndStoresNothing() {
        CloudServices cloud = device();
        cloud.setString("key", "value");

        // With no account, silent sign-in fails with Sign in required, which sync reports after
        // its own prefix. The second check expects nothing stored under the name built from a null
        // account.
        assertEquals("Unable to login to google play services : Sign in required", sync(cloud));
        assertTrue(Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), null)
                .open("cpnp-snapshot-null", false, 0).getException() != null);
    }

    @Test
    public void firstSyncSignsInAndLaterSyncsCommitTaggedDataAndPlayedTime() throws Exception {
        addAccount("first-sync@example.com");
        CloudServices cloud = device();

        assertEquals("success", sync(cloud));
        // The first sync reports the new user, then an initial sync with no changed keys and an
        // empty local copy.
        assertEquals(Arrays.asList("user first-sync@example.com", "InitialSync [] {}"), events);
        long playedBefore = cloudCopy("first-sync@example.com").getMetadata().getPlayedTime();

        // The pause lets playing time pass between the two commits, checked at the end as at least
        // 50 ms more played time.
        Thread.sleep(50);
        cloud.setString("name", "A");
        cloud.setLong("score", 7);
        assertEquals("success", sync(cloud));

        Snapshot saved = cloudCopy("first-sync@example.com");
        DataSnapshot data = new DataSnapshot(saved.getSnapshotContents().readFully());
        assertEquals("A", data.data.getString("name"));
        assertTrue(data.getTag() > 0);
        List<String> keys = new ArrayList<>();
        data.data.keys().forEachRemaining(keys::add);
        // The list must shrink by exactly two, so both the tag and the version code were committed
        // alongside the data.
        DataSnapshot.removeMetaKeys(keys);
        assertEquals(data.data.length() - 2, keys.size());
        assertTrue(saved.getMetadata().getPlayedTime() >= playedBefore + 50);
    }

    @Test
    public void secondDeviceMergesCloudDataAndChangesFlowBack() throws Exception {
        addAccount("two-devices@example.com");
        CloudServices deviceA = device();
        sync(deviceA);
        deviceA.setString("name", "A");
        deviceA.setBool("done", true);
        sync(deviceA);
        events.clear();

        Thread.sleep(5);
        CloudServices deviceB = device();
        assertEquals("success", sync(deviceB));
        assertEquals("A", deviceB.getString("name"));
        assertTrue(deviceB.getBool("done"));
        // Device B's first sync reports both keys it took from the cloud as an InitialSync, with
        // the local copy shown as empty in the event.
        assertEquals(Arrays.asList("user two-devices@example.com",
                "InitialSync [done, name] {}"), events);

        events.clear();
        Thread.sleep(5);
        deviceB.setString("name", "B");
        sync(deviceB);
        // Device A pulls B's change, and exactly one ServerSync event naming only the name key is
        // expected; the local JSON in it is not checked.
        assertEquals("success", sync(deviceA));
        assertEquals("B", deviceA.getString("name"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("ServerSync [name] "));
    }

    @Test
    public void afterASuccessfulSyncChangesReachTheCloudInTheBackground() throws Exception {
        addAccount("background@example.com");
        CloudServices cloud = device();
        // A short interval lets the background loop run many times within the polling window
        // below.
        cloud.setSyncInterval(0.05f);
        // The test's premise is that background syncing follows a successful sync, so this sync
        // comes before the change.
        sync(cloud);

        cloud.setString("level", "5");
        long deadline = System.currentTimeMillis() + 10000;
        String saved = "";
        // Polls the cloud copy every 20 ms until the key appears or ten seconds pass.
        while (!saved.contains("level") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            saved = new String(cloudCopy("background@example.com").getSnapshotContents().readFully());
        }
        assertEquals("5", new JSONObject(saved).getString("level"));
    }

    @Test
    public void afterSignOutTheBackgroundLoopRetriesWithoutShowingSignIn() throws Exception {
        addAccount("signed-out@example.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudServices cloud = new CloudServices(activity);
        cloud.setSyncInterval(0.05f);
        assertEquals("success", sync(cloud));

        // Removing every account and clearing the stored sign-in leaves the loop's silent sign-in
        // nothing to use.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        activity.getSharedPreferences("gms-sign-in", Context.MODE_PRIVATE).edit().clear().commit();
        long lastAttempt = cloud.lastSyncronizeTimestamp;
        long deadline = System.currentTimeMillis() + 10000;
        // The wait also ends if any activity is started, so a sign-in screen stops it at once;
        // idling the main looper runs posted work such as fragment transactions.
        while (cloud.lastSyncronizeTimestamp == lastAttempt && shadowOf(activity).peekNextStartedActivity() == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No started activity means the retry stayed silent, and a changed timestamp means a retry
        // did happen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNotEquals(lastAttempt, cloud.lastSyncronizeTimestamp);
    }
}
