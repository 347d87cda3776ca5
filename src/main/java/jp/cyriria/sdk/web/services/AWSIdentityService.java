/*
 * Requests an identity token with a body-less POST to /v1/users/identitytoken. The raw overload
 * hands the JSON reply to the caller's handler as is. The model overload builds an internal
 * handler that turns the reply into an AWSIdentity, or into an error, then issues the request
 * through the raw overload, so the path is written in one place.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.AWSIdentity;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope= Scope.Singleton)
public class AWSIdentityService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

        /**
         * 	POST /v1/users/identitytoken
         *
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void create(CustomJsonHttpResponseHandler responseHandler) {
            String path = "/v1/users/identitytoken";
        
            // In the other services' calls the third argument is the parameter map; null here
            // means this POST sends no parameters.
            client.post(null, path, null, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an AWSIdentity
         *
         * 	@param responseHandler ModelHttpResponseHandler<AWSIdentity>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void create(final ModelHttpResponseHandler<AWSIdentity> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    // The caller's onSuccess runs inside this try, so an exception it throws is
                    // also reported back to it through onFailure as an invalid-model error.
                    try {
                        AWSIdentity model = new AWSIdentity(response);
                        responseHandler.onSuccess(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject response) {
                    responseHandler.onFailure(new SYError(e, response));
                }
            };
            create(internalHandler);
        }
        
    
}
