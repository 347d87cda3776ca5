package jp.cyriria.sdk.models.currencyinfo;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment behind one operation. All three keys must be present; "order_id" and "product_id"
 * may be JSON null (a free deposit has neither), which is read as null.
 */
public class Payment extends Model {
	public String orderId;
	public String productId;
	public int amount;

	public Payment() { }

	public Payment(JSONObject data) throws JSONException {
		super(data);

		orderId = data.getString("order_id");
		productId = data.getString("product_id");
		amount = data.getInt("amount");
		// JSON null comes back from getString as the text "null"
		if (data.isNull("order_id")) orderId = null;
		if (data.isNull("product_id")) productId = null;
	}
}
