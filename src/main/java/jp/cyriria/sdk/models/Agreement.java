package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agreement document (use policy, trade law, currency or privacy policy). All four keys are
 * required; AgreementService also builds one from its cache with the same keys.
 */
public class Agreement extends Model {
	public String type;
	public int rev;
	public String title;
	public String body;

	public Agreement() { }

	/**
	 * getInt also accepts a numeric string for "rev"; anything else throws JSONException.
	 */
	public Agreement(JSONObject data) throws JSONException {
		super(data);

		type = data.getString("type");
		rev = data.getInt("rev");
		title = data.getString("title");
		body = data.getString("body");
	}
}
