/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (the library
 * can't be had here): hands the push intents GCMBroadcastReceiver passes on to the callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push service: a registration intent gives onRegistered, onUnregistered or an
 * error callback, a received intent gives onDeletedMessages or onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    onRecoverableError(this, error);
                } else {
                    onError(this, error);
                }
            } else if (unregistered != null) {
                onUnregistered(this, unregistered);
            } else {
                onRegistered(this, intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(this, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /**
     * Called for a SERVICE_NOT_AVAILABLE error; returns whether to retry, which the stand-in
     * (having no service to retry against) always answers yes to and never acts on.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
