/*
 * Creates and updates a user's inherit codes under /v1/users/{guid}/inheritcodes. create POSTs to
 * the collection and update PUTs to one code's path. Each raw method builds a form map and sends
 * it through the injected client. Each typed overload wraps a
 * ModelHttpResponseHandler<InheritCode>, parses a success reply into an InheritCode and maps
 * failures to SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class InheritCodesService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void create(String guid, String password, CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/users/" + guid + "/inheritcodes";
		Map<String, String> params = new HashMap<String, String>();
		// The password is optional here. When it is null the map stays empty and the POST carries
		// no fields.
		if(password != null)
			params.put("password", password);
		client.post(null, path, params, null, responseHandler);
	}

	public void create(String guid, String password, final ModelHttpResponseHandler<InheritCode> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					InheritCode model = new InheritCode(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					// Parse problems become an invalid-model error that carries the reply, so the
					// caller's handler sees a failure instead of an exception.
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		create(guid, password, internalHandler);
	}

	public void update(String guid, String inheritcode, String password, CustomJsonHttpResponseHandler responseHandler) {
		// Both values are appended as plain path segments: guid "u1" and code "c9" give
		// /v1/users/u1/inheritcodes/c9.
		String path = "/v1/users/" + guid + "/inheritcodes/" + inheritcode;
		Map<String, String> params = new HashMap<String, String>();
		// Unlike in create, the password is always put, even when it is null.
		params.put("password", password);
		client.put(null, path, params, null, responseHandler);
	}

	public void update(String guid, String inheritcode, String password, final ModelHttpResponseHandler<InheritCode> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					InheritCode model = new InheritCode(response);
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

		update(guid, inheritcode, password, internalHandler);
	}
}
