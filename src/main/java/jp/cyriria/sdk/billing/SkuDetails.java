package jp.cyriria.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details Google Play billing returns for one SKU, kept with the JSON text they came from.
 * The text is Play's: "productId", "type", "price", "price_amount_micros",
 * "price_currency_code", "title", "description".
 */
public class SkuDetails {
	/**
	 * The billing item type of an in-app product, as in IabHelper.ITEM_TYPE_INAPP.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		this(ITEM_TYPE_INAPP, jsonSkuDetails);
	}

	/**
	 * itemType is the billing item type the details were queried for ("inapp" or "subs"). The
	 * text must be a JSON object, or JSONException is thrown; missing keys read as "".
	 */
	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mSku; }
	public String getType() { return mType; }
	/**
	 * The formatted price, such as "¥120".
	 */
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }

	/**
	 * "SkuDetails:" followed by the JSON text; GooglePlay.deposit strips the prefix and parses the
	 * rest.
	 */
	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
