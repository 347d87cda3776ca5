package jp.cyriria.sdk.models;

import jp.cyriria.sdk.models.internal.ApplicationError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reported to callers: a numeric code, a message and a payload object. Errors from the
 * server come with the response body, shaped {"error":{"code":N,"message":"...","payload":{...}}},
 * where "payload" is optional.
 */
public class SYError {

	protected int code;
	protected String message;
	protected JSONObject payload;
	protected Throwable error;
	protected JSONObject jsonObject;

	/**
	 * An error found on the device. payload may be null; getError and the stored body stay null.
	 */
	public SYError(int code, String message, JSONObject payload) {
		this.code = code;
		this.message = message;
		this.payload = payload;
	}

	/**
	 * A failed request: e is what the HTTP client reported and errorBody the parsed response body,
	 * either of which may be null. Code and message come from body.error when it has them;
	 * otherwise the code is ApplicationError.NETWORK_ERROR and the message the throwable's. The
	 * payload is body.error.payload when that is an object, an empty object for any other error
	 * body, and {"response": body} for a body without an "error" object (such as a success
	 * response that failed to parse), or {} without a body. It is never null.
	 */
	public SYError(Throwable e, JSONObject errorBody) {
		this.error = e;
		this.jsonObject = errorBody;

		this.code = ApplicationError.NETWORK_ERROR;
		this.message = messageOf(e);
		this.payload = new JSONObject();

		JSONObject errorObject = errorBody != null ? errorBody.optJSONObject("error") : null;
		if (errorObject != null) {
			if (errorObject.has("code")) {
				try {
					// getInt also takes a numeric string such as "10100"
					this.code = errorObject.getInt("code");
				} catch (JSONException ignored) {
					// a code that is not a number keeps NETWORK_ERROR
				}
			}
			if (errorObject.has("message") && !errorObject.isNull("message")) {
				this.message = errorObject.optString("message");
			}
			JSONObject serverPayload = errorObject.optJSONObject("payload");
			if (serverPayload != null) {
				this.payload = serverPayload;
			}
		} else if (errorBody != null) {
			try {
				this.payload.put("response", errorBody);
			} catch (JSONException ignored) {
				// put only fails for a null key
			}
		}
	}

	private static String messageOf(Throwable e) {
		if (e == null) {
			return "unknown error";
		}
		// some exceptions carry no message; their class name still says what happened
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public JSONObject getPayload() {
		return this.payload;
	}

	/**
	 * The throwable the error was built from, or null for an error built from a code.
	 */
	public Throwable getError() {
		return this.error;
	}

	/**
	 * The response body the error was built from. When there was none, a body of the server's
	 * shape is built from this error's code, message and payload, so that new SYError(getError(),
	 * getJsonObject()) gives back the same code, message and payload.
	 */
	public JSONObject getJsonObject() {
		if (this.jsonObject != null) {
			return this.jsonObject;
		}
		JSONObject body = new JSONObject();
		try {
			JSONObject errorObject = new JSONObject();
			errorObject.put("code", this.code);
			errorObject.put("message", this.message);
			errorObject.put("payload", this.payload);
			body.put("error", errorObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * {"code":N,"message":"...","payload":{...}}, the JSON the Unity bridge sends on failure. As
	 * with JSONObject.put, a null message or payload leaves its key out.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("code", this.code);
			object.put("message", this.message);
			object.put("payload", this.payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
