/*
 * Reads and updates a user's terms record at /v1/users/{guid}/terms, sending app_id and platform
 * as parameters: GET for reading, PUT for updating. Each operation has a raw overload that passes
 * the JSON to a CustomJsonHttpResponseHandler. It also has a typed overload that adapts a
 * ModelHttpResponseHandler of Terms and builds a Terms model on success. Transport failures become
 * SYError in both typed overloads.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class TermsService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void get(String guid, String app_id, String platform, final CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/users/" + guid + "/terms";
		Map<String, String> parameters = new HashMap<String, String>();
		// Both keys are always put, so a null app_id or platform is stored as a null map value
		// rather than left out.
		parameters.put("app_id", app_id);
		parameters.put("platform", platform);
		client.get(null, path, parameters, null, responseHandler);
	}

	public void get(String guid, String app_id, String platform, final ModelHttpResponseHandler<Terms> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Terms model = new Terms(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					// A Terms parse failure here becomes an invalid-model error, whereas update
					// reports the same case as a plain SYError.
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		get(guid, app_id, platform, internalHandler);
	}
	
	public void update(String guid, String app_id, String platform, final CustomJsonHttpResponseHandler responseHandler) {
		String path = "/v1/users/" + guid + "/terms";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("app_id", app_id);
		parameters.put("platform", platform);
		// Same path and parameters as get, sent with the client's put call.
		client.put(null, path, parameters, null, responseHandler);
	}

	public void update(String guid, String app_id, String platform, final ModelHttpResponseHandler<Terms> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Terms model = new Terms(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(new SYError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		// Resolves to the raw overload because internalHandler is typed as
		// CustomJsonHttpResponseHandler.
		update(guid, app_id, platform, internalHandler);
	}
}
