package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of an SNS post or connection: "status" is "success" or "fail".
 */
public class SNSResult extends Model {
	public String status;

	/**
	 * Leaves status null and toString "{}".
	 */
	public SNSResult() { }

	/**
	 * "status" is required.
	 */
	public SNSResult(JSONObject data) throws JSONException {
		super(data);

		status = data.getString("status");
	}
}
