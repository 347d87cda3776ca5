package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push token registered for a user. Both keys are required.
 */
public class PushToken extends Model {
	public String guid;
	public String token;

	public PushToken() { }

	public PushToken(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		token = data.getString("token");
	}
}
