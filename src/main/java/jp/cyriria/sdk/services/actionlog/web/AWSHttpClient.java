/*
 * Thin Volley wrapper that turns a URL and two listeners into a StringRequest of the chosen HTTP
 * method and queues it. Every request goes through sendRequest, which allows a single 20-second
 * attempt with no retries. sendRequest also creates the RequestQueue on first use from the
 * injected context, so context must be set before the first send (AWSHttpClient_ does this). The
 * static helpers serve callers: mapToQueryString builds the URL query and parseVolleyError lifts a
 * response body into the error message. Constants give the STS and Kinesis endpoints and region.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

@EBean(scope = Scope.Singleton)
public class AWSHttpClient {

	public static final String awsProtocol = "https://";

	public static final String stsDomain = "sts.amazonaws.com";
	public static final String kinesisDomain = "kinesis.ap-northeast-1.amazonaws.com";


	public static final String kinesisServiceName = "kinesis";
	public static final String kinesisRegion = "ap-northeast-1";
 
	public enum ResponseFormat {
		JSON,
		XML
	}


	private static final String TAG = "AWSHttpClient";

	/**
	 * Shared by every request sent through this instance; null until the first sendRequest call.
	 */
	private RequestQueue mQueue;

	/**
	 * Assigned by AWSHttpClient_.init_ from the application context and read only when the queue
	 * is first created.
	 */
	@RootContext
	protected Context context;
    
	
	/**
	 * None of the four request methods reads the parameters map, so callers must put any query
	 * data into baseUrl themselves.
	 */
	public void getXml(String baseUrl,
			Map<String, String> parameters,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {

		StringRequest request = new StringRequest(Request.Method.GET,
				baseUrl,
				responseListener,
				errorListener);  

		sendRequest(request);
	}

	public void postXml(String baseUrl, Map<String, String> parameters,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST,
				baseUrl,
				responseListener,
				errorListener);
		sendRequest(request);
	}

	public void putXml(String baseUrl,
			Map<String, String> parameters,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {

		StringRequest request = new StringRequest(Request.Method.PUT,
				baseUrl,
				responseListener,
				errorListener);
		sendRequest(request);
	}

	public void deleteXml(String baseUrl,
			Map<String, String> parameters,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {

		StringRequest request = new StringRequest(Request.Method.DELETE,
				baseUrl,
				responseListener,
				errorListener);
		sendRequest(request);
	}

	private void sendRequest(Request<?> request) {
		// A null request is dropped without any listener being called.
		if (request != null) {
			// 20 * 1000 = 20000 ms for the single attempt. With 0 retries, the backoff multiplier
			// has no effect.
			int custom_timeout_ms = 20 * 1000;
			// リクエストタイムアウトを設定し、失敗時の再送は行わない
			DefaultRetryPolicy policy = new DefaultRetryPolicy(
					custom_timeout_ms,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			request.setRetryPolicy(policy);

			// リクエストキューを一度だけ生成して追加
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(context);
			}
			mQueue.add(request);
		}
	}

	/**
	 * Returns a new VolleyError whose message is the response body, decoded with the platform
	 * default charset. Without a response or body it returns the same error object unchanged.
	 */
	public static VolleyError parseVolleyError(VolleyError error) {
		VolleyError cleanError = error;
		if (error.networkResponse != null && error.networkResponse.data != null) {
			cleanError = new VolleyError(new String(error.networkResponse.data));

		}
		return cleanError;
	}

	/**
	 * Builds "?k1=v1&k2=v2&", including the trailing '&'. An empty map gives "". Keys are appended
	 * as given and values URL-encoded, in the map's iteration order.
	 */
	public static String mapToQueryString(Map<String, String> map) {
		StringBuilder string = new StringBuilder();
		if (map.size() > 0) {
			string.append("?");
		}

		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				string.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return string.toString();
	}

}
