/*
 * Builds and sends the SDK's HTTP requests with loopj's AsyncHttpClient. Each verb method calls
 * getRequest, which merges its arguments with stored defaults: a given base URL over baseUrl_, and
 * caller headers and parameters over defaultHeaders_ and defaultParameters_. getRequest also binds
 * the response handler to the resulting HttpRequest. sendRequest then creates a fresh
 * AsyncHttpClient configured with timeout_, retry_ and retrySleepTime_ for that one request.
 * Format and User-Agent have no fields of their own; they live as entries in the default maps.
 */
package jp.cyriria.sdk.web;

import android.content.Context;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Http client.
 * This class includes the implementation of providing the method to control the underlying communication.
 */
@EBean(scope = Scope.Singleton)
public class HttpClient implements IHttpClient {
    private static final String TAG = "HttpClient";

    // Enumeration of the type of HTTP method.
    protected enum HttpMethod {GET, POST, PUT, DELETE}

    @RootContext
    protected Context context;
    protected String baseUrl_;
    /**
     * Passed, together with retrySleepTime_, to a new CustomHttpRequestRetryHandler for each
     * request sent.
     */
    protected int retry_ = 3;
    protected int retrySleepTime_ = 1500;
    /**
     * Handed to AsyncHttpClient.setTimeout on each new client in sendRequest.
     */
    protected int timeout_ = 10;
    protected boolean ssl_ = false;
    /**
     * Both default maps are copied into each request by getRequest, so changing them later does
     * not alter requests already built.
     */
    protected Map<String, String> defaultHeaders_ = new HashMap<String, String>();
    protected Map<String, String> defaultParameters_ = new HashMap<String, String>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void get(
            final String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = getRequest(HttpMethod.GET, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void post(
            final String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = getRequest(HttpMethod.POST, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(
            final String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = getRequest(HttpMethod.PUT, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(
            final String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = getRequest(HttpMethod.DELETE, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    /**
     * Send request.
     */
    @Override
    public void sendRequest(final HttpRequest request) {
        // A new client per call means headers, timeout and retry settings from one request never
        // carry over to another.
        final AsyncHttpClient client = new AsyncHttpClient();

        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
            client.addHeader(entry.getKey(), entry.getValue());
            // Only keys are logged, never values such as the session id.
            Log.v(TAG, "Header-> key：" + entry.getKey());
        }
        for (String key : request.parameters.keySet()) {
            Log.v(TAG, "Params-> key：" + key);
        }

        client.setTimeout(timeout_);
        // The cast assumes loopj's underlying client is an AbstractHttpClient, which is where the
        // retry handler gets installed.
        AbstractHttpClient httpClient = (AbstractHttpClient) client.getHttpClient();
        httpClient.setHttpRequestRetryHandler(new CustomHttpRequestRetryHandler(retry_, retrySleepTime_));

        Log.d(TAG, request.method + " " + request.baseUrl + request.path);
        // Added before the request starts, so the handler stays reachable for the whole time loopj
        // keeps only a weak reference to it; onFinish removes it.
        CustomJsonHttpResponseHandler.sent.add(request.responseHandler);
        switch (request.method) {
            case GET:
                // For GET, loopj turns the RequestParams into a query string; for POST and PUT, it
                // sends them as the request body.
                client.get(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            case POST:
                client.post(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            case PUT:
                client.put(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            case DELETE:
                // This delete call takes no RequestParams, so the URL is built by hand: base "B",
                // path "/p" and query string "a=1" give "B/p?a=1". The "?" is added even when the
                // query string is empty.
                String path = request.baseUrl + request.path + "?" + request.getQuerystring();
                client.delete(path, request.responseHandler);
                break;
        }
    }

    /**
     * Get the object that holds the request information.
     */
    protected HttpRequest getRequest(
            final HttpMethod method,
            String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        // A null or empty baseUrl falls back to baseUrl_; for example, "" uses the default, while
        // any non-empty value is used as given.
        baseUrl = (baseUrl != null && baseUrl.length() > 0) ? baseUrl : baseUrl_;

        Map<String, String> headers_ = new HashMap<String, String>();
        // Defaults go in first so caller entries win on the same key; for example, a caller's
        // User-Agent replaces the default one.
        headers_.putAll(defaultHeaders_);
        if (headers != null) {
            headers_.putAll(headers);
        }

        Map<String, String> parameters_ = new HashMap<String, String>();
        parameters_.putAll(defaultParameters_);
        if (parameters != null) {
            parameters_.putAll(parameters);
        }

        HttpRequest request = new HttpRequest(method, baseUrl, path, parameters_, headers_, responseHandler);
        // Binding the handler to its request lets reauthorize resend it. responseHandler must not
        // be null, and reusing one handler for two requests leaves it pointing at the later one.
        responseHandler.setContext(context);
        responseHandler.setRequest(request);
        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRetry() {
        return retry_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRetry(final int retry) {
        retry_ = retry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRetrySleepTime() {
        return retrySleepTime_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRetrySleepTime(final int retrySleepTime) {
        retrySleepTime_ = retrySleepTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTimeout() {
        return timeout_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout(final int timeout) {
        timeout_ = timeout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableSsl() {
        ssl_ = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disableSsl() {
        ssl_ = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSsl() {
        return ssl_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormat() {
        // Returns null when no "format" default parameter has been set.
        String format = null;
        if (defaultParameters_.containsKey("format")) {
            format = defaultParameters_.get("format");
        }
        return format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormat(final String format) {
        // Stored as a default parameter, so it is sent with every later request.
        defaultParameters_.put("format", format);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserAgent() {
        String userAgent = null;
        if (defaultHeaders_.containsKey("User-Agent")) {
            userAgent = defaultHeaders_.get("User-Agent");
        }
        return userAgent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserAgent(final String userAgent) {
        // Stored as a default header, so every later request carries it.
        defaultHeaders_.put("User-Agent", userAgent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getDefaultHeaders() {
        // Returns the live map, so edits to it change all later requests.
        return defaultHeaders_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultHeaders(final Map<String, String> headers) {
        // Keeps the given map itself, not a copy; it must not be null, since getRequest calls
        // putAll on it.
        defaultHeaders_ = headers;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getDefaultParameters() {
        return defaultParameters_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultParameters(final Map<String, String> parameters) {
        defaultParameters_ = parameters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultBaseUrl() {
        return baseUrl_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultBaseUrl(final String baseUrl) {
        baseUrl_ = baseUrl;
    }

}
