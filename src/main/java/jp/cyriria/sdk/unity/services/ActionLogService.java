package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import jp.cyriria.sdk.services.ActionLogService_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity bridge for the action log. Like Platform's, these calls run on the caller's thread and
 * send nothing to Unity: they store a log (logBoot also sends the stored logs). Without a user id
 * no log is ever sent.
 */
public class ActionLogService {

    public static void startSession() {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        service.startSession();
    }

    public static void endSession() {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        service.endSession();
    }

    public static void setUserId(String userId) {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        service.setUserId(userId);
    }

    public static void logBoot() {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        service.logBoot();
    }

    public static void logTap(String src, String dst) {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        service.logTap(src, dst);
    }

    /**
     * parametersJson is a JSON object; its values are logged as strings.
     *
     * @throws IllegalArgumentException when parametersJson is not a JSON object
     */
    public static void logEvent(String type, String parametersJson) {
        Activity activity = UnityPlayer.currentActivity;
        ActionLogService_ service = ActionLogService_.getInstance_(activity);

        HashMap<String, String> parameters = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(parametersJson);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("parameters must be a JSON object: " + parametersJson, e);
        }
        service.logEvent(type, parameters);
    }
}
