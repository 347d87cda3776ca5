package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's registered birth month, "yyyy-MM". Both keys are required.
 */
public class AgeVerification extends Model {
	public String guid;
	public String birthmonth;

	public AgeVerification() { }

	public AgeVerification(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		birthmonth = data.getString("birthmonth");
	}
}
