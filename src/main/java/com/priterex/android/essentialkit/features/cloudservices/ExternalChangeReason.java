package com.priterex.android.essentialkit.features.cloudservices;

/**
 * Why the local data was changed from outside by a sync.
 */
public enum ExternalChangeReason {
    ServerSync,
    InitialSync,
    UserChange
}
