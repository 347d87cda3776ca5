/*
 * Receives Amazon Device Messaging callbacks and turns incoming messages into status-bar
 * notifications. A new registration id goes to PushService.asyncRegister, and a registration error
 * goes to GCMService's registerHandler when one is set. onMessage parses the optional JSON payload
 * extra, then posts a notification whose tap relaunches the app with the message and payload as
 * extras. It plays either a raw sound resource named from the sound extra or the default sound.
 */
package jp.cyriria.sdk.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.push.GCMService;
import jp.cyriria.sdk.services.push.GCMService_;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EBean(scope = Scope.Singleton)
public class CyririaADMMessageHandler extends ADMMessageHandlerBase {
    private final static String TAG = "CyririaADMMessageHandler";
    @RootContext
    protected Context context;

    /**
     * ADM receiver bound to this handler class through its superclass constructor, so received
     * intents are delivered to the methods below.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(CyririaADMMessageHandler.class);
        }
    }

    public CyririaADMMessageHandler() {
        super(CyririaADMMessageHandler.class.getName());
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
        Log.i(TAG, "Device registered: regId = " + newRegistrationId);

        // context is the injected root context; PushService_ is looked up on each registration
        // callback.
        PushService service = PushService_.getInstance_(context);
        service.asyncRegister(newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onRegistrationError(final String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        GCMService service = GCMService_.getInstance_(context);
        // Without a registered handler the error is only logged.
        if (service.registerHandler != null) {
            service.registerHandler.onFailure(ApplicationError.pushOnReceiveError("an error is received. errorId is" + errorId));
        }
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.i(TAG, "CyririaADMMessageHandler:onMessage");
        Log.v(TAG, "message:" + intent.getStringExtra("message"));
        Log.v(TAG, "payload:" + intent.getStringExtra("payload"));
        Log.v(TAG, "type:" + intent.getStringExtra("type"));
        Log.v(TAG, "sound:" + intent.getStringExtra("sound"));

        /*
         * An intent is passed to this method for each message received from Amazon ADM. The message data that was
         * provided by the server can be retrieved from the intent.
         */
        JSONObject payload = new JSONObject();

        // Read data from received message.
        Bundle extras = intent.getExtras();
        // A missing or malformed payload leaves an empty JSON object, so each notification carries
        // a payload string.
        if (extras.getString("payload") != null) {
            try {
                payload = new JSONObject(extras.getString("payload"));
            } catch (JSONException e) {
                e.printStackTrace();
                payload = new JSONObject();
            }
        }

        String sound = intent.getStringExtra("sound");
        // With a sound extra, its value passed through Tools.getPreffix names a raw resource;
        // without one the system default sound is used.
        if (sound != null) {
            generateNotification(extras.getString("message"), payload, Tools.getPreffix(sound));
        } else {
            generateNotification(extras.getString("message"), payload);
        }

    }

    /**
     * Points notification.sound at the raw resource named sound in this app's package and adds
     * default vibration.
     */
    public void generateNotification(String message, JSONObject payload, String sound) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification(message, payload);
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String uri = "android.resource://" + packageName + "/raw/" + sound;
        notification.sound = Uri.parse(uri);
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The notification id is fixed at 0, so each new message replaces the previous
        // notification instead of stacking.
        mNotificationManager.notify(0, notification);
    }

    public void generateNotification(String message, JSONObject payload) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification(message, payload);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(0, notification);
    }

    /**
     * The content intent relaunches this app's launch activity; CLEAR_TOP and SINGLE_TOP let an
     * existing instance at the top receive it. Request code 0 with FLAG_UPDATE_CURRENT makes each
     * new notification overwrite the message and payload extras of the earlier pending intent.
     */
    private Notification createNotification(String message, JSONObject payload) {
        Context context = getApplicationContext();
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        String packageName = context.getPackageName();
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("payload", payload.toString());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon is found by resource name through DynR.
        int icon = DynR.drawable(context, "ic_launcher");

        Notification notification = notificationBuilder.setSmallIcon(icon).setContentTitle("Message Received!").setContentText(message).setContentIntent(contentIntent)
                .setAutoCancel(true).build();

        return notification;
    }

}
