/*
 * Hosts the ad dialog over the game. start hands the listener over in a static field, since an
 * intent can't carry it; onCreate takes it, so each start belongs to one activity, and one
 * created without it finishes.
 */
package com.ads.fsnforunity.fsnlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FsnActivity extends Activity {

    public interface OnActivityLifecycleChange {
        void onCreated(Activity activity);

        void onDestroy(Activity activity);
    }

    private static OnActivityLifecycleChange pendingListener;

    private OnActivityLifecycleChange listener;

    public static void start(Activity activity, OnActivityLifecycleChange listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, FsnActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onCreated(this);
        } else {
            // Recreated without a start, so there is no ad to host.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy(this);
        }
    }
}
