/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved games. One in-process store, shared by every client as the cloud is shared by a player's
 * devices, holds the committed snapshots by name. With no offline cache no conflict arises.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    private static final Map<String, Snapshot> CLOUD = new HashMap<>();

    /**
     * Opens a copy of what was last committed under the name; a new name gives empty contents and
     * played time 0 when createIfNotFound is set, else fails.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        synchronized (CLOUD) {
            Snapshot saved = CLOUD.get(name);
            if (saved == null && !createIfNotFound)
                return Task.forException(new Exception("Snapshot not found: " + name));
            Snapshot snapshot = saved == null
                    ? new Snapshot(name, new byte[0], 0)
                    : new Snapshot(name, saved.getSnapshotContents().readFully(), saved.getMetadata().getPlayedTime());
            return Task.forResult(new DataOrConflict<>(snapshot));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Long playedTime = change.getPlayedTimeMillis();
        return Task.forResult(store(snapshot, playedTime == null ? snapshot.getMetadata().getPlayedTime() : playedTime));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Task.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        store(snapshot, snapshot.getMetadata().getPlayedTime());
        return Task.forResult(new DataOrConflict<>(snapshot));
    }

    /**
     * @return an Intent for the saved-games picker, carrying its arguments.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Task.forResult(new Intent("com.google.android.gms.games.SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    private SnapshotMetadata store(Snapshot snapshot, long playedTime) {
        String name = snapshot.getMetadata().getUniqueName();
        Snapshot saved = new Snapshot(name, snapshot.getSnapshotContents().readFully(), playedTime);
        synchronized (CLOUD) {
            CLOUD.put(name, saved);
        }
        return saved.getMetadata();
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data) {
            this.data = data;
            this.conflict = null;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
