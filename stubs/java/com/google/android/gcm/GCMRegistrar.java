package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for GCM's client library (gcm.jar, not served) and for the device's GCM service behind
 * it. Only the members the app calls. register computes the registration id from the request (the
 * app's package and the sender ids) or, for a sender id that is not a project number, the error
 * INVALID_SENDER, and delivers the answer to the app as GCM does: a REGISTRATION broadcast to the
 * app's GCMBroadcastReceiver, which starts the app's GCMIntentService.
 */
public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * The manifest must declare the package's C2D_MESSAGE permission and a receiver, guarded by the
     * SEND permission, for the REGISTRATION and RECEIVE intents.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        Set<String> allowed = new HashSet<String>();
        try {
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            ActivityInfo[] receivers = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
            for (int i = 0; receivers != null && i < receivers.length; i++) {
                if (PERMISSION_GCM_INTENTS.equals(receivers[i].permission)) {
                    allowed.add(receivers[i].name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] {INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE}) {
            Intent intent = new Intent(action).setPackage(packageName);
            boolean found = false;
            for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                found |= allowed.contains(info.activityInfo.name);
            }
            if (!found) {
                throw new IllegalStateException("No receiver with permission " + PERMISSION_GCM_INTENTS
                        + " for action " + action);
            }
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /** Registers the app for the given senders; the answer reaches the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String packageName = context.getPackageName();
        Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setPackage(packageName);
        answer.addCategory(packageName);
        StringBuilder senders = new StringBuilder();
        for (String sender : senderIds) {
            if (sender == null || !sender.matches("[0-9]+")) {
                answer.putExtra("error", "INVALID_SENDER");
            }
            senders.append(senders.length() == 0 ? "" : ",").append(sender);
        }
        if (!answer.hasExtra("error")) {
            answer.putExtra("registration_id", "APA91" + hash(packageName + "|" + senders));
        }
        context.sendBroadcast(answer, packageName + ".permission.C2D_MESSAGE");
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static String hash(String text) {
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
