/*
 * Reads and sets a user's age verification record at /v1/users/<guid>/ageverification: get issues
 * a GET with no parameters, and create issues a POST carrying the birth month. Each has a raw
 * overload that passes the JSON reply through unchanged. Each also has a model overload that wraps
 * the caller's handler in one that builds an AgeVerification and then calls the raw overload, so
 * both overloads of a pair hit the same path. Request failures arrive as SYError; a model that
 * fails to build arrives as an invalid-model error.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope= Scope.Singleton)
public class AgeVerificationService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

        /**
         * 	GET /v1/users/<guid>/ageverification
         *
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void get(String guid, CustomJsonHttpResponseHandler responseHandler) {
            // The guid is placed in the path as given, with no escaping; for example guid "abc"
            // gives /v1/users/abc/ageverification.
            String path = "/v1/users/" + guid + "/ageverification";
        
            client.get(null, path, null, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an AgeVerification
         *
         * 	@param responseHandler ModelHttpResponseHandler<AgeVerification>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void get(final String guid, final ModelHttpResponseHandler<AgeVerification> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    // An exception from the AgeVerification constructor or from the caller's own
                    // onSuccess lands here and becomes a single onFailure call carrying the raw
                    // reply.
                    try {
                        AgeVerification model = new AgeVerification(response);
                        responseHandler.onSuccess(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                    }
                }

                // Request failures pass the throwable and any JSON body through SYError without
                // trying to build a model.
                @Override
                public void onFailure(Throwable e, JSONObject response) {
                    responseHandler.onFailure(new SYError(e, response));
                }
            };
            get(guid, internalHandler);
        }
        

        /**
         * 	POST /v1/users/<guid>/ageverification
         * 
         * 	@param guid String
         * 	@param birthmonth String
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void create(String guid, String birthmonth, CustomJsonHttpResponseHandler responseHandler) {
            String path = "/v1/users/" + guid + "/ageverification";
            Map<String, String> parameters = new HashMap<String, String>();
            // The birth month goes out as given under the key birthmonth, with no format check
            // here; a null value is still put into the map.
            parameters.put("birthmonth", birthmonth);
            client.post(null, path, parameters, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an AgeVerification
         *
         * 	@param responseHandler ModelHttpResponseHandler<AgeVerification>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void create(final String guid, final String birthmonth, final ModelHttpResponseHandler<AgeVerification> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    // Same wrapping as for get: a constructor failure, or an exception from the
                    // caller's onSuccess, is turned into an invalid-model failure with the reply.
                    try {
                        AgeVerification model = new AgeVerification(response);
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
            // Delegates to the raw create so the path and the parameter map are built in one
            // place.
            create(guid, birthmonth, internalHandler);
        }
        
    
}
