package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCM's client library (gcm.jar, not served): the receiver the manifest declares for
 * GCM's intents. It hands each one to the app's service, the package's ".GCMIntentService".
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
