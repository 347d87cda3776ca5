package jp.cyriria.sdk.models;

import jp.cyriria.sdk.billing.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product sold in the store, as listed by the server. "type" is "consumable",
 * "non-consumable" or "subscription". skuDetails is not read from JSON: the store code sets it
 * once the store knows the product.
 */
public class Product extends Model {
	public String productId;
	public String type;
	public SkuDetails skuDetails;

	public Product() { }

	/**
	 * Both keys are required. ModelList builds products through this constructor.
	 */
	public Product(JSONObject data) throws JSONException {
		super(data);

		productId = data.getString("product_id");
		type = data.getString("type");
	}
}
