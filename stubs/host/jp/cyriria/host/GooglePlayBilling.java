/*
 * Serves the in-app billing binder calls from a map of unconsumed purchases kept on the one
 * running instance, and ends each buy screen as soon as it is created.
 */
package jp.cyriria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Google Play's in-app billing service and its buy screen (the store app,
 * com.android.vending, is not rebuilt here). install() makes it bindable under Robolectric, as
 * the store app's service is on a device. It bills in-app items, gives the SKU details of the
 * Catalogue's products, holds the purchases not consumed yet, and its buy screen ends unpaid (the
 * buyer backs out). Only test code may set paid: the buy screen then ends with a purchase that
 * carries the developer payload it was given. The screen's result goes back to the activity that
 * started it, as the system would hand it on.
 */
public class GooglePlayBilling extends Service {
    static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PACKAGE = "com.android.vending";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static GooglePlayBilling running;

    /** Set by test code only: the buy screen then ends paid. */
    public volatile boolean paid;

    /** The purchase data (JSON text) of the purchases not consumed yet, by SKU. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private final List<Activity> activities = new ArrayList<Activity>();
    private int buys;

    /** Starts the service and lets the app bind to it and find it; returns it. */
    public static GooglePlayBilling install() {
        Application app = RuntimeEnvironment.getApplication();
        running = Robolectric.setupService(GooglePlayBilling.class);
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = GooglePlayBilling.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, info.serviceInfo.name), running.onBind(bind));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                synchronized (running) {
                    running.activities.add(a);
                }
            }

            public void onActivityDestroyed(Activity a) {
                synchronized (running) {
                    running.activities.remove(a);
                }
            }

            public void onActivityStarted(Activity a) { }

            public void onActivityResumed(Activity a) { }

            public void onActivityPaused(Activity a) { }

            public void onActivityStopped(Activity a) { }

            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The SKUs owned and not consumed. */
    public synchronized List<String> ownedSkus() {
        return new ArrayList<String>(owned.keySet());
    }

    /** A paid purchase of sku: owned until consumed; returns its purchase data. */
    public synchronized String pay(String sku, String payload) {
        try {
            String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            owned.put(sku, data);
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            // Google Play signs purchase data with RSA using the app's key pair, but this stub's
            // signature is only a Base64 SHA-256 digest of the data, so a check against the app's
            // public key fails.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token(String purchase) {
        try {
            return new JSONObject(purchase).getString("purchaseToken");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
        }

        // apiVersion and packageName are ignored here, every price comes out in yen, and a query
        // of type subs always gives an empty DETAILS_LIST.
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Catalogue.Item item = Catalogue.get(sku);
                if (item != null && "inapp".equals(type)) {
                    try {
                        details.add(new JSONObject().put("productId", item.id).put("type", type)
                                .put("price", "\u00a5" + item.price).put("price_amount_micros", item.price * 1000000L)
                                .put("price_currency_code", "JPY").put("title", item.id)
                                .put("description", item.amount + " coins").toString());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle bundle = response(OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            synchronized (GooglePlayBilling.this) {
                if (Catalogue.get(sku) == null || !"inapp".equals(type)) {
                    return response(ITEM_UNAVAILABLE);
                } else if (owned.containsKey(sku)) {
                    return response(ITEM_ALREADY_OWNED);
                }
                Intent screen = new Intent(GooglePlayBilling.this, BuyScreen.class).putExtra("sku", sku)
                        .putExtra("payload", developerPayload).putExtra("buy", ++buys)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = response(OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(GooglePlayBilling.this, buys, screen,
                        PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        }

        // continuationToken is ignored and all unconsumed purchases come back in one Bundle; a
        // type other than inapp gives empty lists, since this stub never holds subscriptions.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (GooglePlayBilling.this) {
                for (Map.Entry<String, String> purchase : owned.entrySet()) {
                    if ("inapp".equals(type)) {
                        skus.add(purchase.getKey());
                        data.add(purchase.getValue());
                        signatures.add(sign(purchase.getValue()));
                    }
                }
            }
            Bundle bundle = response(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (GooglePlayBilling.this) {
                for (Map.Entry<String, String> purchase : owned.entrySet()) {
                    if (token(purchase.getValue()).equals(purchaseToken)) {
                        owned.remove(purchase.getKey());
                        return OK;
                    }
                }
                return ITEM_NOT_OWNED;
            }
        }
    };

    /** Hands a buy screen's result to the activity that started it for a result. */
    private synchronized void deliver(int buy, final int resultCode, final Intent data) {
        for (final Activity activity : activities) {
            final ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && request.intentSender instanceof RoboIntentSender
                    && shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()
                            .getIntExtra("buy", 0) == buy) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
                    }
                });
            }
        }
    }

    /** The store's buy screen: unpaid unless test code set paid. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Unlike the store's screen, which waits for the buyer, this screen decides and
            // finishes within onCreate, paid only if the paid flag is already set when it is
            // created.
            super.onCreate(savedInstanceState);
            Intent data = new Intent();
            int resultCode = RESULT_CANCELED;
            if (running.paid) {
                String purchase = running.pay(getIntent().getStringExtra("sku"), getIntent().getStringExtra("payload"));
                data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase)
                        .putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
                resultCode = RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
            }
            setResult(resultCode, data);
            finish();
            running.deliver(getIntent().getIntExtra("buy", 0), resultCode, data);
        }
    }
}
