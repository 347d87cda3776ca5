/*
 * Fetches user profiles, singly or in batches, and triggers the debug endpoint for removing a
 * user, all through the shared HTTP client. As in the friendship service, each typed overload
 * wraps the caller's model or list handler in a CustomJsonHttpResponseHandler and delegates to the
 * raw overload, which builds only the path and parameters. The wrapper builds a User, ModelList of
 * User or Status from the response. A conversion exception becomes an invalid-model
 * ApplicationError, and a client failure becomes an SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope=Scope.Singleton)
public class UserService
{
    /**
     * The generated subclass fills this with the HttpClient_ singleton before any request is made.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public UserService()
    {
    }

    public void get(String guid, CustomJsonHttpResponseHandler responseHandler)
    {
        // The guid is appended unchanged, so "u1" gives "/v1/profiles/u1".
        String path = "/v1/profiles/" + guid;

        client.get(null, path, null, null, responseHandler);
    }

    public void get(String guid, final ModelHttpResponseHandler<User> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If the JSON does not fit the User model, the catch below sends an
                    // invalid-model error to the same handler.
                    User model = new User(response);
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
        get(guid, internalHandler);
    }

    public void getList(String[] guids, CustomJsonHttpResponseHandler responseHandler)
    {
        // The trailing slash is part of the path, and the ids go in the guids parameter.
        String path = "/v1/profiles/";
        Map<String, String> parameters = new HashMap<String, String>();
        String uids_str = "";
        // Appends each id followed by a comma, so ["a","b"] builds "a,b," and then becomes "a,b"
        // after the trim. An empty array leaves the string empty and skips the trim.
        for(int i = 0; i < guids.length; i++)
        {
            uids_str += guids[i] + ",";
        }
        // drop the trailing comma
        if (uids_str.length() > 0)
        {
            uids_str = uids_str.substring(0, uids_str.length()-1);
        }
        // The joined ids always go in as one parameter, an empty string included.
        parameters.put("guids", uids_str);

        client.get(null, path, parameters, null, responseHandler);
    }

    public void getList(String[] uids, final ListHttpResponseHandler<User> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try
                {
                    // One request returns the whole batch, and it is wrapped as a list of User
                    // models.
                    ModelList<User> list = new ModelList<User>(User.class, response);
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
        // The uids array is passed through unchanged to the overload that joins it.
        getList(uids, internalHandler);
    }

    public void delete(CustomJsonHttpResponseHandler responseHandler)
    {
        // Removal is requested with GET on a debug path. No user id appears in the path or
        // parameters.
        String path = "/v1/debugs/removeuser";

        client.get(null, path, null, null, responseHandler);
    }

    public void delete(final ModelHttpResponseHandler<Status> responseHandler)
    {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response is read as a Status model rather than a User.
                    Status model = new Status(response);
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
        delete(internalHandler);
    }
}
