/*
 * Binds to the store's billing service and runs every billing call through it. startSetup sets
 * mService only once the connection arrives, and all later calls pass checkSetupDone first, so a
 * call made before that, after dispose or after a disconnect ends as a remote-exception result
 * instead of a crash. A purchase runs in two halves: launchPurchaseFlow stores the request code
 * and listener, and handleActivityResult matches the returned result against them and clears them.
 * Inventory queries and consumes work on a new thread and post their listener call back through a
 * Handler made on the calling thread.
 */
package jp.cyriria.sdk.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (version 3) for one app: binds to the store app's billing service,
 * queries owned purchases and SKU details, runs the purchase flow (the store's buy screen, started
 * for a result that handleActivityResult reads) and consumes purchases. The async calls answer on
 * the thread that made them, which needs a Looper. It keeps the app's public key as given.
 */
public class IabHelper {
	/**
	 * Google Play's own codes; 0 is the only success, and IabResult.isSuccess compares against it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Codes the helper makes itself, kept below -1000 so they stay apart from the store's positive
	 * codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * The item type sent with every service call here, so subscriptions are never queried or
	 * bought.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private static final String TAG = "IabHelper";
	/**
	 * Sent with every call; setup asks isBillingSupported whether the service handles this version
	 * for in-app items.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Kept as the application context, so the helper holds no activity once a flow ends.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener describe the one purchase flow in progress; a second
	 * launch before the first returns replaces both.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the store app's billing service and checks that it bills in-app items. Without the
	 * service on the device, the listener gets a billing-unavailable failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Kept in mServiceConn so that dispose can unbind it.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// mService is set only here; until this callback runs, checkSetupDone rejects
				// every call.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A failing check reaches the listener as a result, not as a thrown exception,
					// though mService stays set.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service process went away; later calls fail in checkSetupDone until the
				// system reconnects.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package restricts the bind to the Play store app's own service.
		serviceIntent.setPackage("com.android.vending");
		// No matching service and a refused bind both give code 3, and then the listener is called
		// before startSetup returns.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds from the service; the helper is not used after this.
	 */
	public void dispose() {
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With no listener, a late buy-screen result makes handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Asks the service for a buy screen for the SKU, carrying extraData as the developer payload,
	 * and starts it from act for requestCode. The listener hears the end through
	 * handleActivityResult, or at once when the screen cannot be had.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// Before setup this throws RemoteException, which the catch below turns into an
			// immediate IABHELPER_REMOTE_EXCEPTION result.
			checkSetupDone();
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without a code counts as OK, through getResponseCode.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts so its result can be matched to this flow and this
			// listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			// Cleared so that no later result with this request code reaches the listener a second
			// time.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the buy screen's result. Returns false for a result that is not the purchase flow's
	 * (another request code, or no flow running).
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so each flow reports once and a listener may start a
		// new flow from its callback.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// The code comes from the extras; missing extras give null, which reads as OK.
		int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("Purchase result " + resultCode + ", response " + responseCode);

		// Both must be OK for a purchase; RESULT_OK with response 7 falls to the next branch and
		// reports 7.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				// The signature is passed on as given; it is not checked here.
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A canceled screen reports IABHELPER_USER_CANCELLED whatever code the store put in
			// the data.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * On a new thread: the owned purchases, then (with querySkuDetails) the details of the owned
	 * SKUs and of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Bound to the calling thread's Looper, so new Handler() throws on a thread that has none.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					checkSetupDone();
					int response = queryPurchases(inv);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						// With querySkuDetails false the result is OK and the inventory holds only
						// purchases.
						response = querySkuDetails ? querySkuDetails(inv, moreSkus) : BILLING_RESPONSE_RESULT_OK;
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Inventory refresh successful." : "Error refreshing inventory (querying prices of items).");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						// On any failure the listener gets a null inventory, even when some
						// purchases had been read.
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		// Wrapped as a one-element list; the single listener later gets element 0 of purchases and
		// results.
		consumeAsyncInternal(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	/**
	 * On a new thread, consumes each purchase in turn; the results line up with the purchases.
	 */
	void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					// Consumes run one after another and a failure does not stop the rest, so
					// results.get(i) belongs to purchases.get(i).
					results.add(consume(purchase));
				}
				handler.post(new Runnable() {
					public void run() {
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	IabResult consume(Purchase purchase) {
		try {
			checkSetupDone();
			logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
			// The token is the one Purchase read from "token" or, without it, "purchaseToken".
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/**
	 * The owned in-app purchases, page by page as the service hands them out.
	 */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			// A null token asks for the first page; later passes send the token the previous page
			// returned.
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// A page without both lists ends the query as IABHELPER_BAD_RESPONSE; purchases added
			// from earlier pages stay in inv, but the caller then drops inv.
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// Data and signature are paired by index; a JSONException while parsing propagates
				// to queryInventoryAsync, which reports IABHELPER_BAD_RESPONSE.
				inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned SKUs come first, then moreSkus not yet present: owned [a] with moreSkus [a, b]
		// gives [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask for, no service call is made and the result is OK with no details.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		// Without the list the service's own code is returned, or IABHELPER_BAD_RESPONSE when that
		// code says OK.
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCode(skuDetails.get(RESPONSE_CODE));
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * A missing code means OK, as the service leaves it out at times; it comes as an Integer or a
	 * Long.
	 */
	static int getResponseCode(Object o) {
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Number) {
			// Integer and Long are both Numbers, so a Long 7 gives 7.
			return ((Number) o).intValue();
		}
		// Any other type, such as a String, counts as a bad response.
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * A helper that is not bound (setup not finished, or disposed) reaches no service.
	 */
	void checkSetupDone() throws RemoteException {
		// Covers setup not yet connected, dispose and a service disconnect alike.
		if (mService == null) {
			throw new RemoteException("IAB helper is not set up.");
		}
	}

	void logDebug(String msg) {
		// Off until enableDebugLogging(true) is called.
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
