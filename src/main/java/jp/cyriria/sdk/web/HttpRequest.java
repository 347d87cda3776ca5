package jp.cyriria.sdk.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Everything needed to send a request, kept so that it can be sent again.
 */
public class HttpRequest {
    public HttpClient.HttpMethod method;
    public String baseUrl;
    public String path;
    public Map<String, String> parameters;
    public Map<String, String> headers;
    public CustomJsonHttpResponseHandler responseHandler;

    public HttpRequest(
            final HttpClient.HttpMethod method,
            final String baseUrl,
            final String path,
            final Map<String, String> parameters,
            final Map<String, String> headers,
            final CustomJsonHttpResponseHandler responseHandler) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        this.parameters = parameters;
        this.headers = headers;
        this.responseHandler = responseHandler;
    }

    /**
     * The parameters as a query string without the leading "?", e.g. "a=1&b=x+y".
     * Encoded as UTF-8 form fields, as loopj's RequestParams encodes them; entries with a null key
     * or value are skipped, as RequestParams skips them.
     */
    public String getQuerystring() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return URLEncodedUtils.format(pairs, "UTF-8");
    }
}
