/*
 * Groups the callbacks CloudServices reports through: success or failure for opening, closing and
 * synchronising a snapshot, and for initialising. A notice is given when the signed-in account
 * changes.
 */
package com.priterex.android.essentialkit.features.cloudservices;

import org.json.JSONObject;

/**
 * Listener interfaces of CloudServices.
 */
public interface ICloudServices {
    interface ICloseSnapshotListener {
        void onSuccess();

        void onFailure(String message);
    }

    interface IOpenSnapshotListener {
        void onSuccess();

        void onFailure(String message);
    }

    interface ISyncronizeListener {
        void onSuccess();

        void onFailure(String message);
    }

    interface IInitialiseListener {
        void onSuccess();

        void onFailed(String message);
    }

    interface IOnUserChangedListener {
        void onChange(String accountId);
    }

    /**
     * Carries the reason, the keys that changed and the local JSON when a sync changes data from
     * outside.
     */
    interface IExternalDataChangedListener {
        void onChange(ExternalChangeReason reason, String[] changedKeys, JSONObject localCopy);
    }
}
