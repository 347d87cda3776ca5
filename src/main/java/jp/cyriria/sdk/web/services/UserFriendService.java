/*
 * Builds REST requests for a user's friendships and sends them through the shared HTTP client.
 * Each operation has two overloads. The raw one takes a CustomJsonHttpResponseHandler and only
 * builds the path and parameters. The typed one wraps the caller's handler in an anonymous
 * CustomJsonHttpResponseHandler and then delegates to the raw one. On success the wrapper turns
 * the JSON body into a UserFriend, Delete or ModelList. A conversion exception is reported as an
 * invalid-model ApplicationError, and client failures are wrapped in SYError together with the
 * response body.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope=Scope.Singleton)
public class UserFriendService
{
    /**
     * The generated subclass assigns the HttpClient_ singleton to this field while it is being
     * constructed. Every request here goes through it, so it must be set before any method runs.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public UserFriendService()
    {
    }

    public void create(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler)
    {
        // Both ids are concatenated exactly as given, so guid "u1" gives
        // "/v1/users/u1/friendships".
        String path = "/v1/users/" + guid + "/friendships";
        Map<String, String> parameters = new HashMap<String, String>();
        // On creation the friend is named in the target_guid parameter, not in the path.
        parameters.put("target_guid", friendId);

        client.post(null, path, parameters, null, responseHandler);
    }

    public void create(String guid, String friendId, final ModelHttpResponseHandler<UserFriend> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                // The try also covers the caller's onSuccess, so an exception it throws is
                // reported back to the same handler as an invalid-model error.
                try {
                    UserFriend model = new UserFriend(response);
                    responseHandler.onSuccess(model);
                } catch(Exception e) {
                    e.printStackTrace();
                    // The raw response is passed along, so the error carries the body that could
                    // not be turned into a model.
                    responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Transport or server failures skip model parsing and reach the caller with the
                // original throwable and any JSON body.
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        create(guid, friendId, internalHandler);
    }

    public void delete(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler)
    {
        // The friendship is addressed by friendId under the user's friendships, the same path that
        // get uses.
        String path = "/v1/users/" + guid + "/friendships/" + friendId;
        // An empty map is sent rather than null, because the delete request carries no parameters.
        Map<String, String> parameters = new HashMap<String, String>();

        client.delete(null, path, parameters, null, responseHandler);
    }

    public void delete(String guid, String friendId, final ModelHttpResponseHandler<Delete> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Delete model = new Delete(response);
                    responseHandler.onSuccess(model);
                } catch(Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        delete(guid, friendId, internalHandler);
    }

    public void getList(String guid, int limit, int offset, String filter, CustomJsonHttpResponseHandler responseHandler)
    {
        String path = "/v1/users/" + guid + "/friendships";
        Map<String, String> parameters = new HashMap<String, String>();
        // Numbers are sent as decimal strings, so limit 20 and offset 40 become limit=20 and
        // offset=40. The filter is put in as given, null included.
        parameters.put("offset", Integer.toString(offset));
        parameters.put("limit", Integer.toString(limit));
        parameters.put("filter", filter);

        client.get(null, path, parameters, null, responseHandler);
    }

    public void getList(String guid, int limit, int offset, String filter, final ListHttpResponseHandler<UserFriend> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try
                {
                    // ModelList receives the element class along with the whole response object.
                    ModelList<UserFriend> list = new ModelList<UserFriend>(UserFriend.class, response);
                    responseHandler.onSuccess(list);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        // Delegating keeps the path and parameter building in one place for both overloads.
        getList(guid, limit, offset, filter, internalHandler);
    }

    public void get(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler)
    {
        String path = "/v1/users/" + guid + "/friendships/" + friendId;

        // No parameters are sent, because the friendship is identified entirely by the path.
        client.get(null, path, null, null, responseHandler);
    }

    public void get(String guid, String friendId, final ModelHttpResponseHandler<UserFriend> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    UserFriend model = new UserFriend(response);
                    responseHandler.onSuccess(model);
                } catch(Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        get(guid, friendId, internalHandler);
    }
}
