/*
 * Keeps a JSON key-value store in memory and synchronises it with a per-player saved-game snapshot
 * through the Play Games SnapshotsClient. Setters write into localSnapshot's JSON and set
 * isLocalSnapshotDirty, and getters read it back with the org.json opt defaults. A sync runs
 * sign-in, then openSnapshot, which resolves conflicts by longer played time, merges server keys
 * into local data and reports differing keys to the external-data listener, then closeSnapshot,
 * which commits the data if dirty with the accumulated played time. Listeners queued during a sync
 * are each notified once at its end, and after the first successful sync a background thread
 * repeats syncs every syncInterval. closeSnapshot depends on currentOpenedSnapshot being set by
 * the open path, so the two must run in that order.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.priterex.android.essentialkit.common.ByteBuffer;
import com.priterex.android.essentialkit.common.ConnectorFragment;
import com.priterex.android.essentialkit.common.interfaces.IFeature;
import com.priterex.android.essentialkit.common.interfaces.IFragmentResultListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.ICloseSnapshotListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.IExternalDataChangedListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.IInitialiseListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.IOnUserChangedListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.IOpenSnapshotListener;
import com.priterex.android.essentialkit.features.cloudservices.ICloudServices.ISyncronizeListener;
import com.priterex.android.essentialkit.features.socialauth.GoogleAuth;
import com.priterex.android.essentialkit.utilities.ApplicationUtil;
import com.priterex.android.essentialkit.utilities.Logger;
import com.priterex.android.essentialkit.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides support to save user related data in cloud.<br/>
 * Current Implementation is through Google PlayGames Saved Games.
 */
public class CloudServices implements IFeature {
    /**
     * The snapshot name is this prefix, a dash and the player id, so each player gets a separate
     * saved game; player id "abc" gives "cpnp-snapshot-abc".
     */
    private final String snapshotPrefixName = "cpnp-snapshot";
    private final String TAG = "CloudServices";
    /**
     * Written into every committed snapshot through setVersionCode, but only when dirty data is
     * committed.
     */
    private final int CLOUD_SERVICES_VERSION_CODE = 2;
    /**
     * Prepended to Base64 text by setByteArray so that getByteArray can tell encoded bytes from
     * plain strings.
     */
    private final String BASE_64_PREFIX = "BASE64";
    /**
     * Passed to the external-data listener: ServerSync by default, UserChange when the player id
     * differs, and InitialSync until a first open has succeeded.
     */
    ExternalChangeReason changeReason;
    /**
     * Set by every setter and remover, and cleared only when commitAndClose succeeds, so a failed
     * commit keeps the changes for the next sync.
     */
    boolean isLocalSnapshotDirty;                                                               // Keeps a flag whether the user modified the data.
    /**
     * The background sync loop; once it is non-null, onSyncronizeFinished never starts a second
     * loop.
     */
    Thread syncronizeCaller;
    /**
     * Set in syncronizeInternal and cleared only in onSyncronizeFinished, so every started sync
     * must end through that method or later calls only queue their listeners.
     */
    boolean isSyncronizing;
    /**
     * Set on the first successful open and never reset; it also gates the start of the background
     * loop.
     */
    boolean initialSyncSuccessful;
    /**
     * Time the last sync finished, successful or not; the loop measures syncInterval from here.
     */
    long lastSyncronizeTimestamp;
    /**
     * Callers waiting on the running sync; each gets one callback, then the list is emptied.
     */
    List<ISyncronizeListener> syncronizeListeners;
    private IOnUserChangedListener userChangedListener;
    private IExternalDataChangedListener externalDataChangedListener;
    private Context context;
    /**
     * Milliseconds; setSyncInterval replaces it.
     */
    private long syncInterval = 30 * 1000;                                                      // Every thirty seconds initial.
    private Snapshot currentOpenedSnapshot = null;                                              // Caches the snapshot that is currently opened in current session
    /**
     * Start of the current played-time session, reset after each successful commit, so a commit at
     * time 0 followed by a close at 30000 adds 30000 ms.
     */
    private long lastSyncTimestamp = 0;                                                   // Timestamp keeps the time the last sync happened.
    /**
     * Replaced by an empty store when openSnapshot sees a different player.
     */
    private DataSnapshot localSnapshot = new DataSnapshot(new JSONObject());                    // Data structure for holding the json data-
    /**
     * Player id seen at the last open, used to detect an account switch; null before the first
     * open.
     */
    private String previousAccountId = null;

