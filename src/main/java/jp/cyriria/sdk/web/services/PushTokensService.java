/*
 * Registers a device push token for a user by POSTing to /v1/users/{guid}/pushtokens with the
 * token and the credential's uiid. The typed create wraps a ModelHttpResponseHandler<PushToken>
 * and calls the raw create, which builds the form and decides whether to name a push protocol.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.services.PushService;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class PushTokensService {

    /**
     * Sent as the protocol field when PushService reports that ADM is available.
     */
    public static final String PUSH_PROTOCOL_ADM = "ADM";

    @Bean(HttpClient.class)
    protected IHttpClient client;

	public void create(String guid, Credential credential, String token, final ModelHttpResponseHandler<PushToken> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    PushToken model = new PushToken(response);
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

		// Overload choice follows the handler's static type, so this call reaches the raw create
		// below and does not recurse.
		create(guid, credential, token, internalHandler);
	}

    public void create(String guid, Credential credential, String token, CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/pushtokens";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // credential is dereferenced here, so a null credential throws before the request is sent.
        params.put("uiid", credential.uiid);
        // Added only when PushService.isADMAvailable() returns true; otherwise the request leaves
        // the protocol field out entirely.
        if(PushService.isADMAvailable())
            params.put("protocol", PUSH_PROTOCOL_ADM);
        client.post(null, path, params, null, responseHandler);
    }

}
