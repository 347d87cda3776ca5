package jp.cyriria.sdk.models.currencyinfo;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amounts of free and paid currency moved by one operation. Both keys are required and must
 * be numbers or numeric strings.
 */
public class Currency extends Model {
	public int free;
	public int paid;

	public Currency() { }

	public Currency(JSONObject data) throws JSONException {
		super(data);

		free = data.getInt("free");
		paid = data.getInt("paid");
	}
}
