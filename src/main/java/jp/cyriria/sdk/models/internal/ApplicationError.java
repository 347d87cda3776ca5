/*
 * Factory for SDK-side errors: each static method pairs a fixed numeric code with its message and
 * a JSONObject payload, then returns a new SYError. Codes in the 20000s cover bad parameters,
 * unparsable responses and cancellation. The 21000s cover platform configuration, inventory and
 * purchasing, and 22000 covers push. Payloads come from generatePayload, or are built by hand
 * where a reason or exception is recorded alongside the raw response. METHOD_NOT_FOUND,
 * NETWORK_ERROR and the 10000s constants are public so callers can compare codes; none of them has
 * a factory here.
 */
package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.utilities.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationError {

    public final static int METHOD_NOT_FOUND = 20001;
    private final static int SERVICE_NOT_FOUND = 20000;
    private final static String SERVICE_NOT_FOUND_MSG = "";

    private final static int INVALID_PARAMETER = 20002;
    private final static String INVALID_PARAMETER_MSG = "parameters are Invalid.";

    private final static int INVALID_MODEL = 20003;
    private final static String INVALID_MODEL_MSG = "an error was occured during Parsing json response to target model object";

    private final static int CANCELED_ERROR = 20004;
    private final static String CANCELED_ERROR_MSG = "the action was Canceld by you.";

    public final static int NETWORK_ERROR = 20005;

    private  final static int PLATFORM_CONFIG_ERROR = 21002;
    private final static String PLATFORM_CONFIG_ERROR_MSG = "The \"platform\" ConfigValue is Invalid";

    private final static int PURCHASE_SETUP_ERROR = 21201;
    private final static String PURCHASE_SETUP_ERROR_MSG = "an error was occured when Setting up Purchase service";

    private final static int QUERY_INVENTORY_ERROR = 21202;
    private final static String QUERY_INVENTORY_ERROR_MSG = "an error was occured when Querying Inventory.";

    private final static int PURCHASE_FLOW_ERROR = 21203;
    private final static String PURCHASE_FLOW_ERROR_MSG = "an error was occured during Purchasing process.";

    private final static int INVALID_PRODUCT = 21001;
    private final static String INVALID_PRODUCT_MSG = "products are Invalid.";

    private final static int NOT_LOADED_YET = 21000;
    private final static String NOT_LOADED_YET_MSG = "inventory was not Loaded.";

    private final static int PUSH_ONRECEIVE_ERROR = 22000;
    private final static String PUSH_ONRECEIVE_ERROR_MSG = "an PUSH Service error is received.";

    public static final int NOT_FOUND = 10100;
    public static final int NOT_AUTHORIZED = 10103;
    public static final int NOT_AGE_VERIFIED = 10104;
    public static final int INVALID_SNS_ACCESS_TOKEN = 10005;
    public static final int CANNOT_APPLICABLE_STORE_TRANSACTION = 10405;

    public static SYError invalidParametersError(JSONObject payload) {
        return new SYError(INVALID_PARAMETER, INVALID_PARAMETER_MSG, payload);
    }

    /**
     * The payload stores the exception, rendered as text by Tools.storeExceptionToString, under
     * "exception" and the unparsed response under "response". If a put throws, the stack trace is
     * printed and the error is still returned with whatever was stored.
     */
    public static SYError invalidModelError(Exception e, JSONObject payload) {
        JSONObject p = new JSONObject();
        try {
            p.put("exception", Tools.storeExceptionToString(e));
            p.put("response", payload);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return new SYError(INVALID_MODEL, INVALID_MODEL_MSG, p);
    }

    /**
     * Uses the same code and message as invalidModelError, but records the JSON array that came
     * back, with a fixed reason in place of an exception.
     */
    public static SYError shouldBeAnObjectError(JSONArray payload) {
        JSONObject p = new JSONObject();
        try {
            p.put("reason", "this response should be an object.");
            p.put("response", payload);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return new SYError(INVALID_MODEL, INVALID_MODEL_MSG, p);
    }

    /**
     * A new empty payload is created on each call, so no two errors share one.
     */
    public static SYError canceledError() {
        return new SYError(CANCELED_ERROR, CANCELED_ERROR_MSG, new JSONObject());
    }

    public static SYError platformConfigError(String platformConfig, String utilityVersion) {
        return new SYError(PLATFORM_CONFIG_ERROR, PLATFORM_CONFIG_ERROR_MSG, generatePayload(platformConfig, utilityVersion));
    }

    /**
     * The result text goes under key "detail": purchaseSetUpError("timeout") gives the payload
     * {"detail":"timeout"}.
     */
    public static SYError purchaseSetUpError(String result) {
        return new SYError(PURCHASE_SETUP_ERROR, PURCHASE_SETUP_ERROR_MSG, generatePayload(result));
    }

    public static SYError queryInventoryError(String result) {
        return new SYError(QUERY_INVENTORY_ERROR, QUERY_INVENTORY_ERROR_MSG, generatePayload(result));
    }

    public static SYError purchaseFlowError(String result) {
        return new SYError(PURCHASE_FLOW_ERROR, PURCHASE_FLOW_ERROR_MSG, generatePayload(result));
    }

    /**
     * Unlike the other single-value factories, the product id goes under key "productId" rather
     * than "detail".
     */
    public static SYError invaildProductError(String productId) {
        return new SYError(INVALID_PRODUCT, INVALID_PRODUCT_MSG, generatePayload("productId", productId));
    }

    public static SYError notLoadedYetError() {
        return new SYError(NOT_LOADED_YET, NOT_LOADED_YET_MSG, new JSONObject());
    }

    public static SYError pushOnReceiveError(String pushMessage) {
        return new SYError(PUSH_ONRECEIVE_ERROR, PUSH_ONRECEIVE_ERROR_MSG, generatePayload(pushMessage));
    }

    /**
     * Shorthand for the two-argument overload with key "detail". It is shared by
     * purchaseSetUpError, queryInventoryError, purchaseFlowError and pushOnReceiveError.
     */
    public static JSONObject generatePayload(String message) {
        return ApplicationError.generatePayload("detail", message);
    }
    /**
     * org.json removes a key whose value is null, so a null message yields an empty payload {}. A
     * failed put is only printed, and the payload is returned as it stands.
     */
    public static JSONObject generatePayload(String key, String message) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(key, message);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return payload;
    }

}
