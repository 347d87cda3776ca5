package jp.cyriria.socketio.rms;

import org.json.JSONObject;

/**
 * Gets each event registered on a channel, with its params.
 */
public interface Callback
{
	void onEvent(JSONObject params);
}
