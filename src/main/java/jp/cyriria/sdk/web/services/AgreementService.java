/*
 * Fetches an agreement of a given type with a GET to /v1/agreement/<type>. The raw get hands the
 * JSON reply to the caller unchanged. The model get wraps the caller's handler in one that builds
 * an Agreement from the reply, then calls the raw get with it, so both overloads share the same
 * path and request.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Agreement;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope= Scope.Singleton)
public class AgreementService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

        /**
         * 	GET /v1/agreement/<type>
         *
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void get(String type, CustomJsonHttpResponseHandler responseHandler) {
            // type becomes the last path segment as is; for example type "terms" gives
            // /v1/agreement/terms.
            String path = "/v1/agreement/" + type;
        
            client.get(null, path, null, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an Agreement
         *
         * 	@param responseHandler ModelHttpResponseHandler<Agreement>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void get(final String type, final ModelHttpResponseHandler<Agreement> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    // The caller's onSuccess runs inside this try, so an exception it throws
                    // reaches it again through onFailure as an invalid-model error carrying the
                    // reply.
                    try {
                        Agreement model = new Agreement(response);
                        responseHandler.onSuccess(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                    }
                }

                // Request failures skip model building and hand the throwable and any JSON body to
                // the caller as SYError.
                @Override
                public void onFailure(Throwable e, JSONObject response) {
                    responseHandler.onFailure(new SYError(e, response));
                }
            };
            get(type, internalHandler);
        }
        
    
}
