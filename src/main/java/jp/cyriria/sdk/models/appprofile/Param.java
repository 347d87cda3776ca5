package jp.cyriria.sdk.models.appprofile;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One free key/value entry of an app profile. The field names are also the JSON keys:
 * AppProfilesService sends a list of these through Gson, which writes the fields by name (the
 * inherited data field is transient and left out).
 */
public class Param extends Model {
	public String key;
	public String value;

	public Param() { }

	/**
	 * Both keys are required; a number or boolean value is read as its text.
	 */
	public Param(JSONObject data) throws JSONException {
		super(data);

		key = data.getString("key");
		value = data.getString("value");
	}
}
