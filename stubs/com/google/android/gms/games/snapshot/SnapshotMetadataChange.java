/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final Long playedTimeMillis;

    private SnapshotMetadataChange(Long playedTimeMillis) {
        this.playedTimeMillis = playedTimeMillis;
    }

    /**
     * @return the played time to store, or null to keep the snapshot's own.
     */
    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public static class Builder {
        private Long playedTimeMillis;

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(playedTimeMillis);
        }
    }
}
