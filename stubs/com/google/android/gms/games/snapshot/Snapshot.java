/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    public Snapshot(String uniqueName, byte[] contents, long playedTime) {
        this.contents = new SnapshotContents(contents);
        this.metadata = new SnapshotMetadata(uniqueName, playedTime);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
