package jp.cyriria.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play billing reports it: the purchase data (JSON text with "orderId",
 * "productId", "purchaseToken", "developerPayload", ...) and its signature, both kept as given so
 * they can be sent on as the receipt.
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	/**
	 * The text must be a JSON object, or JSONException is thrown; missing keys read as "".
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
