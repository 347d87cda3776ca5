package jp.cyriria.host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API stand-in's purchase endpoints (part of the stand-in for the platform's API server):
 * product lists from the Catalogue, a deposit opened before a store purchase, and the receipt
 * deposit that closes it once and adds the product's amount to the user's paid currency.
 */
class PurchaseRoutes {
    private final Map<String, Map<String, String>> deposits = new HashMap<String, Map<String, String>>();
    private final Set<String> usedOrders = new HashSet<String>();

    PurchaseRoutes(ApiServer api) {
        api.route("GET", "/v1/products", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return products(false);
            }
        });
        api.route("GET", "/v1/allproducts", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return products(true);
            }
        });
        api.route("POST", "/v1/users/{guid}/payment/deposit/start", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String guid = owner(r);
                Catalogue.Item item = Catalogue.get(r.param("product_id"));
                if (item == null || !item.onSale) {
                    throw new ApiServer.ApiException(404, 10100, "no such product on sale: " + r.param("product_id"));
                }
                String depositId = UUID.randomUUID().toString();
                Map<String, String> deposit = new HashMap<String, String>();
                deposit.put("guid", guid);
                deposit.put("product_id", item.id);
                deposits.put(depositId, deposit);
                return new JSONObject().put("deposit_id", depositId).put("product_id", item.id);
            }
        });
        api.route("POST", "/v1/users/{guid}/payment/deposit/receipt", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String guid = owner(r);
                r.param("receipt");
                String orderId = r.param("order_id");
                if (usedOrders.contains(orderId)) {
                    throw new ApiServer.ApiException(400, 10405, "the receipt of order " + orderId + " is already deposited");
                }
                Map<String, String> deposit = deposits.get(r.param("deposit_id"));
                if (deposit == null || !guid.equals(deposit.get("guid")) || deposit.containsKey("order_id")) {
                    throw new ApiServer.ApiException(404, 10100, "no open deposit " + r.param("deposit_id"));
                }
                if (!deposit.get("product_id").equals(r.param("product_id"))) {
                    throw new ApiServer.ApiException(400, 10001, "invalid parameters: product_id");
                }
                int amount = Catalogue.get(deposit.get("product_id")).amount;
                deposit.put("order_id", orderId);
                usedOrders.add(orderId);
                int free = count(r.user.get("free"));
                int paid = count(r.user.get("paid")) + amount;
                r.user.put("paid", paid);

                JSONObject payment = new JSONObject().put("order_id", orderId)
                        .put("product_id", deposit.get("product_id")).put("amount", amount);
                return new JSONObject().put("operation", "deposit")
                        .put("currency", new JSONObject().put("free", 0).put("paid", amount))
                        .put("payment", payment)
                        .put("balance", new JSONObject().put("free", free).put("paid", paid).put("total", free + paid));
            }
        });
    }

    private static JSONObject products(boolean all) throws Exception {
        JSONArray list = new JSONArray();
        for (Catalogue.Item item : Catalogue.ITEMS) {
            if (all || item.onSale) {
                list.put(new JSONObject().put("product_id", item.id).put("type", item.type)
                        .put("amount", item.amount).put("price", item.price));
            }
        }
        return new JSONObject().put("total_count", list.length()).put("list", list);
    }

    /** The path's guid, which must be the session's user. */
    private static String owner(ApiServer.Request r) throws ApiServer.ApiException {
        String guid = r.path.group(1);
        if (!guid.equals(r.user.get("guid"))) {
            throw new ApiServer.ApiException(403, 10103, "not the session's user: " + guid);
        }
        return guid;
    }

    private static int count(Object value) {
        return value == null ? 0 : (Integer) value;
    }
}
