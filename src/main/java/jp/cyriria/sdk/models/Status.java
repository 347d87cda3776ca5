package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain status reply, such as the debug user removal's. "status" is required.
 */
public class Status extends Model {
	public String status;

	public Status() { }

	public Status(JSONObject data) throws JSONException {
		super(data);

		status = data.getString("status");
	}
}
