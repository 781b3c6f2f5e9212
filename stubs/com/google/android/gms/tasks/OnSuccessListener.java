/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
