/*
 * Starts an intent for a result from a headless fragment added to a caller's activity, then
 * reports the outcome to a listener. launchIntent sets the intent and listener on a new fragment
 * before adding it. onCreate starts the intent, and onActivityResult passes the result on and then
 * removes the fragment.
 */
package com.priterex.android.essentialkit.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.priterex.android.essentialkit.common.interfaces.IFragmentResultListener;

/**
 * Headless fragment that starts an intent for a result on behalf of an activity it does not own,
 * hands the result to a listener and removes itself.
 */
public class ConnectorFragment extends Fragment {
    private static final String TAG = "ConnectorFragment";
    /**
     * Only results carrying this code are handled; a result with any other request code is
     * ignored.
     */
    private static final int REQUEST_CODE = 1001;
    private Intent intent;
    private IFragmentResultListener listener;

    public static void launchIntent(Intent intent, Activity activity, IFragmentResultListener listener) {
        ConnectorFragment fragment = new ConnectorFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        // Adding with a tag and no container keeps the fragment headless; the commit runs later,
        // so onCreate and the intent start follow on the main thread.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE)
            return;
        // isCancelled comes only from RESULT_CANCELED, so any other result code counts as not
        // cancelled; the fragment removes itself after the listener returns.
        listener.onResult(resultCode, data, resultCode == Activity.RESULT_CANCELED);
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
