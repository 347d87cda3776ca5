/*
 * Shared helpers for the Unity bridge services. callInThread runs a command on a new thread that
 * has its own Looper. The did* routines turn results, cancels and errors into strings and deliver
 * them to a named Unity GameObject through UnityPlayer.UnitySendMessage. Subclasses start each
 * request with callInThread, and their callbacks end in didSuccess, didCancel or didFail.
 */
package jp.cyriria.sdk.unity.services;

import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {
	protected static void callInThread(final ServiceCommand command) {
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper so that code in execute that needs one on its own thread can
				// run here; loop then keeps this thread serving its message queue until that
				// Looper is quit.
				Looper.prepare();
				command.execute();
				Looper.loop();
			}
		});
		newThread.start();
	}
	
	/**
	 * Success
	 */
	protected static void didSuccess(String handler, String action, Model model) {
		// A null result still reaches Unity, as an empty JSON object rather than an empty string.
		String basePayload = "{}";
		if (model != null) {
			basePayload = model.toString();
		}
		UnityPlayer.UnitySendMessage(handler, action, basePayload);
	}
	protected static void didSuccess(String handler, String action, ModelList models) {
		String basePayload = "{}";
		if (models != null) {
			basePayload = models.toString();
		}
		UnityPlayer.UnitySendMessage(handler, action, basePayload);
	}
	
	/**
	 * Cancel
	 */
	public static void didCancel(String handler) {
		UnityPlayer.UnitySendMessage(handler, "DidCancel", "");
	}
	
	/**
	 * Failure
	 */
	public static void didFail(String handler, SYError error) {
		// A null error is sent as an empty string. If a put throws, the JSON sent holds only the
		// keys set before it.
		String basePayload = "";
		if (error != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("code", error.getCode());
				object.put("message", error.getMessage());
				object.put("payload", error.getPayload());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			basePayload = object.toString();
			Log.v("didFail", basePayload);
		}
		UnityPlayer.UnitySendMessage(handler, "DidFail", basePayload);
	}
	protected static void didFail(String handler, String action, SYError error) {
		String basePayload = "";
		if (error != null) {
			basePayload = error.toString();
		}
		// The Unity method name is derived from the action, so action DidAgree would call
		// DidAgreeFail.
		UnityPlayer.UnitySendMessage(handler, action + "Fail", basePayload);
	}
}
