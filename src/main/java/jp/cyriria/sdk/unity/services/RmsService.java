/*
 * Lets Unity join and leave real-time messaging channels and subscribe to channel events through
 * RmsService_. Each command calls the service synchronously inside callInThread. Its Boolean
 * result goes through didExecute to RmsHandler as a JSON object under "result". registerEvent also
 * installs a callback that forwards every later event, with its channel and event name, to the
 * same handler's CallBack method.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.RmsService_;
import jp.cyriria.socketio.rms.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class RmsService extends Service {

    private final static String TAG = "UnityAppProfilesService";
    private final static String HANDLER = "RmsHandler";

    public static void joinTo(final String channel) {

        RmsService.callInThread(new ServiceCommand() {

            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                RmsService_ service = RmsService_.getInstance_(activity);
                Boolean result = service.joinTo(channel);
                didExecute("DidJoinTo", result);
            }
        });
    }

    public static void leaveFrom(final String channel) {

        RmsService.callInThread(new ServiceCommand() {

            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                RmsService_ service = RmsService_.getInstance_(activity);
                Boolean result = service.leaveFrom(channel);
                didExecute("DidLeaveFrom", result);
            }
        });
    }

    public static void registerEvent(final String channel, final String eventName) {

        RmsService.callInThread(new ServiceCommand() {

            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                RmsService_ service = RmsService_.getInstance_(activity);
                // channel and eventName are captured by the callback, so each event carries the
                // names it was registered with, e.g.
                // {"channel":"lobby","event":"chat","params":{...}}.
                Boolean result = service.registerEvent(channel, eventName, new Callback() {
                    @Override
                    public void onEvent(JSONObject params) {

                        String json = "{}";
                        JSONObject data = new JSONObject();
                    	try {
							data.put("channel", channel);
							data.put("event", eventName);
							data.put("params", params);

	                    	// toString sits inside the try, so if any put fails Unity receives
	                    	// "{}" instead of a partial object.
	                    	json = data.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

                        UnityPlayer.UnitySendMessage(HANDLER, "CallBack", json);
                    }
                });
                didExecute("DidRegisterEvent", result);
            }
        });
    }

    /**
     * A true result sends {"result":true}; a null result is dropped by JSONObject.put, so Unity
     * receives {}.
     */
    protected static void didExecute(String methodName, Boolean result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();
        Log.v(TAG, "didExecute:" + json);
        UnityPlayer.UnitySendMessage(HANDLER, methodName, json);
    }
}
