package jp.cyriria.stores;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the billing of the other stores the SDK names, "amazon", "auMarket", "Rakuten" and
 * "Tstore" (their SDKs and store apps are not served here): one plain billing per store name. A
 * purchase ends unpaid, as if the buyer left the store's screen without paying, so no receipt is
 * left pending. Only test code may set paid; a purchase then ends with a receipt that carries the
 * reference it was given and stays pending until it is fulfilled. Answers come on the main looper.
 */
public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchased(Receipt receipt);

        void onUnpaid();
    }

    public interface ReceiptsListener {
        void onReceipts(List<Receipt> receipts);
    }

    /** A paid purchase: the store's order, the SKU, the buyer's reference and the receipt text. */
    public static final class Receipt {
        public final String orderId;
        public final String sku;
        public final String reference;
        public final String userId;
        public final String data;
        public final String signature;

        Receipt(String orderId, String sku, String reference, String userId, String data, String signature) {
            this.orderId = orderId;
            this.sku = sku;
            this.reference = reference;
            this.userId = userId;
            this.data = data;
            this.signature = signature;
        }
    }

    private static final Map<String, StoreBilling> BY_STORE = new HashMap<String, StoreBilling>();

    /** Set by test code only: purchases then end paid. */
    public static volatile boolean paid;

    public final String store;
    /** The store's id of the buyer on this device. */
    public final String userId = UUID.randomUUID().toString();
    private final Map<String, Receipt> pending = new LinkedHashMap<String, Receipt>();

    private StoreBilling(String store) {
        this.store = store;
    }

    public static synchronized StoreBilling of(String store) {
        if (!BY_STORE.containsKey(store)) {
            BY_STORE.put(store, new StoreBilling(store));
        }
        return BY_STORE.get(store);
    }

    /** Runs the store's purchase of sku; reference is what the buyer's app ties it to. */
    public void purchase(String sku, String reference, final PurchaseListener listener) {
        final Receipt receipt = paid ? pay(sku, reference) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (receipt == null) {
                    listener.onUnpaid();
                } else {
                    listener.onPurchased(receipt);
                }
            }
        });
    }

    /** The paid receipts not fulfilled yet, oldest first. */
    public void getPendingReceipts(final ReceiptsListener listener) {
        final List<Receipt> receipts;
        synchronized (this) {
            receipts = new ArrayList<Receipt>(pending.values());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onReceipts(receipts);
            }
        });
    }

    /** The buyer's app has delivered the order: it is no longer pending. */
    public synchronized boolean fulfill(String orderId) {
        return pending.remove(orderId) != null;
    }

    private synchronized Receipt pay(String sku, String reference) {
        try {
            String orderId = store + "-" + UUID.randomUUID().toString();
            JSONObject data = new JSONObject().put("store", store).put("orderId", orderId).put("sku", sku)
                    .put("reference", reference).put("userId", userId)
                    .put("purchaseTime", System.currentTimeMillis());
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.toString().getBytes("UTF-8"));
            Receipt receipt = new Receipt(orderId, sku, reference, userId, data.toString(),
                    Base64.encodeToString(digest, Base64.NO_WRAP));
            pending.put(orderId, receipt);
            return receipt;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
