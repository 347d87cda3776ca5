package jp.cyriria.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.cyriria.host.ApiServer.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API stand-in's SNS and wallet endpoints (part of the platform's API server). A user's
 * connected providers are the "externals" the connect page recorded; posts go out only to a
 * connected provider and are kept in the user's "posts". The wallet is the user's "free" and
 * "paid" currency; a withdrawal takes free currency first, then paid.
 */
class SnsWalletRoutes {

    /** The free currency items the server gives, with their amounts. */
    static final Map<String, Integer> FREE_ITEMS = new HashMap<String, Integer>();

    static {
        FREE_ITEMS.put("login_bonus", 10);
        FREE_ITEMS.put("daily_bonus", 30);
        FREE_ITEMS.put("event_reward", 100);
    }

    SnsWalletRoutes(ApiServer api) {
        api.route("GET", "/v1/users/{guid}/externals", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject external : new TreeMap<String, JSONObject>(PageRoutes.externals(owner(r))).values()) {
                    list.put(external);
                }
                return new JSONObject().put("total_count", list.length()).put("list", list);
            }
        });
        api.route("GET", "/v1/users/{guid}/externals/{provider}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return connected(owner(r), r.path.group(2), 404, 10100);
            }
        });
        api.route("DELETE", "/v1/users/{guid}/externals/{provider}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = owner(r);
                connected(user, r.path.group(2), 404, 10100);
                PageRoutes.externals(user).remove(r.path.group(2));
                return new JSONObject().put("result", true);
            }
        });
        api.route("POST", "/v1/users/{guid}/externals/{provider}/postMessage", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return post(owner(r), r.path.group(2), r, "message", "message");
            }
        });
        api.route("POST", "/v1/users/{guid}/externals/facebook/feed", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return post(owner(r), "facebook", r, r.params.containsKey("link") ? "link" : "message", "message",
                        "link", "picture", "name", "caption", "description", "actions", "place", "tags", "privacy",
                        "objectAttachment");
            }
        });
        api.route("POST", "/v1/users/{guid}/externals/twitter/tweet", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return post(owner(r), "twitter", r, "status", "status", "inReplyId", "possiblySensitive", "lat",
                        "lng", "placeId", "displayCoordinates", "trimUser", "mediaIds");
            }
        });

        api.route("GET", "/v1/users/{guid}/wallet", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return balance(owner(r));
            }
        });
        api.route("POST", "/v1/users/{guid}/payment/deposit/free", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = owner(r);
                Integer amount = FREE_ITEMS.get(r.param("item_id"));
                if (amount == null) {
                    throw new ApiException(404, 10100, "no such item: " + r.param("item_id"));
                }
                user.put("free", amount(user, "free") + amount);
                return currencyInfo(user, "deposit_free", amount, 0, JSONObject.NULL, JSONObject.NULL, 0);
            }
        });
        api.route("POST", "/v1/users/{guid}/payment/withdrawal/currency", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = owner(r);
                int amount;
                try {
                    amount = Integer.parseInt(r.param("amount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    throw new ApiException(400, 10001, "invalid parameters: amount");
                }
                int free = amount(user, "free");
                int paid = amount(user, "paid");
                if (amount > free + paid) {
                    throw new ApiException(400, 10300, "not enough currency: " + (free + paid));
                }
                int fromFree = Math.min(free, amount);
                user.put("free", free - fromFree);
                user.put("paid", paid - (amount - fromFree));
                return currencyInfo(user, "withdrawal_currency", fromFree, amount - fromFree,
                        r.param("order_id"), r.param("product_name"), amount);
            }
        });
    }

    /** The user of the path, who must be the session's user. */
    private static Map<String, Object> owner(ApiServer.Request r) throws ApiException {
        if (!r.path.group(1).equals(r.user.get("guid"))) {
            throw new ApiException(403, 10103, "not this session's user: " + r.path.group(1));
        }
        return r.user;
    }

    private static JSONObject connected(Map<String, Object> user, String provider, int status, int code)
            throws ApiException {
        JSONObject external = PageRoutes.externals(user).get(provider);
        if (external == null) {
            throw new ApiException(status, code, "not connected to " + provider);
        }
        return external;
    }

    /** A post to a connected provider, with the fields given; required must be there. */
    @SuppressWarnings("unchecked")
    private static JSONObject post(Map<String, Object> user, String provider, ApiServer.Request r,
            String required, String... fields) throws Exception {
        connected(user, provider, 400, 10005);
        r.param(required);
        JSONObject post = new JSONObject().put("provider", provider);
        for (String field : fields) {
            String value = r.params.get(field);
            if (value != null && value.length() > 0) {
                post.put(field, value);
            }
        }
        if (!user.containsKey("posts")) {
            user.put("posts", new ArrayList<JSONObject>());
        }
        List<JSONObject> posts = (List<JSONObject>) user.get("posts");
        posts.add(post);
        return new JSONObject().put("status", "success").put("id", provider + "-" + posts.size());
    }

    private static int amount(Map<String, Object> user, String key) {
        return user.containsKey(key) ? (Integer) user.get(key) : 0;
    }

    private static JSONObject balance(Map<String, Object> user) throws Exception {
        int free = amount(user, "free");
        int paid = amount(user, "paid");
        return new JSONObject().put("free", free).put("paid", paid).put("total", free + paid);
    }

    private static JSONObject currencyInfo(Map<String, Object> user, String operation, int free, int paid,
            Object orderId, Object productId, int amount) throws Exception {
        return new JSONObject().put("operation", operation)
                .put("currency", new JSONObject().put("free", free).put("paid", paid))
                .put("payment", new JSONObject().put("order_id", orderId).put("product_id", productId)
                        .put("amount", amount))
                .put("balance", balance(user));
    }
}
