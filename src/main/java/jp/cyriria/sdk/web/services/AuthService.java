/*
 * Builds the device authentication requests, each to a fixed path under /v1/authenticates, and
 * turns the JSON reply into a Session. Every request starts from getDefaultParams and then adds
 * its own fields; get sends a GET and the rest send a POST through the injected client. Each
 * endpoint has two overloads: the raw one takes a CustomJsonHttpResponseHandler, and the typed one
 * wraps a ModelHttpResponseHandler<Session> in an adapter and calls the raw one. The bean is a
 * singleton, so language holds whatever the latest get, create or post call passed.
 */
package jp.cyriria.sdk.web.services;

import android.os.Build;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class AuthService {

	@Bean(HttpClient.class)
	protected IHttpClient client;
	/**
	 * Shared by every caller of the singleton. get, create and post overwrite it, but
	 * closeAndCreateNewUser leaves it alone, and it stays empty until one of those three runs.
	 */
	public String language = "";

	public void get(Credential credential, String language, String store, String country, CustomJsonHttpResponseHandler responseHandler) {
		// Clears automatic reauthorization on the handler passed in, which includes the adapter
		// built by the typed overload; create and post never touch this flag.
		responseHandler.setAutomaticReauthorization(false);
		String path = "/v1/authenticates/withDevice";
		// A new map on each call, so the fields added below never carry over into another request.
		Map<String, String> params = getDefaultParams(credential);

		// Recorded before the request goes out, so it changes even when the request later fails.
		this.language = language;

		params.put("lang", language);
		params.put("store", store);
		params.put("country", country);

		client.get(null, path, params, null, responseHandler);
	}

	/**
	 * Adapts a Session callback. A reply that Session cannot parse is reported as an invalid-model
	 * error that carries the raw JSON, and request failures arrive as SYError.
	 */
	public void get(final Credential credential, String language, String store, String country, final ModelHttpResponseHandler<Session> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Session model = new Session(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		get(credential, language, store, country, internalHandler);
	}

	/**
	 * Same fields as get, but sent as a POST to the new-device path, and the handler's
	 * reauthorization setting is kept as the caller left it.
	 */
	public void create(Credential credential, String language, String store, String country, CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/authenticates/withNewDevice";
		Map<String, String> params = getDefaultParams(credential);

		this.language = language;

		params.put("lang", language);
		params.put("store", store);
		params.put("country", country);

		client.post(null, path, params, null, responseHandler);
	}

	public void create(Credential credential, String language, String store, String country, final ModelHttpResponseHandler<Session> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Session model = new Session(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		create(credential, language, store, country, internalHandler);
	}

	/**
	 * Adds the code and password to the default device fields; both are put into the map as given,
	 * null included.
	 */
	public void post(final Credential credential, String code, String password, String language, String store, String country, CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/authenticates/withCode";
		Map<String, String> params = getDefaultParams(credential);
		params.put("code", code);
		params.put("password", password);

		this.language = language;

		params.put("lang", language);
		params.put("store", store);
		params.put("country", country);

		client.post(null, path, params, null, responseHandler);
	}

	public void post(final Credential credential, String code, String password, String language, String store, String country, final ModelHttpResponseHandler<Session> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Session model = new Session(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		post(credential, code, password, language, store, country, internalHandler);
	}

	/**
	 * Posts to the reset path with the default device fields plus reset_token. It takes no
	 * language, store or country.
	 */
	public void closeAndCreateNewUser(Credential credential, String accessToken, CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/authenticates/resetGuid";
		Map<String, String> params = getDefaultParams(credential);

        // Overwrites the uiid set by getDefaultParams because both use the same key. With uiid "A"
        // and additionalUiid "B" the request sends uiid "B"; with no additional value it sends
        // "A".
        if(credential.additionalUiid != null) {
            params.put("uiid", credential.additionalUiid);
        }
		params.put("reset_token", accessToken);

		client.post(null, path, params, null, responseHandler);
	}

	public void closeAndCreateNewUser(Credential credential, String accessToken, final ModelHttpResponseHandler<Session> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Session model = new Session(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		closeAndCreateNewUser(credential, accessToken, internalHandler);
	}

	/**
	 * Collects the fields every auth request shares: the credential's uiid, the device model and
	 * OS release from android.os.Build, and the SIM-based udid when one exists. It reads
	 * credential.uiid directly, so a null credential throws before any request is made.
	 */
	private Map<String, String> getDefaultParams(Credential credential) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uiid", credential.uiid);
		if(credential.simSerialNumber != null) {
			// Trimmed so surrounding whitespace is not sent. udid and udid_type are added together
			// or not at all.
			params.put("udid", credential.simSerialNumber.trim());
			params.put("udid_type", "udid-sim_serial_number");
		}
		params.put("device_model", Build.MODEL);
		params.put("device_version", Build.VERSION.RELEASE);
		return params;
	}
}
