package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A code for moving the account to another device. All three keys must be present; "exp_date"
 * may be JSON null (no expiry), which is read as null.
 */
public class InheritCode extends Model {
	public String guid;
	public String inheritCode;
	public String expDate;

	public InheritCode() { }

	public InheritCode(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		inheritCode = data.getString("inherit_code");
		expDate = data.getString("exp_date");
		// JSON null comes back from getString as the text "null"
		if (data.isNull("exp_date")) expDate = null;
	}
}
