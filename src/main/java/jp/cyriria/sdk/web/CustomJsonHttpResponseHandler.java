/*
 * Extends loopj's JsonHttpResponseHandler so a failed request can be retried after a fresh login.
 * A 401 whose error.code is not NOT_AGE_VERIFIED triggers reauthorize. That method fetches a new
 * Session through AuthService_, stores it on Platform, copies its id into the CYRIRIA_SESSID
 * header of the saved request and resends it with HttpClient_. setContext and setRequest, called
 * from HttpClient.getRequest, must run before any response arrives, because reauthorize reads
 * both. Other failures that carry a body are parsed on a separate thread and dispatched to the
 * matching typed onFailure overload.
 */
package jp.cyriria.sdk.web;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.AuthService;
import jp.cyriria.sdk.web.services.AuthService_;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private static final String LOG_TAG = "CustomJsonHttpResponseHandler";

    protected Context context;
    protected HttpRequest request;
    protected boolean automaticReauthorization = true;
    /**
     * loopj 1.4.4 reaches a handler only through a WeakReference, so a GC before its answer is
     * delivered would drop the answer; HttpClient.sendRequest holds each handler here until
     * onFinish.
     */
    static final Set<CustomJsonHttpResponseHandler> sent =
            Collections.synchronizedSet(new HashSet<CustomJsonHttpResponseHandler>());

    /**
     * Drops the hold taken in HttpClient.sendRequest; a resend from reauthorize adds this same
     * handler again.
     */
    @Override
    public void onFinish() {
        sent.remove(this);
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public void setRequest(final HttpRequest request) {
        this.request = request;
    }

    /**
     * Defaults to true; when false, every 401 goes through the ordinary failure path below.
     */
    public void setAutomaticReauthorization(final boolean enabled) {
        automaticReauthorization = enabled;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String responseBody, final Throwable e) {
        // For example, a 401 whose body is {"error":{"code":...}} carrying the NOT_AGE_VERIFIED
        // code skips reauthorization and falls through to body parsing, so the caller sees that
        // error.
        if (automaticReauthorization
                && statusCode == 401
                && getErrorCode(responseBody) != ApplicationError.NOT_AGE_VERIFIED) {
            reauthorize();
        } else if (responseBody != null) {
            // Parsing runs on its own thread, and each result is handed back through postRunnable,
            // so the typed onFailure overloads are called the way loopj delivers its other
            // callbacks.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final Object jsonResponse = parseResponse(responseBody);
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonResponse instanceof JSONObject) {
                                    onFailure(statusCode, headers, e, (JSONObject) jsonResponse);
                                } else if (jsonResponse instanceof JSONArray) {
                                    onFailure(statusCode, headers, e, (JSONArray) jsonResponse);
                                } else if (jsonResponse instanceof String) {
                                    onFailure(statusCode, headers, e, (String) jsonResponse);
                                } else {
                                    // Any other parsed type is reported as a JSONException naming
                                    // that type, without the status or headers.
                                    onFailure(new JSONException("Unexpected type " + jsonResponse.getClass().getName()), (JSONObject) null);
                                }
                            }
                        });
                    } catch (final JSONException ex) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // An unparseable body reaches the JSONObject overload with the
                                // parse error in place of the original throwable and a null
                                // object.
                                onFailure(statusCode, headers, ex, (JSONObject) null);
                            }
                        });
                    }
                }
            }).start();
        } else {
            Log.v(LOG_TAG, "response body is null, calling onFailure(Throwable, JSONObject)");
            // With no body there is nothing to parse, so this runs at once on the current thread.
            onFailure(statusCode, headers, e, (JSONObject) null);
        }
    }

    /**
     * Returns 0 when the body is null, not JSON or has no error.code, so such a 401 still
     * reauthorizes.
     */
    private int getErrorCode(final String jsonString) {
        int errorCode = 0;
        if (jsonString == null) {
            return errorCode;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            json = json.getJSONObject("error");
            errorCode = json.getInt("code");
        } catch (final JSONException e) {
            // The exception is only printed; the caller gets the 0 set above.
            e.printStackTrace();
        }

        return errorCode;
    }

    protected void reauthorize() {
        final Platform platform = Platform_.getInstance_(context);
        final AuthService authService = AuthService_.getInstance_(context);
        // Captured because, inside the anonymous handler below, this would refer to that handler
        // and not to the one whose request failed.
        final CustomJsonHttpResponseHandler handler = this;

        authService.get(
                platform.getCredential(),
                authService.language,
                platform.getStore(),
                platform.getCountry(),
                new ModelHttpResponseHandler<Session>() {

                    @Override
                    public void onSuccess(Session model) {
                        // Set the latest session id.
                        platform.setSession(model);
                        // Overwrites the session header in the stored request itself, so the
                        // resend carries the new id.
                        request.headers.put("CYRIRIA_SESSID", model.sessionId);
                        // Resends the request.
                        final HttpClient_ client = HttpClient_.getInstance_(context);
                        // The resend keeps the same responseHandler, so the original caller
                        // receives the outcome of the second attempt.
                        client.sendRequest(request);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        // An authorization failure is reported to the original handler in place of
                        // the 401 that caused it.
                        handler.onFailure(error.getError(), error.getJsonObject());
                    }
                });
    }

}
