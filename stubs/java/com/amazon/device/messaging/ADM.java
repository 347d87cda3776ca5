package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Stand-in for Amazon Device Messaging's client library and the device's ADM service (not served).
 * Only the members the app calls. startRegister computes the registration id from the request (the
 * app's package), keeps it as the device's ADM service does, and delivers it to the app as ADM
 * does: a REGISTRATION broadcast to the app's ADMMessageReceiver, which starts its handler.
 */
public class ADM {
    static final String INTENT_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The registration id of this app on this device, or null when it is not registered. */
    public String getRegistrationId() {
        return preferences().getString("registration_id", null);
    }

    public void startRegister() {
        String packageName = context.getPackageName();
        String registrationId = "amzn1.adm-registration.v3." + hash(packageName);
        preferences().edit().putString("registration_id", registrationId).commit();
        Intent answer = new Intent(INTENT_REGISTRATION).setPackage(packageName).addCategory(packageName);
        context.sendBroadcast(answer.putExtra("registration_id", registrationId));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
