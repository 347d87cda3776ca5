/*
 * Connects Unity to in-app purchasing through PurchaseService_. The listing methods load products
 * with init or initAll inside a queued command, then report the service's list as
 * DidGetProductList. create instead runs on the UI thread, loads products, and starts
 * PurchaseActivity with the product id. resumePendingList sends no reply.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.PurchaseService_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.unity.activities.PurchaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService extends Service {

	public static final String HANDLER = "PurchaseHandler";
	public static final String TAG = "PurchaseService";

	public static void getProductList() {
		PurchaseService.callInThread(new ServiceCommand() {

			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				final PurchaseService_ service = PurchaseService_.getInstance_(activity);

				// The map handed to onSuccess is ignored; the reply is read from
				// service.getProductList() after loading completes, which is why the service
				// reference is final.
				service.init(new IPurchaseService.LoadProductsHandler() {

					@Override
					public void onSuccess(HashMap<String, Product> allProductList) {
						didSuccess(HANDLER, "DidGetProductList", service.getProductList());
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	/**
	 * Same flow as getProductList but uses initAll and getAllProductList; both report to
	 * DidGetProductList, so Unity cannot tell from the method name which list it received.
	 */
	public static void getAllProductList() {
		PurchaseService.callInThread(new ServiceCommand() {

			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				final PurchaseService_ service = PurchaseService_.getInstance_(activity);

				service.initAll(new IPurchaseService.LoadProductsHandler() {

					@Override
					public void onSuccess(HashMap<String, Product> allProductList) {
						didSuccess(HANDLER, "DidGetProductList", service.getAllProductList());
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread because it starts an activity; PurchaseActivity is launched only after
	 * init succeeds, and a load failure is reported through didFail without starting any activity.
	 */
	public static void create(final String productId) {

		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Log.d(TAG, "Purchase " + productId);
				final PurchaseService_ service = PurchaseService_.getInstance_(activity);
				service.init(new IPurchaseService.LoadProductsHandler() {

					@Override
					public void onSuccess(HashMap<String, Product> allProductList) {
						// The purchase itself is handled by a separate activity
						Intent proxyStarter = new Intent(activity, PurchaseActivity.class);
		                proxyStarter.putExtra("productId", productId);
		                activity.startActivity(proxyStarter);
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	public static void resumePendingList() {
		PurchaseService.callInThread(new ServiceCommand() {

			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				PurchaseService_ service = PurchaseService_.getInstance_(activity);

				service.resumePendingList();
			}
		});
	}

	/**
	 * A null model sends "{}". Otherwise the operation and the data of the currency, payment and
	 * balance parts go into one object; if a put throws JSONException, the trace is printed and
	 * the fields already added are still sent.
	 */
	public static void didSuccess(String handlerName, String methodName, CurrencyInfo model) {
    	String json = "{}";
    	if (model != null) {
	    	JSONObject obj = new JSONObject();
	    	try {
	    		obj.put("operation", model.getOperation());
	    		obj.put("currency", model.getCurrency().getData());
	    		obj.put("payment", model.getPayment().getData());
	    		obj.put("balance", model.getBalance().getData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	json = obj.toString();
    	}
    	Log.d(TAG, "didSuccess " + json);
    	UnityPlayer.UnitySendMessage(handlerName, methodName, json);
    }
}
