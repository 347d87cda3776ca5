package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a delete request (a friendship or an SNS link). "result" is required and must be a
 * JSON boolean or the string "true" or "false".
 */
public class Delete extends Model {
	public boolean result;

	public Delete() { }

	public Delete(JSONObject data) throws JSONException {
		super(data);

		result = data.getBoolean("result");
	}
}
