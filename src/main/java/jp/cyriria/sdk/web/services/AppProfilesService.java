/*
 * Reads and updates per-application user profiles under /v1/apps/<app_id>/profiles. get fetches
 * one profile by guid, and getList fetches several in one GET by joining their guids into a
 * comma-separated guids parameter. update sends a PUT with only the fields the caller supplied.
 * Every operation has a raw overload that passes the JSON reply through, and a typed overload that
 * wraps the caller's handler, builds an AppProfile or a ModelList of AppProfile from the reply,
 * then delegates to the raw overload. Request errors reach the caller as SYError; replies that
 * fail to become models arrive as an invalid-model error.
 */
package jp.cyriria.sdk.web.services;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope= Scope.Singleton)
public class AppProfilesService {

	@Bean(HttpClient.class)
	protected IHttpClient client;

        /**
         * 	GET /v1/apps/<app_id>/profiles/<guid>
         *
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void get(String guid, String appId, CustomJsonHttpResponseHandler responseHandler) {
            // The method takes guid before appId, but the path puts appId first; for example guid
            // "u1" and appId "a9" give /v1/apps/a9/profiles/u1.
            String path = "/v1/apps/" + appId + "/profiles/" + guid;
        
            client.get(null, path, null, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an AppProfile
         *
         * 	@param responseHandler ModelHttpResponseHandler<AppProfile>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void get(final String guid, final String appId, final ModelHttpResponseHandler<AppProfile> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    // A failure to build the model, or an exception from the caller's onSuccess,
                    // is turned into one onFailure call with the raw reply.
                    try {
                        AppProfile model = new AppProfile(response);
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
            get(guid, appId, internalHandler);
        }
        

        /**
         * 	GET /v1/apps/<app_id>/profiles
         * 
         * 	@param guids String[]
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void getList(String[] guids, String appId, CustomJsonHttpResponseHandler responseHandler) {
            String path = "/v1/apps/" + appId + "/profiles";
            Map<String, String> parameters = new HashMap<String, String>();
            String uids_str = "";
            // guids must not be null, since its length is read directly. Each guid is followed by
            // a comma, so {"u1","u2"} builds "u1,u2," before the trim.
            for(int i =0; i< guids.length; i++){
                uids_str += guids[i] + ",";
            }
            // drop the trailing comma
            if(uids_str.length() > 0) {
                uids_str = uids_str.substring(0,uids_str.length()-1);
            }
            // An empty guids array skips the trim, because the length check keeps substring away
            // from a negative end, and sends guids as an empty string.
            parameters.put("guids", uids_str);
        
            client.get(null, path, parameters, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into a list of AppProfile
         *
         * 	@param responseHandler ListHttpResponseHandler<AppProfile>
         *  	@see ListHttpResponseHandler
     	 */
     	public void getList(String[] guids, String appId, final ListHttpResponseHandler<AppProfile> responseHandler) {
            // Unlike the other typed overloads, this one takes a ListHttpResponseHandler, so
            // onSuccess receives a whole ModelList.
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The whole reply object goes to ModelList with AppProfile as the element
                        // class, and the resulting list is handed to onSuccess in one call.
                        ModelList<AppProfile> list = new ModelList<AppProfile>(AppProfile.class, response);
                        responseHandler.onSuccess(list);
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
            getList(guids, appId, internalHandler);
        }
        

        /**
         * 	PUT /v1/apps/<app_id>/profiles/<guid>
         * 
         * 	@param guid String
         * 	@param level String
         * 	@param nickname String
         * 	@param url String
         * 	@param avatarUrl String
         * 	@param birthday String
         * 	@param params List<Param>
         * 	@param responseHandler CustomJsonHttpResponseHandler
         * 	@see CustomJsonHttpResponseHandler
         */
        public void update(String guid, String appId, String level, String nickname, String url, String avatarUrl, String birthday, List<Param> params, CustomJsonHttpResponseHandler responseHandler) {
            String path = "/v1/apps/" + appId + "/profiles/" + guid;
            Map<String, String> parameters = new HashMap<String, String>();
            // Each field is sent only when it is non-null, so a null leaves that field out of the
            // PUT entirely while an empty string is still sent; avatarUrl goes out under the key
            // avatar_url.
            if(level !=null) parameters.put("level", level);
            if(nickname !=null) parameters.put("nickname", nickname);
            if(url !=null) parameters.put("url", url);
            if(avatarUrl !=null) parameters.put("avatar_url", avatarUrl);
            if(birthday !=null) parameters.put("birthday", birthday);
            if(params !=null) {
                // params is serialized with Gson into one JSON array string under the key params,
                // so the server receives the whole list as a single form value; an empty list
                // still sends "[]".
                Gson gson = new Gson();
                String json = gson.toJson(params);
                parameters.put("params", json);
            }
            // If every optional field is null, the map is empty and the PUT is still sent to the
            // profile path.
            client.put(null, path, parameters, null, responseHandler);
        }
        

        /**
         * Same request, with the response parsed into an AppProfile
         *
         * 	@param responseHandler ModelHttpResponseHandler<AppProfile>
         *  	@see ModelHttpResponseHandler
     	 */
     	public void update(final String guid, final String appId, final String level, final String nickname, final String url, final String avatarUrl, final String birthday, final List<Param> params, final ModelHttpResponseHandler<AppProfile> responseHandler) {
            CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
				
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        AppProfile model = new AppProfile(response);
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
            // Delegates with the same arguments so the raw update alone builds the path and
            // parameter map.
            update(guid, appId, level, nickname, url, avatarUrl, birthday, params, internalHandler);
        }
        
    
}
