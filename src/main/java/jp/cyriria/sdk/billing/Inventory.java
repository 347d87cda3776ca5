package jp.cyriria.sdk.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the billing service found: the SKU details by SKU and the owned purchases by
 * SKU.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	/**
	 * A copy: erasing a purchase later does not change a list already returned.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	public void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
