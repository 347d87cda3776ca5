/*
 * Contract for in-app purchases. init and initAll load store products and report them through
 * LoadProductsHandler as a map keyed by string. create reports a CurrencyInfo, an SYError or a
 * cancel through PurchaseCreateHandler. onActivityResult and onDestroy accept the host Activity's
 * result and teardown calls.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;

public interface IPurchaseService {

	interface PurchaseCreateHandler {

		public void onSuccess(CurrencyInfo currencyInfo);

		public void onFailure(SYError error);
		
		public void onCancel();
	}
	
	interface LoadProductsHandler {
		public void onSuccess(HashMap<String,Product> storeProducts);
		public void onFailure(SYError error);
	}
	
	ModelList<Product> getProductList();
	
	ModelList<Product> getAllProductList();
	
	void init(LoadProductsHandler handler);

	void initAll(LoadProductsHandler handler);
	
	void resumePendingList();
	
	void create(Activity currentActivity, String productId,
			PurchaseCreateHandler handler);

	void onDestroy();

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> storeProducts);

}
