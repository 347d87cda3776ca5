package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wallet balance: free currency, paid currency and their total. All three keys are required
 * and must be numbers or numeric strings.
 */
public class Balance extends Model {
	public int free;
	public int paid;
	public int total;

	public Balance() { }

	public Balance(JSONObject data) throws JSONException {
		super(data);

		free = data.getInt("free");
		paid = data.getInt("paid");
		total = data.getInt("total");
	}
}
