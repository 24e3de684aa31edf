/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (the library
 * can't be had here): passes each push intent on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the c2dm REGISTRATION and RECEIVE broadcasts and starts
 * &lt;package&gt;.activity.GCMIntentService with the same intent.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".activity.GCMIntentService");
        context.startService(service);
    }
}
