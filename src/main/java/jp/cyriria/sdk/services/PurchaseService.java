/*
 * Routes in-app purchase calls to one of five store back ends, chosen on each call by matching
 * platform.getStore() against fixed names, and keeps per-store purchase records in
 * SharedPreferences. Every dispatching method repeats the same case-sensitive chain of
 * "GooglePlay", "Tstore", "auMarket", "amazon" and "Rakuten", so a name like "Amazon" or "TStore"
 * matches none of them. For an unknown store, methods with a handler report a platform
 * configuration error to it, the list getters return null, onActivityResult returns true and the
 * other calls do nothing. The static helpers use the store name as the preferences file name, so
 * each store's transaction ids, completion flags and payment details share one key space.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.services.purchase.Amazon;
import jp.cyriria.sdk.services.purchase.AuMarket;
import jp.cyriria.sdk.services.purchase.GooglePlay;
import jp.cyriria.sdk.services.purchase.Rakuten;
import jp.cyriria.sdk.services.purchase.TStore;

import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class PurchaseService implements IPurchaseService {
	private final String TAG = "Purchase";
	/**
	 * Counter shared by every GetRequestCode call; it starts at 1, so the first code handed out is
	 * 2.
	 */
	static int requestCode = 1;
    /**
     * Each store field holds that store's implementation of the same interface; a call uses only
     * the one whose name matches platform.getStore().
     */
    @Bean(GooglePlay.class)
    IPurchaseService googlePlay;
    @Bean(Rakuten.class)
    IPurchaseService rakuten;
    @Bean(Amazon.class)
    IPurchaseService amazon;
    @Bean(TStore.class)
    IPurchaseService tStore;
    @Bean(AuMarket.class)
    IPurchaseService auMarket;
    @Bean(Platform.class)
    Platform platform;

    public PurchaseService() {
    }

    /**
     * Passes the handler to the selected store's init; with an unknown store no store is touched
     * and the handler gets onFailure with the configuration error.
     */
    public void init(LoadProductsHandler handler)
    {
    	if(platform.getStore().equals("GooglePlay")) {
    		googlePlay.init(handler);
    	} else if(platform.getStore().equals("Tstore")) {
    		tStore.init(handler);
    	} else if(platform.getStore().equals("auMarket")) {
    		auMarket.init(handler);
    	} else if(platform.getStore().equals("amazon")) {
    		amazon.init(handler);
    	} else if(platform.getStore().equals("Rakuten")) {
    		rakuten.init(handler);
    	} else {
    		handler.onFailure(generatePlatFormConfigError());
    	}
    }
    
    /**
     * Same dispatch as init, calling initAll on the store, with the same onFailure path for an
     * unknown store.
     */
    public void initAll(LoadProductsHandler handler)
    {
    	if(platform.getStore().equals("GooglePlay")) {
    		googlePlay.initAll(handler);
    	} else if(platform.getStore().equals("Tstore")) {
    		tStore.initAll(handler);
    	} else if(platform.getStore().equals("auMarket")) {
    		auMarket.initAll(handler);
    	} else if(platform.getStore().equals("amazon")) {
    		amazon.initAll(handler);
    	} else if(platform.getStore().equals("Rakuten")) {
    		rakuten.initAll(handler);
    	} else {
    		handler.onFailure(generatePlatFormConfigError());
    	}
    }

    /**
     * Returns the selected store's list as-is; callers must handle null, which comes back when the
     * store name matches none of the five.
     */
    public ModelList<Product> getProductList()
    {
    	if(platform.getStore().equals("GooglePlay")) {
    		return googlePlay.getProductList();
    	} else if(platform.getStore().equals("Tstore")) {
    		return tStore.getProductList();
    	} else if(platform.getStore().equals("auMarket")) {
    		return auMarket.getProductList();
    	} else if(platform.getStore().equals("amazon")) {
    		return amazon.getProductList();
    	} else if(platform.getStore().equals("Rakuten")) {
    		return rakuten.getProductList();
    	}
    	
    	return null;
    }
    
    public ModelList<Product> getAllProductList()
    {
    	if(platform.getStore().equals("GooglePlay")) {
    		return googlePlay.getAllProductList();
    	} else if(platform.getStore().equals("Tstore")) {
    		return tStore.getAllProductList();
    	} else if(platform.getStore().equals("auMarket")) {
    		return auMarket.getAllProductList();
    	} else if(platform.getStore().equals("amazon")) {
    		return amazon.getAllProductList();
    	} else if(platform.getStore().equals("Rakuten")) {
    		return rakuten.getAllProductList();
    	}
    	return null;
    }

    /**
     * Starts a purchase of productCode through the selected store; with an unknown store nothing
     * is launched and the handler receives the configuration error.
     */
    public void create(Activity activity, final String productCode,
            final PurchaseCreateHandler handler) {
    	if(platform.getStore().equals("GooglePlay")) {
    		googlePlay.create(activity, productCode, handler);
    	} else if(platform.getStore().equals("Tstore")) {
    		tStore.create(activity, productCode, handler);
    	} else if(platform.getStore().equals("auMarket")) {
    		auMarket.create(activity, productCode, handler);
    	} else if(platform.getStore().equals("amazon")) {
    		amazon.create(activity, productCode, handler);
    	} else if(platform.getStore().equals("Rakuten")) {
    		rakuten.create(activity, productCode, handler);
    	} else {
    		handler.onFailure(generatePlatFormConfigError());
    	}
    }

    /**
     * Forwards the activity result to the selected store and returns its answer; for an unknown
     * store it returns true without looking at requestCode, resultCode or data.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
    	if(platform.getStore().equals("GooglePlay")) {
    		return googlePlay.onActivityResult(requestCode, resultCode, data);
    	} else if(platform.getStore().equals("Tstore")) {
    		return tStore.onActivityResult(requestCode, resultCode, data);
    	} else if(platform.getStore().equals("auMarket")) {
    		return auMarket.onActivityResult(requestCode, resultCode, data);
    	} else if(platform.getStore().equals("amazon")) {
    		return amazon.onActivityResult(requestCode, resultCode, data);
    	} else if(platform.getStore().equals("Rakuten")) {
    		return rakuten.onActivityResult(requestCode, resultCode, data);
    	}
    	return true;
    }
    

    /**
     * Has no fallback branch: with an unknown store the call does nothing, as in onDestroy.
     */
    public void resumePendingList() {
    	if(platform.getStore().equals("GooglePlay")) {
    		googlePlay.resumePendingList();
    	} else if(platform.getStore().equals("Tstore")) {
    		tStore.resumePendingList();
    	} else if(platform.getStore().equals("auMarket")) {
    		auMarket.resumePendingList();
    	} else if(platform.getStore().equals("amazon")) {
    		amazon.resumePendingList();
    	} else if(platform.getStore().equals("Rakuten")) {
    		rakuten.resumePendingList();
    	}
    }
	
	/**
	 * Sorts products by their type string into lists keyed "consumable", "non-consumable" and
	 * "subscription"; all three keys are always present, with empty lists where nothing matched. A
	 * product of another type, or with a null type, is left out. For example, values typed
	 * consumable, subscription and "trial" give list sizes 1, 0 and 1, and the "trial" one is
	 * dropped. The map keys of inventories are ignored.
	 */
	public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> inventories){
		ArrayList<Product> consumable = new ArrayList<Product>();
		ArrayList<Product> nonConsumable = new ArrayList<Product>();
		ArrayList<Product> subscription = new ArrayList<Product>();
		for (Product inventory : inventories.values()) {
			// The literal is on the left so a null type compares false instead of throwing.
			if ("consumable".equals(inventory.type)) {
				consumable.add(inventory);
			} else if ("non-consumable".equals(inventory.type)) {
				nonConsumable.add(inventory);
			} else if ("subscription".equals(inventory.type)) {
				subscription.add(inventory);
			}
		}
		
		HashMap<String, ArrayList<Product>> hashInventories = new HashMap<String, ArrayList<Product>>();
		hashInventories.put("consumable", consumable);
		hashInventories.put("non-consumable", nonConsumable);
		hashInventories.put("subscription", subscription);
	
		return hashInventories;
	}
	
	public void onDestroy() {
		if(platform.getStore().equals("GooglePlay")) {
    		googlePlay.onDestroy();
    	} else if(platform.getStore().equals("Tstore")) {
    		tStore.onDestroy();
    	} else if(platform.getStore().equals("auMarket")) {
    		auMarket.onDestroy();
    	} else if(platform.getStore().equals("amazon")) {
    		amazon.onDestroy();
    	} else if(platform.getStore().equals("Rakuten")) {
    		rakuten.onDestroy();
    	}
		
	}

	
    /**
     * Increments before returning, so calls give 2, 3, 4 and so on; the counter is never reset
     * while the process runs.
     */
    public static int GetRequestCode() {
    	requestCode += 1;
        return requestCode;
    }
    
    /**
     * Stores transactionId under providerId in the preferences file named storeName; commit writes
     * synchronously and its result is ignored. Because isPurchaseCompleted only checks whether the
     * key exists, a saved transaction also makes it return true for that providerId.
     */
    public static void saveTransaction(Context context, String storeName, String providerId, String transactionId)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        
        editor.putString(providerId, transactionId);
        editor.commit();
    }
    
    /**
     * Null when nothing is stored under providerId in that store's file.
     */
    public static  String getTranscationId(Context context, String storeName, String providerId)
    {
    	SharedPreferences sharedPref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        return sharedPref.getString(providerId, null);
    }
    
	/**
	 * True whenever any value exists under providerId, whether markPurchaseAsCompleted or
	 * saveTransaction put it there.
	 */
	public static boolean isPurchaseCompleted(Context context, String storeName, String providerId)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		return sharedPref.contains(providerId);
	}

	/**
	 * Writes boolean true under providerId, the same key saveTransaction uses for a string, so
	 * each write replaces the other.
	 */
	public static void markPurchaseAsCompleted(Context context, String storeName, String providerId) {
		SharedPreferences sharedPref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean(providerId, true);
		editor.commit();
	}

    
    /**
     * Keeps developerPayload as raw text keyed by skuId; getPaymentDetail later parses it as a
     * JSON object.
     */
    public static void savePaymentDetail(Context context, String storeName, String skuId, String developerPayload) {
        SharedPreferences sharedPref = context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        
        editor.putString(skuId, developerPayload);
        editor.commit();
    }
    
    /**
     * Returns the stored payload as a JSONObject, or null when nothing is stored for skuId or the
     * text does not parse as a JSON object.
     */
    public static JSONObject getPaymentDetail(Context context, String storeName, String skuId) {
    	SharedPreferences sharedPref = context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
    	String developerPayload = sharedPref.getString(skuId, null);
    	JSONObject json = null;
    	if ( developerPayload != null ) {
    		try {
    			json = new JSONObject(developerPayload);
    		} catch (JSONException e) {
    			// unparsable detail is treated as absent
    		}
    	}
    	return json;
    }
    
    public static void removePaymentDetail(Context context, String storeName, String skuId) {
        SharedPreferences sharedPref = context.getSharedPreferences(storeName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(skuId);
        editor.commit();
    }

    /**
     * Builds the error given to handlers when the store is unknown; it names the field "store" and
     * quotes its value, so a store of "Steam" gives "Steam is invalid".
     */
    private SYError generatePlatFormConfigError()
    {
    	return ApplicationError.platformConfigError("store", platform.getStore() + " is invalid");
    }
}
