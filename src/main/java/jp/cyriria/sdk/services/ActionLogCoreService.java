/*
 * Stores app action-log events in a local database and sends them in batches, either through the
 * Kinesis helper or as JSON POSTs to the platform's action-log URL. Each log method builds a type
 * name and a string map and hands them to saveRecord. saveRecord prunes old rows, checks the
 * record size, inserts it, and flushes when the database reports it is too large. The direct path
 * reads all rows and splits them into chunks. Each chunk goes out as one Volley request with a
 * Base64 JSON body, and its rows are deleted by uid on success or timeout. When init left aldb
 * null, saving and sending return early.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.services.actionlog.AWSKinesis;
import jp.cyriria.sdk.services.actionlog.ActionLogDataBase;
import jp.cyriria.sdk.services.actionlog.web.AWSCredentailWebService;
import jp.cyriria.sdk.services.interfaces.IActionLogCoreService;
import jp.cyriria.sdk.web.services.AWSIdentityService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class ActionLogCoreService implements IActionLogCoreService {

	private static final String TAG = "ActionLogService";

	/**
	 * Created on the first batch that is sent while online, using this.context, and kept for later
	 * sends.
	 */
	private RequestQueue mQueue;
	@RootContext
	public Context context;
	@Bean(Platform.class)
	public Platform platform;
	@Bean(AWSCredentailWebService.class)
	public AWSCredentailWebService awsCredentailWebService;
	@Bean(AWSIdentityService.class)
	public AWSIdentityService awsIdentityService;
	/**
	 * Set true when a batch is queued and set false by its success, timeout or error callback;
	 * with several batches in flight it reflects whichever callback ran last.
	 */
	public boolean isSending;

	/**
	 * Epoch seconds written by startSession and read by endSession; if startSession was never
	 * called it stays 0, so session_time becomes the whole current epoch time.
	 */
	private long sessionStart;

	/**
	 * Byte limit for one serialized record, 30 * 1024 = 30720; a record of that size or larger is
	 * rejected with an exception.
	 */
	public static final long maxRecordSize = 30 * 1024; // 30KB
	/**
	 * 604800 seconds; rows older than this are deleted before every insert.
	 */
	public static final long oneWeekSeconds = 60 * 60 * 24 * 7;
	/**
	 * 5 * 1024 * 1024 = 5242880, compared against the value insertDB returns to decide when to
	 * flush.
	 */
	public static final long dbSizeLimit = (1024 * 1024 * 5); // 5MB

	public static String LOGTYPE_BOOT = "app::boot";
	public static String LOGTYPE_STARTSESSION = "bridge::session::start";
	public static String LOGTYPE_ENDSESSION = "bridge::session::end";
	public static String PLATFORM = "cyriria";
	private static String LOGTYPE_TAP = "tap";

	/**
	 * Maximum rows per request on the direct path.
	 */
	private static int LUMPACTIONLOG_SIZE = 1000;
	/**
	 * Stays null unless this instance was the one that set ActionLogDataBase.isInitializing in
	 * init.
	 */
	public ActionLogDataBase aldb;

	private String userId;
	private AWSKinesis awsKinesis;

	public ActionLogCoreService() {
	}

	/**
	 * Both static flags are set before their getInstance calls and are never cleared here, so only
	 * the first instance to run init gets aldb, and awsKinesis only when the platform uses
	 * Kinesis; a later instance keeps both null.
	 */
	@AfterInject
	protected synchronized void init() {
		isSending = false;
		if (!ActionLogDataBase.isInitializing) {
			ActionLogDataBase.isInitializing = true;
			aldb = ActionLogDataBase.getInstance(context);
			if (platform.useKinesis() && !AWSKinesis.isInitializing) {
				AWSKinesis.isInitializing = true;
				awsKinesis = AWSKinesis.getInstance(this);
			}
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void startSession() {
		sessionStart = System.currentTimeMillis() / 1000;
		saveRecord(LOGTYPE_STARTSESSION, new HashMap<String, String>());
	}

	/**
	 * The parameters are in seconds: a session started at 1000 and ended at 1600 logs session_time
	 * "600".
	 */
	public void endSession() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_start_ts", String.valueOf(sessionStart));
		params.put("session_time",
				String.valueOf(System.currentTimeMillis() / 1000 - sessionStart));
		saveRecord(LOGTYPE_ENDSESSION, params);
	}

	public String getUserId() {
		return this.userId;
	}

	/**
	 * The boot record is saved first, so the flush that follows includes it.
	 */
	public void logBoot() {
		saveRecord(LOGTYPE_BOOT, new HashMap<String, String>());
		sendLumpActionLog();
	}

	public void logTap(String src, String dst) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("src", src);
		parameters.put("dst", dst);
		saveRecord(LOGTYPE_TAP, parameters);
	}

	/**
	 * The type is chosen by the caller; a null or empty type throws IllegalArgumentException, but
	 * only when aldb exists.
	 */
	public void logEvent(String typeName, HashMap<String, String> parameters) {
		saveRecord(typeName, parameters);
	}

	private void saveRecord(String typeName, HashMap<String, String> parameters) {
		if (aldb == null) {
			return;
		}

		// Runs before validation, so even a call that then throws still prunes expired rows.
		aldb.deleteExpairedRecords(oneWeekSeconds);

		if (typeName == null || typeName.isEmpty()) {
			throw new IllegalArgumentException(
					"You must pass a non-null, non-empty stream name and non-empty data");
		}

		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();

		JSONObject object = new JSONObject();
		JSONObject paramsJson = new JSONObject(parameters);
		try {
			object.put("ts", ts);
			object.put("type", typeName);
			object.put("params", paramsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The size is measured on the full record, including ts and type, in the default charset,
		// although only the type, params string and ts are stored.
		if (object.toString().getBytes().length >= maxRecordSize) {
			throw new IllegalArgumentException(
					"You must pass a data its size of less than 50KB");
		}

		// A flush happens only after the row has been inserted, so the new record is part of it.
		if (aldb.insertDB(typeName, paramsJson.toString(), ts) > dbSizeLimit) {
			sendLumpActionLog();
		}
	}

	/**
	 * Synchronized so that two flushes cannot start at the same time.
	 */
	public synchronized void sendLumpActionLog() {
		if (aldb == null) {
			return;
		}

		Log.v(TAG, "sendLumpActionLog");

		if (platform.useKinesis()) {
			awsKinesis.submitAllRecords();
		}
		else {
			sendLumpActionLogToDM();
		}
	}

	public void sendLumpActionLogToDM() {
		if (aldb == null) {
			return;
		}

		// Each row map is read below by the keys uid, ts, type_name and request_body.
		ArrayList<HashMap<String, String>> lumpActionLog = aldb.getAll();
		Log.v(TAG, "lumpActionLog.size() = " + lumpActionLog.size());
		if (lumpActionLog.size() == 0) {
			return;
		}
		// For example, 2500 rows with a chunk size of 1000 become chunks of 1000, 1000 and 500,
		// sent as three requests.
		ArrayList<ArrayList<HashMap<String, String>>> devidedLumpActionLogList = devide(
				lumpActionLog, LUMPACTIONLOG_SIZE);
		for (ArrayList<HashMap<String, String>> devidedLumpActionLog : devidedLumpActionLogList) {
			sendDevidedLumpActionLog(devidedLumpActionLog);
		}
	}

	private void sendDevidedLumpActionLog(
			ArrayList<HashMap<String, String>> lumpActionLog) {
		// Without a user id nothing is sent and the rows stay in the database for a later flush.
		if (userId == null || userId.length() == 0) {
			Log.e(TAG, "UserId cannot be NULL");
			return;
		}
		// The uid is added before request_body is parsed, so a row whose params fail to parse is
		// left out of the payload but still deleted when the batch succeeds.
		final ArrayList<String> uidArray = new ArrayList<String>();
		ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();
		for (HashMap<String, String> actionLog : lumpActionLog) {
			uidArray.add(actionLog.get("uid"));
			JSONObject logObject = new JSONObject();
			try {
				logObject.put("ts", actionLog.get("ts"));
				logObject.put("type", actionLog.get("type_name"));
				JSONObject paramsJson = new JSONObject(
						actionLog.get("request_body"));
				logObject.put("params", paramsJson);
				logArrayList.add(logObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONArray jsonArray = new JSONArray(logArrayList);
		Map<String, String> reqParams = this.prepareParameters(jsonArray);

		// When offline no request is made and the rows are kept.
		if (isNetworkOnline()) {
			isSending = true;
			Log.v(TAG, "sendLumpActionLog start");
			JsonObjectRequest req = new JsonObjectRequest(
					platform.getActionLogUrl(), new JSONObject(reqParams),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.i(TAG, response.toString());
							// Each uid must be a numeric string, because it is parsed back into an
							// Integer for deletion.
							for (String uid : uidArray) {
								aldb.deleteDB(Integer.valueOf(uid));
							}
							isSending = false;
							Log.v(TAG, "sendLumpActionLog end");
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A timeout deletes the batch's rows as if they had been delivered;
							// other errors leave them for the next flush.
							if (volleyError instanceof TimeoutError) {
								for (String uid : uidArray) {
									aldb.deleteDB(Integer.valueOf(uid));
								}
								isSending = false;
							}
							parseVolleyError(volleyError);
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {

					// The base headers are put over the prepared ones, so if a key is in both, the
					// base value wins.
					Map<String, String> headers = super.getHeaders();
					Map<String, String> newHeaders = prepareHeaders();
					newHeaders.putAll(headers);
					return newHeaders;
				}
			};

			req.setRetryPolicy(getRetryPolicy());
			// One request queue serves every batch.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(this.context);
			}
			mQueue.add(req);
		}
	}

	/**
	 * 20-second timeout with 0 retries, so each batch is tried once.
	 */
	private RetryPolicy getRetryPolicy() {
		int socketTimeout = 20000;// 20 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		return policy;
	}

	/**
	 * The request body names the stream "<applicationId>_actionlog", uses userId as the partition
	 * key and carries the Base64 data; each entry is logged.
	 */
	private Map<String, String> prepareParameters(JSONArray jsonArray) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("StreamName", platform.getApplicationId() + "_actionlog");
		reqParams.put("PartitionKey", userId);
		reqParams.put("Data", buildData(jsonArray));

		for (Map.Entry<String, String> e : reqParams.entrySet()) {
			Log.i(TAG, e.getKey() + " : " + e.getValue());
		}
		return reqParams;
	}

	/**
	 * Content type and target of a Kinesis PutRecord JSON call.
	 */
	private Map<String, String> prepareHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		headers.put("X-Amz-Target", "Kinesis_20131202.PutRecord");
		return headers;
	}

	/**
	 * When the error has a response body, that text becomes the logged message; isSending is
	 * cleared for every error.
	 */
	private void parseVolleyError(VolleyError v) {
		VolleyError error = v;
		if (error.networkResponse != null
				&& error.networkResponse.data != null) {
			error = new VolleyError(new String(error.networkResponse.data));
		}
		isSending = false;
		Log.e(TAG, String.valueOf(error.getMessage()));
	}

	/**
	 * Wraps the log array with app, user, store and device fields. The JSON is encoded as UTF-8
	 * and then as Base64 DEFAULT, which adds line breaks. The result is an empty string if
	 * encoding fails.
	 */
	private String buildData(JSONArray logArray) {
		JSONObject data = new JSONObject();
		try {
			data.put("app_id", platform.getApplicationId());
			data.put("uid", userId);
			data.put("country", platform.getCountry());
			data.put("store", platform.getStore());
			data.put("device_model", Build.MODEL);
			data.put("device_os", "android");
			data.put("device_version", Build.VERSION.RELEASE);
			data.put("pf", PLATFORM);
			data.put("log", logArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, data.toString());
		String result = "";
		try {
			result = Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only a connected mobile or Wi-Fi network counts; mobile is checked first, and any exception,
	 * for example a missing service, yields false.
	 */
	public boolean isNetworkOnline() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Any exception counts as offline.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				result = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns an empty list for null or empty input or a size of 0 or less. The block count is
	 * rounded up, so 2500 / 1000 gives 2 + 1 = 3. Each chunk is a copy of its sublist, so it does
	 * not depend on origin.
	 */
	public static <T> ArrayList<ArrayList<T>> devide(ArrayList<T> origin,
			final int divideSize) {
		ArrayList<ArrayList<T>> arrays;
		if (origin == null || origin.isEmpty() || divideSize <= 0) {
			arrays = new ArrayList<ArrayList<T>>();
		} else {
			int block = origin.size() / divideSize
					+ (origin.size() % divideSize > 0 ? 1 : 0);
			arrays = new ArrayList<ArrayList<T>>(block);
			for (int i = 0; i < block; i++) {
				int start = i * divideSize;
				int end = Math.min(start + divideSize, origin.size());
				arrays.add(new ArrayList<T>(origin.subList(start, end)));
			}
		}
		return arrays;
	}
}
