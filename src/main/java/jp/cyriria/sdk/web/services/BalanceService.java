/*
 * Fetches a user's wallet balance with a GET to /v1/users/{guid}/wallet. The raw overload hands
 * the JSON to a CustomJsonHttpResponseHandler, and the typed overload parses it into a Balance.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class BalanceService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void get(String guid, CustomJsonHttpResponseHandler responseHandler) {
		// The guid is joined into the path as plain text; under Java string concatenation a null
		// guid becomes the text "null".
		String path = "/v1/users/" + guid + "/wallet";
		client.get(null, path, null, null, responseHandler);
	}

	public void get(String guid, final ModelHttpResponseHandler<Balance> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Balance model = new Balance(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that Balance cannot parse reaches the caller as an invalid-model
					// error with the raw JSON, instead of being thrown.
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				responseHandler.onFailure(new SYError(error, errorResponse));
			}
		};

		get(guid, internalHandler);
	}
}
