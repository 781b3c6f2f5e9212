/*
 * Stand-in for Google Play services, which no registry here serves (see README).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
