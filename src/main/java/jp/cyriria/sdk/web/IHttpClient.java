package jp.cyriria.sdk.web;

import java.util.Map;

/**
 * Http client used by the web services.
 * Requests are sent asynchronously; the outcome reaches the given response handler.
 */
public interface IHttpClient {

    /**
     * Sends a GET request. A null or empty baseUrl means the default base URL; parameters and
     * headers are added on top of the defaults and may be null.
     */
    void get(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
            CustomJsonHttpResponseHandler responseHandler);

    /**
     * Sends a POST request, with the same rules as get.
     */
    void post(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
            CustomJsonHttpResponseHandler responseHandler);

    /**
     * Sends a PUT request, with the same rules as get.
     */
    void put(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
            CustomJsonHttpResponseHandler responseHandler);

    /**
     * Sends a DELETE request, with the same rules as get.
     */
    void delete(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
            CustomJsonHttpResponseHandler responseHandler);

    /**
     * Sends a request as it is, e.g. again after a new session has been set in its headers.
     */
    void sendRequest(HttpRequest request);

    /**
     * Number of retries after an I/O error.
     */
    int getRetry();

    void setRetry(int retry);

    /**
     * Milliseconds to wait before each retry.
     */
    int getRetrySleepTime();

    void setRetrySleepTime(int retrySleepTime);

    /**
     * Timeout given to the underlying client.
     */
    int getTimeout();

    void setTimeout(int timeout);

    void enableSsl();

    void disableSsl();

    boolean isSsl();

    /**
     * The default "format" parameter, or null when none is set.
     */
    String getFormat();

    void setFormat(String format);

    /**
     * The default "User-Agent" header, or null when none is set.
     */
    String getUserAgent();

    void setUserAgent(String userAgent);

    /**
     * Headers sent with every request; the returned map is the live one.
     */
    Map<String, String> getDefaultHeaders();

    void setDefaultHeaders(Map<String, String> headers);

    /**
     * Parameters sent with every request; the returned map is the live one.
     */
    Map<String, String> getDefaultParameters();

    void setDefaultParameters(Map<String, String> parameters);

    /**
     * Base URL used when a call passes a null or empty one.
     */
    String getDefaultBaseUrl();

    void setDefaultBaseUrl(String baseUrl);
}
