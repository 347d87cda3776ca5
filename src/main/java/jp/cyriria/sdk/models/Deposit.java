package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deposit opened on the server before a store purchase. Its id is used as the purchase's
 * developer payload and sent back with the receipt.
 */
public class Deposit extends Model {
	public String deposit_id;

	public Deposit() { }

	/**
	 * "deposit_id" is required; a number is read as its text.
	 */
	public Deposit(JSONObject data) throws JSONException {
		super(data);

		deposit_id = data.getString("deposit_id");
	}
}
