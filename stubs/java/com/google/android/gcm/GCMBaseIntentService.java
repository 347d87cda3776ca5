package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCM's client library (gcm.jar, not served): the base of the app's GCMIntentService.
 * It turns the intents GCM delivers into the callbacks: a registration id is stored and handed to
 * onRegistered; SERVICE_NOT_AVAILABLE goes to onRecoverableError and, when that allows it, the
 * registration is tried again with getSenderIds; other errors go to onError; messages go to
 * onMessage, or to onDeletedMessages when GCM dropped some.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** Senders to register with again after a recoverable error. */
    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("sender id not set on constructor");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Returns whether to retry the registration. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
                onError(context, error);
            } else if (onRecoverableError(context, error)) {
                GCMRegistrar.register(context, getSenderIds(context));
            }
        }
    }
}
