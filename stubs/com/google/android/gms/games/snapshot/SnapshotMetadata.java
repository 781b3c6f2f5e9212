/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;
    private final long playedTime;

    SnapshotMetadata(String uniqueName, long playedTime) {
        this.uniqueName = uniqueName;
        this.playedTime = playedTime;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getPlayedTime() {
        return playedTime;
    }
}