    public CloudServices(Context c) {
        syncronizeListeners = new ArrayList<>();
        this.context = c;
        // The first played-time session starts at construction.
        lastSyncTimestamp = System.currentTimeMillis();
    }

    /**
     * Initialises the Saved Games Cloud Backend.
     */
    private void initialise(IInitialiseListener listener, boolean silent) {
        Logger.debug("Connecting...");
        final GoogleAuth auth = GoogleAuth.getInstance(context);
        // Authentication runs only when no signed-in account is remembered; otherwise success is
        // reported at once with no call to the service.
        if (!auth.hasLastSignedInAccount()) {
            // Runs on the UI thread through the context cast to Activity, so a non-Activity
            // context throws ClassCastException; the flag passed is the negation of silent.
            Runnable runnable = () -> auth.Authenticate(new GoogleAuth.GoogleSignInListener() {
                @Override
                public void onSignedIn(String user) {
                    if (listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onSignedOut(String user) {
                }

                @Override
                public void onFailed(String message) {
                    if (listener != null)
                        listener.onFailed(message);
                }
            }, !silent);

            ((Activity) context).runOnUiThread(runnable);
        } else {
            if (listener != null)
                listener.onSuccess();
        }

    }

    public void setUserChangedListener(IOnUserChangedListener listener) {
        userChangedListener = listener;
    }

    public void setExternalDataChangedListener(IExternalDataChangedListener listener) {
        externalDataChangedListener = listener;
    }

    /**
     * GetBool  the specific property
     *
     * @param key key
     * @return property value whose key is specified
     */
    public boolean getBool(String key) {
        // Missing or non-boolean values give false.
        Logger.debug("Get bool : " + localSnapshot.data.optBoolean(key, false));
        return localSnapshot.data.optBoolean(key, false);
    }

    /**
     * GetLong  the specific property
     *
     * @param key key
     * @return property value whose key is specified
     */
    public long getLong(String key) {
        // org.json's optLong gives 0 for a missing or non-numeric key.
        return localSnapshot.data.optLong(key);
    }

    /**
     * GetDouble  the specific property
     *
     * @param key key
     * @return property value whose key is specified
     */
    public double getDouble(String key) {
        // optDouble gives NaN for a missing or non-numeric key.
        return localSnapshot.data.optDouble(key);
    }

    /**
     * Gets the string for the specified key.
     *
     * @param key key.
     * @return property for the key specified.
     */
    public String getString(String key) {
        // optString gives an empty string for a missing key, and stringifies non-string values.
        return localSnapshot.data.optString(key);
    }

    /**
     * Gets the byte array.
     *
     * @param key key.
     * @return property for the key specified
     */
    public ByteBuffer getByteArray(String key) {
        String obj = getString(key);
        if (obj == null)
            return new ByteBuffer(null);
        byte[] data;
        // Unprefixed values are plain text turned into bytes with StringUtil.CHAR_SET, so a value
        // stored with setString also reads back as bytes.
        if (obj.startsWith(BASE_64_PREFIX)) {
            // The leading prefix is stripped before decoding.
            data = Base64.decode(obj.substring(BASE_64_PREFIX.length()), Base64.DEFAULT);
        } else {
            data = obj.getBytes(StringUtil.CHAR_SET);
        }
        return new ByteBuffer(data);
    }

    /**
     * SetBool the specified value for the key.
     *
     * @param key   key
     * @param value property value to be set
     */
    public void setBool(String key, boolean value) {
        try {
            Logger.debug("Set bool : " + value);
            // put replaces any earlier value under the same key, whatever its type.
            localSnapshot.data.put(key, value);
            isLocalSnapshotDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SetLong the specified value for the key.
     *
     * @param key   key
     * @param value property value to be set
     */

    public void setLong(String key, long value) {
        try {
            localSnapshot.data.put(key, value);
            isLocalSnapshotDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * SetDouble  the specified value for the key.
     *
     * @param key   key
     * @param value property value to be set
     */
    public void setDouble(String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, so such a value is not
            // stored and the dirty flag stays unchanged.
            localSnapshot.data.put(key, value);
            isLocalSnapshotDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the string.
     *
     * @param key   key.
     * @param value property value to be set
     */
    public void setString(String key, String value) {
        try {
            // A null value makes org.json remove the key instead of storing null.
            localSnapshot.data.put(key, value);
            isLocalSnapshotDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the byte array.
     *
     * @param key    key.
     * @param buffer the byte buffer
     */
    public void setByteArray(String key, ByteBuffer buffer) {
        // Bytes {1, 2, 3} encode to "AQID" plus the line break that Base64.DEFAULT appends, stored
        // as "BASE64AQID" with that break; decoding ignores the break.
        String value = new String(Base64.encode(buffer.getBytes(), Base64.DEFAULT));
        try {
            localSnapshot.data.put(key, BASE_64_PREFIX + value);
            isLocalSnapshotDirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove any value at key.
     *
     * @param key The Key.
     */
    public void removeKey(String key) {
        // Marks the store dirty even when the key was absent, forcing a content write on the next
        // commit.
        localSnapshot.data.remove(key);
        isLocalSnapshotDirty = true;
    }

    /**
     * Removes all keys.
     */
    public void removeAllKeys() {
        // Collect the keys first so removal does not disturb the iteration.
        List<String> keyList = new ArrayList<>();
        Iterator<String> keys = localSnapshot.data.keys();
        while (keys.hasNext()) {
            keyList.add(keys.next());
        }
        for (String key : keyList) {
            removeKey(key);
        }
        isLocalSnapshotDirty = true;
    }

    /**
     * Gets the snapshot.
     *
     * @return snapshot as string.
     */
    public String getSnapshot() {
        // Serialises the current local data, including changes not yet committed.
        return localSnapshot.data.toString();
    }

    /**
     * Sets the interval in which cloud needs to syncronise.
     *
     * @param interval interval in seconds.
     */
    public void setSyncInterval(float interval) {
        // Seconds to milliseconds, truncated: 2.5 gives 2500.
        syncInterval = (long) (interval * 1000);
    }

    /**
     * Syncronize.
     *
     * @param listener Listener for success or failure callback.
     */
    public void syncronize(ISyncronizeListener listener) {
        // Passes silent as true, the same as the background loop, so initialise never receives
        // false from this class.
        syncronizeInternal(listener, true);
    }

    /**
     * synchronized with onSyncronizeFinished so the listener list and busy flag change together;
     * the listener is queued before the busy check, so a caller arriving mid-sync is answered when
     * that sync ends.
     */
    private synchronized void syncronizeInternal(ISyncronizeListener listener, boolean silent) {
        if (listener != null) {
            syncronizeListeners.add(listener);
        }

        if (isSyncronizing) {
            Logger.debug("Scynronize is already progresss...");
            return;
        } else {
            isSyncronizing = true;
        }


        Logger.debug("Started syncronizing...");

        // Sign-in, open, close, finish; a failure at any step goes straight to
        // onSyncronizeFinished with its message.
        initialise(new IInitialiseListener() {
            @Override
            public void onSuccess() {
                openSnapshot(new IOpenSnapshotListener() {
                    @Override
                    public void onSuccess() {
                        if (!initialSyncSuccessful) {
                            initialSyncSuccessful = true;
                        }

                        // Session time is the time since the last successful commit or since
                        // construction.
                        closeSnapshot(System.currentTimeMillis() - lastSyncTimestamp, new ICloseSnapshotListener() {
                            @Override
                            public void onSuccess() {
                                onSyncronizeFinished(null);
                            }

                            @Override
                            public void onFailure(String message) {
                                onSyncronizeFinished(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        onSyncronizeFinished(message);
                    }
                });

            }

            @Override
            public void onFailed(String error) {
                // The sign-in error is prefixed so listeners can tell this failure from snapshot
                // errors.
                onSyncronizeFinished("Unable to login to google play services : "+error);
            }
        }, silent);
    }

    /**
     * Call when Cloud services finished all synronise attempts and closed the snapshot.
     *
     * @param message message.
     */
    public synchronized void onSyncronizeFinished(String message) {
        // Need to notify all the clients.
        for (ISyncronizeListener syncronizeListener : syncronizeListeners) {
            // A null or empty message means success, so each failure path must pass non-empty
            // text.
            if (StringUtil.isNullOrEmpty(message)) {
                syncronizeListener.onSuccess();
            } else {
                syncronizeListener.onFailure(message);
            }
        }
        // Emptied before the busy flag drops, so listeners added afterwards belong to the next
        // sync.
        syncronizeListeners.clear();
        isSyncronizing = false;

        Logger.debug("Finished syncronizing...  Error = " + message);
        // Set on failure too, so the loop waits a full interval before retrying.
        lastSyncronizeTimestamp = System.currentTimeMillis();

        // Start syncronize calls.
        if (syncronizeCaller == null && StringUtil.isNullOrEmpty(message) && initialSyncSuccessful) {

            // The background loop starts at most once, and only after a sync has succeeded. Its
            // syncs pass silent as true, so a lost sign-in fails the attempt without showing UI.
            syncronizeCaller = new Thread(() -> {
                // Starts a sync only when the interval has passed, none is running and getAppState
                // returns 1; otherwise it sleeps a full interval, so with 30000 ms and a sync
                // finished 10000 ms ago it sleeps 30000 before checking again. Interruptions are
                // logged and the loop continues.
                while (true) {
                    long timeSinceLastSyncronize = System.currentTimeMillis() - lastSyncronizeTimestamp;
                    if (timeSinceLastSyncronize >= syncInterval && !isSyncronizing && ApplicationUtil.getAppState(context) == 1) {
                        Logger.debug("Syncronizing...");
                        syncronizeInternal(null, true);
                    } else {
                        try {
                            Thread.sleep(syncInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            syncronizeCaller.start();
        }
    }

    private void closeSnapshot(long sessionTime, ICloseSnapshotListener listener) {
        if (currentOpenedSnapshot != null) {
            Logger.debug("Preparing to commit snapshot...");
            long totalPlayedTime = currentOpenedSnapshot.getMetadata().getPlayedTime();
            Logger.debug("Past played Time : " + totalPlayedTime + " Current Session Time : " + sessionTime);
            // Negative played time from metadata is treated as zero before the session is added.
            if (totalPlayedTime < 0) {
                totalPlayedTime = 0;
            }

            // Metadata 120000 plus session 30000 commits 150000; this total is what openSnapshot
            // compares when resolving conflicts.
            totalPlayedTime += sessionTime;        // Lets commit the total played Time.

            SnapshotMetadataChange metaDataChange;
            final Snapshot snapshot = currentOpenedSnapshot;
            // Keep the old tag to restore it if the commit fails.
            long oldSyncTime = localSnapshot.getTag();

            // Only dirty data rewrites the contents and version code; otherwise just the played
            // time is updated. The new tag is the device time, so another device will see a tag
            // different from its own on its next open.
            if (isLocalSnapshotDirty) {
                Logger.debug("New changes found... committing..." + localSnapshot.data.toString());
                // Update the local device tag
                localSnapshot.setTag(System.currentTimeMillis());
                localSnapshot.setVersionCode(CLOUD_SERVICES_VERSION_CODE);
                snapshot.getSnapshotContents().writeBytes(localSnapshot.data.toString().getBytes(StringUtil.CHAR_SET));
            }

            metaDataChange = new SnapshotMetadataChange.Builder()
                    .setPlayedTimeMillis(totalPlayedTime)
                    .build();

            Logger.debug("Total Played Time - " + totalPlayedTime + "Played time for this session - " + sessionTime);
            Logger.debug("Closing snapshot...");

            final SnapshotsClient client = getSnapshotClient();
            // Completes asynchronously; the listener is called from this callback, not before the
            // method returns.
            client.commitAndClose(snapshot, metaDataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                @Override
                public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                    Logger.debug("Finished closing snapshot...");
                    if (task.isSuccessful()) {
                        lastSyncTimestamp = System.currentTimeMillis();
                        isLocalSnapshotDirty = false;
                        listener.onSuccess();
                    } else {
                        Logger.debug("Error committing to snapshot");
                        // The old tag is restored and the dirty flag kept, so the next sync
                        // retries the same changes; the snapshot is discarded to release it.
                        localSnapshot.setTag(oldSyncTime);
                        client.discardAndClose(snapshot);
                        listener.onFailure(task.getException().getMessage());
                    }
                }
            });

            // Garbage Clean snapshot reference.
            currentOpenedSnapshot = null;
        } else {
            // Reached when no open succeeded since the last close.
            listener.onFailure("Open snapshot before saving.");
        }
    }

    private SnapshotsClient getSnapshotClient() {
        // Uses the account from the last sign-in for the client.
        return Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context));
    }

    private void openSnapshot(IOpenSnapshotListener listener) {
        Logger.debug("Opening snapshot...");
        // Default reason, overridden below on a player change and in continueOpeningSnapshot
        // before the first successful sync.
        changeReason = ExternalChangeReason.ServerSync;
        String playerId = GoogleAuth.getInstance(context).getPlayerId();
        // True from null to an id or from one id to another, including an id to null; going from
        // "A" to "B" discards local data and any unsaved changes and marks the change as
        // UserChange.
        if ((previousAccountId == null && playerId != null) || (previousAccountId != null && !previousAccountId.equals(playerId))) {
            if (userChangedListener != null)
                userChangedListener.onChange(playerId);
            changeReason = ExternalChangeReason.UserChange;
            currentOpenedSnapshot = null;
            localSnapshot = new DataSnapshot(new JSONObject());
        }

        previousAccountId = playerId;


        String snapshotName = snapshotPrefixName + "-" + playerId;
        final SnapshotsClient client = getSnapshotClient();
        if (currentOpenedSnapshot != null) {
            Logger.debug("Already opened the snapshot. Yet to get saved.");
            continueOpeningSnapshot(currentOpenedSnapshot, listener);
        } else {
            try {
                // Opens with creation allowed and the longest-playtime policy; a conflict that
                // still reaches the result is handled by hand below.
                client.open(snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            if (result.isConflict()) {
                                // Resolve with the snapshot that has the longer played time.
                                final SnapshotsClient.SnapshotConflict conflict = result.getConflict();
                                Snapshot cloud = conflict.getConflictingSnapshot();
                                Snapshot local = conflict.getSnapshot();
                                long localPlayedTime = local.getMetadata().getPlayedTime();
                                // Ties keep the local snapshot because the comparison is strict.
                                final Snapshot finalResolvedSnapshot = cloud.getMetadata().getPlayedTime() > localPlayedTime ? cloud : local;
                                // The chosen snapshot is used whatever the outcome of the resolve
                                // task.
                                client.resolveConflict(conflict.getConflictId(), finalResolvedSnapshot).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                        // Now we have the snapshot.
                                        continueOpeningSnapshot(finalResolvedSnapshot, listener);
                                    }
                                });
                            } else {
                                Snapshot snapshot = result.getData();
                                continueOpeningSnapshot(snapshot, listener);
                            }
                        } else {
                            Logger.error("Error while loading: " + task.getException().getMessage());
                            listener.onFailure(task.getException().getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                // Catches exceptions thrown while starting the open, as opposed to task failures
                // reported through the callback.
                listener.onFailure(ex.getMessage());
            }
        }
    }

    private void showSavedGamesUI() {
        // Limit passed to the picker intent along with the title and the two true flags.
        int maxNumberOfSavedGamesToShow = 5;

        SnapshotsClient client = Games.getSnapshotsClient(context,
                GoogleSignIn.getLastSignedInAccount(context));

        Task<Intent> intentTask = client.getSelectSnapshotIntent(
                "Saved Slots", true, true, maxNumberOfSavedGamesToShow);

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Launched through the connector fragment; the result callback does nothing with
                // the result.
                ConnectorFragment.launchIntent(intent, (Activity) CloudServices.this.context, new IFragmentResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data, boolean isCancelled) {
                    }
                });
            }
        });
    }

    private void continueOpeningSnapshot(Snapshot snapshot, final IOpenSnapshotListener listener) {
        try {
            // Cached so closeSnapshot commits this same snapshot.
            currentOpenedSnapshot = snapshot;
            byte[] dataArray = snapshot.getSnapshotContents().readFully();

            DataSnapshot externalSnapshot = new DataSnapshot(dataArray);
            if (!initialSyncSuccessful) {
                changeReason = ExternalChangeReason.InitialSync;
            }

            // Merges when the tags differ, or on every initial sync or user change even with equal
            // tags.
            if ((externalSnapshot.getTag() != localSnapshot.getTag()) || (changeReason == ExternalChangeReason.InitialSync) || (changeReason == ExternalChangeReason.UserChange)) {
                Logger.debug(String.format("Server version tag[%d] is different from local version tag[%d]", externalSnapshot.getTag(), localSnapshot.getTag()));
                // Tag is the local device time. So, if the tag is different then we need to get the changed keys.
                List<String> conflictingKeys = getDirtyKeys(externalSnapshot.data, localSnapshot.data);
                // Copied through a JSON text round trip so the listener gets the pre-merge local
                // values.
                JSONObject localClone = new JSONObject(localSnapshot.data.toString());
                Logger.debug("External Copy : " + externalSnapshot.data.toString());
                Logger.debug("Local Copy : " + localClone.toString());

                // Updated local changes.
                updateLocalFromServerSnapshot(externalSnapshot, localSnapshot);

                Logger.debug("Updated local Copy with server copy : " + localSnapshot.data.toString());


                // On initial sync or user change the listener is called even when no keys differ.
                if (conflictingKeys.size() > 0 || changeReason == ExternalChangeReason.InitialSync || changeReason == ExternalChangeReason.UserChange) {
                    Logger.debug("Found conflicting keys : " + conflictingKeys.size() + " Change reason : " + changeReason);
                    if (externalDataChangedListener != null) {
                        externalDataChangedListener.onChange(changeReason, conflictingKeys.toArray(new String[conflictingKeys.size()]), localClone);
                    } else {
                        Logger.warning("No external data changed listener found. Set one with setExternalDataChangedListener");
                    }
                }
            } else {
                // Lets change the tag to bypass the changes.
                localSnapshot.setTag(externalSnapshot.getTag());
            }
            // Also reached when nothing changed, so the sync goes on to commit played time.
            listener.onSuccess();
        } catch (Exception e) {
            Logger.error("Error while reading Snapshot. Try again later..." + e);
            // Read or parse errors end the open as a failure; currentOpenedSnapshot stays set, so
            // the next open reuses it.
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * Only keys present on the server are checked, so local-only keys are never reported.
     */
    private List<String> getDirtyKeys(JSONObject externalJson, JSONObject localJson) {
        List<String> dirtyKeys = new ArrayList<>();
        Iterator<String> iterator = externalJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // Uses equals on the stored values, so a number held as an Integer on one side and
                // a Long on the other counts as changed.
                if (!externalJson.get(key).equals(localJson.get(key))) {
                    dirtyKeys.add(key);
                }
            } catch (JSONException e) {
                // A key missing locally makes get throw, which counts the key as changed.
                dirtyKeys.add(key);
            }
        }
        // The list goes through DataSnapshot.removeMetaKeys before it is returned.
        DataSnapshot.removeMetaKeys(dirtyKeys);
        return dirtyKeys;
    }

    private void updateLocalFromServerSnapshot(DataSnapshot serverSnapshot, DataSnapshot localSnapshot) {
        // The localSnapshot parameter shadows the field; the one caller passes the field.
        Iterator<String> iterator = serverSnapshot.data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // Copies each server value in, overwriting the local one; failures are logged per
                // key and the rest still copy.
                localSnapshot.data.put(key, serverSnapshot.data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFeatureName() {
        // Name reported through IFeature.
        return "Cloud Services";
    }
}
