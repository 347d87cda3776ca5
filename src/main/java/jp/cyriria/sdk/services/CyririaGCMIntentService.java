/*
 * Receives Google Cloud Messaging callbacks and turns each incoming push message into a status-bar
 * notification. Registration ids are passed to PushService, which sends them asynchronously.
 * Errors go to the registerHandler held by GCMService when one is set. onMessage reads the
 * message, payload, type and sound extras and stores the type in a field before it calls
 * generateNotification, because createNotification reads that field to choose between the plain
 * and the big-picture style. Subclasses supply the big-picture bitmap, and every notification is
 * posted with id 0, so a new message replaces the one still shown.
 */
package jp.cyriria.sdk.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.push.GCMService;
import jp.cyriria.sdk.services.push.GCMService_;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EBean(scope = Scope.Singleton)
public abstract class CyririaGCMIntentService extends GCMBaseIntentService {

	/**
	 * Injected by the annotation framework; the callbacks below use their own context parameter,
	 * which hides this field.
	 */
	@RootContext
	protected Context context;

	private static final String TAG = "CyririaGCMIntentService";

    // if the message is BigPicture, type=big_picture.
	private static final String TYPE_BIGPIC = "big_picture";

	/**
	 * Shared between onMessage, which writes it, and createNotification, which reads it, so it
	 * only holds the latest message's type; it becomes null when the type extra is missing, and
	 * TYPE_BIGPIC.equals(null) is false, so a null type falls back to the plain style.
	 */
	private String notificationType = "";

	@Override
	// the sender ID is taken from the platform.
	protected String[] getSenderIds(Context context) {
		// Returns a one-element array holding the sender id that the platform singleton reports.
		IPlatform platform = Platform_.getInstance_(context);
		return new String[] { platform.getGcmSenderId() };
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		// Registration with the backend happens asynchronously, so this callback returns before
		// that request finishes.
		PushService service = PushService_.getInstance_(context);
		service.asyncRegister(registrationId);
	}

	/**
	 * Method called on device unregistered.
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Only logs in both cases; no unregister request is sent from here.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * Method called on receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Log.v(TAG, "message:" + intent.getStringExtra("message"));
		Log.v(TAG, "payload:" + intent.getStringExtra("payload"));
		Log.v(TAG, "type:" + intent.getStringExtra("type"));
		Log.v(TAG, "sound:" + intent.getStringExtra("sound"));

        // Starts as an empty object so createNotification can always call payload.toString(); if
        // the payload extra is absent or fails to parse, the empty object is what gets passed on.
        JSONObject payload = new JSONObject();
		// Must be set before generateNotification runs, since createNotification decides on the
		// big-picture style from this field.
		notificationType = intent.getStringExtra("type");

		if (intent.getStringExtra("payload") != null) {
			try {
				payload = new JSONObject(intent.getStringExtra("payload"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String sound = intent.getStringExtra("sound");
		// With a sound extra the notification plays a raw resource named by
		// Tools.getPreffix(sound); without one it uses the system default sound.
		if (sound != null) {
			generateNotification(context, intent.getStringExtra("message"),
					payload, Tools.getPreffix(sound));
		} else {
            // generate notification. A normal message.
            generateNotification(context, intent.getStringExtra("message"), payload
                    );
		}
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// The failure reaches the caller only if a register handler has been set on GCMService;
		// otherwise the error is just logged.
		GCMService service = GCMService_.getInstance_(context);
		if (service.registerHandler != null) {
			service.registerHandler.onFailure(ApplicationError
					.pushOnReceiveError("an error is received. errorId is"
							+ errorId));
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		GCMService service = GCMService_.getInstance_(context);
		if (service.registerHandler != null) {
			service.registerHandler
					.onFailure(ApplicationError
							.pushOnReceiveError("an recoverableError is received. errorId is"
									+ errorId));
		}
		// The superclass's answer is returned unchanged, so retry behaviour stays with the GCM
		// base class.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Gives the message's image from its whole payload. The result becomes both the large icon
	 * and the big picture.
	 */
	protected abstract Bitmap getBigpictureImage(JSONObject payload);

	/**
	 * Create a notification to inform the user that server has sent a message.
	 * 
	 * */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void generateNotification(Context context, String message,
			JSONObject payload, String sound) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = createNotification(context, message,
				payload);

		String packageName = context.getPackageName();
		String uri = "android.resource://" + packageName + "/raw/" + sound;
		notification.sound = Uri.parse(uri);
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// A fixed id of 0 means each message replaces the notification already shown, not adding a
		// second one.
		notificationManager.notify(0, notification);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 * 
	 * */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void generateNotification(Context context, String message,
			JSONObject payload) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = createNotification(context, message,
				payload);
		// Turns on vibration and the default sound in addition to whatever defaults the built
		// notification already has.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		notificationManager.notify(0, notification);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Notification createNotification(Context context, String message,
			JSONObject payload) {
		Resources res = context.getResources();
		// Resolves the icon and the app_name title by resource name at runtime through DynR.
		int icon = DynR.drawable(context, "ic_launcher");
		long when = System.currentTimeMillis();
		String contentTitle = res.getString(DynR.string(context, "app_name"));

		String packageName = context.getPackageName();
		// Opens the host app's own launcher activity and carries the message and the payload as a
		// JSON string, so that activity can read them when the user taps the notification.
		Intent notificationIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		notificationIntent.putExtra("message", message);
		notificationIntent.putExtra("payload", payload.toString());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap always delivers the most recent message and payload.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int currentapiVersion = Build.VERSION.SDK_INT;
		Notification notification;
		// Below Honeycomb the legacy constructor and setLatestEventInfo are used; newer versions
		// go through NotificationCompat.Builder.
		if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, message, when);
			notification.setLatestEventInfo(context, contentTitle, message,
					contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			Log.v(TAG, "Normal");
			notification = builder.setContentTitle(contentTitle)
					.setContentText(message).setContentIntent(contentIntent)
					.setAutoCancel(true).setSmallIcon(icon).setTicker(message)
					.setWhen(when).build();
			// Big-picture style needs Jelly Bean or later and type big_picture; when both hold,
			// the same builder is rebuilt and its result replaces the plain notification built
			// above.
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN &&
                    TYPE_BIGPIC.equals(notificationType)) {
                Log.v(TAG, "BigPicture");
				// The subclass's bitmap is used both as the large icon and as the expanded
				// picture.
				Bitmap bitmap = getBigpictureImage(payload);
				notification = builder
						.setContentTitle(contentTitle)
						.setContentText(message)
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setLargeIcon(bitmap)
						.setSmallIcon(icon)
						.setWhen(when)
						.setStyle(
								new NotificationCompat.BigPictureStyle()
										.bigPicture(bitmap)
										.setBigContentTitle(contentTitle)
										.setSummaryText(message)).build();
			}
		}
		return notification;
	}
}
