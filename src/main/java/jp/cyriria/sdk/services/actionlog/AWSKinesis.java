/*
 * Sends action-log rows kept in the local database to Amazon Kinesis with PutRecords and deletes
 * the rows the service accepts. Creating the single instance runs initialize at once. initialize
 * blocks while a helper thread fetches an identity id and token, then requests temporary AWS
 * credentials and, on success, builds the Kinesis client and records when the credentials expire.
 * submitAllRecords checks the network, the user id and the session, and either re-initializes or
 * starts a sending thread chained after the previous one. That thread packs up to 90 size-bounded
 * chunks into one request to the stream at currentStream, deletes the rows of accepted entries,
 * and on throttling or missing-stream errors moves to the next stream and resubmits.
 */
package jp.cyriria.sdk.services.actionlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.AWSCredential;
import jp.cyriria.sdk.models.internal.AWSIdentity;
import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.actionlog.aws.AmazonServiceException;
import jp.cyriria.sdk.services.actionlog.aws.auth.BasicSessionCredentials;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.AmazonKinesisClient;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequest;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequestEntry;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResult;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResultEntry;
import jp.cyriria.sdk.services.actionlog.aws.util.DateUtils;
import jp.cyriria.sdk.services.actionlog.web.AWSHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AWSKinesisサービスクラス
 *
 */
public class AWSKinesis {
	// ログ用TAG
	private static final String TAG = "ActionLogService#AWSKinesis";

	// 自クラス自身
	private static AWSKinesis instance;

	// sendRecordLimit
	private final int sendRecordLimit = 90;

	// アカウントID
	private String webIdentityId;

	// アカウントToKen
	private String webIdentityToken;

	// クレデンシャルの期限切れ時間
	private Date sessionCredentialsExpiration;

	// 送信先のStream
	private int currentStream = 0;

	// 最後に起動した送信スレッド
	private Thread sendingThread;

	// Kinesis Client
	AmazonKinesisClient kinesisClient;

    // AWS Credential
    AWSCredential credential = null;

	// actionLogCoreService
    private final ActionLogCoreService actionLogCoreService;

    // context
    public Context context;

    /**
     * Set true at the start of initialize and cleared only in the credential callbacks. If the
     * token step returns early, neither callback runs and the flag stays as it was set.
     */
    public static boolean isInitializing = false;

    /**
     * Construction calls initialize, so the first getInstance call blocks until the identity
     * request answers.
     */
    private AWSKinesis(ActionLogCoreService service) {
        actionLogCoreService = service;
		initialize();
	}

    /**
     * Only the first service passed is kept, and later arguments are ignored.
     */
    public static AWSKinesis getInstance(ActionLogCoreService service) {
        if (instance == null) {
			instance = new AWSKinesis(service);
		}
		return instance;
	}


    /**
	 * AWS Kinesis 初期化処理
	 */
	private void initialize() {
		// Stream
		currentStream = 0;
		// 期限切れ時間
		sessionCredentialsExpiration = null;
		// Kinesis Client
		kinesisClient = null;
        // 初期化中ON
        isInitializing = true;

		// OpenIDConnectTokenを取得
		Pair<String, String> openIDConnectToken = getOpenIDConnectToken();
		// When the token fetch fails, kinesisClient stays null, so needsNewSession keeps returning
		// true and the next submit tries initialize again.
		if (openIDConnectToken.first == null || openIDConnectToken.second == null) {
			return;
		}

		webIdentityId = openIDConnectToken.first;
		webIdentityToken = openIDConnectToken.second;

		// クレデンシャル取得
		actionLogCoreService.awsCredentailWebService.getCredentail(webIdentityId,
				webIdentityToken, actionLogCoreService.platform.getCognitoAuthArn(),
				new ModelHttpResponseHandler<AWSCredential>() {
					// Runs when the credential request succeeds. The client becomes usable only
					// here, and its expiry is parsed from keyExpire as a UTC timestamp.
					@Override
					public void onSuccess(AWSCredential model) {
						Log.v(TAG, model.toString());

                        // クレデンシャル取得
                        credential = model;
                        // セッションクレデンシャル取得
                        BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(
                                credential.accessKey,
                                credential.secretKey,
                                credential.sessionToken);
                        // 有効期限を取り出す
                        sessionCredentialsExpiration = DateUtils.parse("yyyy-MM-dd'T'HH:mm:ss'Z'", model.keyExpire);

                        // Kinesis Client
                        kinesisClient = new AmazonKinesisClient(sessionCredentials);

                        // リージョン設定
                        kinesisClient.setEndpoint(Platform.getConfigStr("kinesisEndpoint", AWSHttpClient.kinesisDomain));

                        // 初期化中OFF
                        isInitializing = false;
					}

					// On failure the client stays null, and only the initializing flag is cleared.
					@Override
					public void onFailure(SYError error) {
						Log.v(TAG, error.toString());
                        isInitializing = false;
					}
				});
	}

	/**
	 * AWS Idpからトークン情報取得 (取得完了まで待機する)
	 */
	private synchronized Pair<String, String> getOpenIDConnectToken() {
		Log.i(TAG, "getOpenIDConnectToken start!!!!");
		// The count of one is released by whichever callback runs, so await returns once create
		// has answered either way.
		final CountDownLatch latch = new CountDownLatch(1);
		// The array holds the id at index 0 and the token at index 1, and lets the inner callback
		// hand values back to this method.
		final String value[] = new String[2];

		// Looper.prepare gives the helper thread a message queue. Looper.loop then runs it until a
		// callback calls quitSafely.
		Thread thread = new Thread( new Runnable(){
			public void run() {
				Looper.prepare();

				actionLogCoreService.awsIdentityService.create(new ModelHttpResponseHandler<AWSIdentity>() {
					@Override
					public void onSuccess(AWSIdentity model) {
						Log.i(TAG, "AWSIdentityService#create  onSuccess!!!!");
						value[0] = model.identityId;
						value[1] = model.identityToken;
						// The token and its duration are stored on the platform, where
						// needsNewSession reads them back.
						actionLogCoreService.platform.setIdentityToken(model.identityToken);
						actionLogCoreService.platform.setIdentityTokenDuration(model.identityTokenDuration);
						latch.countDown();
						Looper.myLooper().quitSafely();
					}

					@Override
					public void onFailure(SYError error) {
						value[0] = null;
						value[1] = null;
						latch.countDown();
						Looper.myLooper().quitSafely();
					}
				});

                // loop() runs this helper thread until a callback quits it.
                Looper.loop();
			}
		});
		thread.start();

		try {
			// The calling thread waits here. If it is interrupted, the stack trace is printed and
			// the method returns whatever the array holds, possibly nulls.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "getOpenIDConnectToken end!!!!");
		// Both halves are null when create failed.
		return Pair.create(value[0], value[1]);
	}

	/**
	 * 未送信アクションログのKinesisサーバへの一斉送信
	 */
	public synchronized void submitAllRecords() {
		// ネットワーク接続確認
		if (!actionLogCoreService.isNetworkOnline()) {
			// オバーフローの場合はDBデータを削除
			actionLogCoreService.aldb.deleteToLimit(30 * 1024L * 1024L - 25 * 1024L * 1024L);
			// When offline, the database is trimmed to 30 MiB − 25 MiB = 5,242,880 bytes and
			// nothing is sent.
			return;
		}

		// The user id is both the partition key and the uid field of every record, so nothing is
		// sent without it.
		if (actionLogCoreService.getUserId() == null){
			return;
		}

		// クレデンシャルが必要か確認
		if (needsNewSession()) {
			// This call only refreshes the session and sends nothing. The rows stay in the table
			// for the next submit.
			initialize();
		} else {
			if (kinesisClient == null) {
				return;
			}

			// Each helper thread waits for the one before it, so no two read and send the same rows.
			final Thread previous = sendingThread;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						if (previous != null) {
							// If waiting on the previous thread is interrupted, the stack trace is
							// printed and sending goes ahead anyway.
							previous.join();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// A null result means the table is empty, and the thread just quits its
					// looper.
					Pair<LinkedList<PutRecordsRequestEntry>, LinkedList<ArrayList<String>>> pair = getPutRecordRequestEntryList();
					if(pair != null) {
						LinkedList<PutRecordsRequestEntry> paramList = pair.first;
						LinkedList<ArrayList<String>> uidArrayLinkedList = pair.second;

						// putrequest構築
						PutRecordsRequest putRecordsRequest = new PutRecordsRequest()
								.withStreamName(actionLogCoreService.platform.getKinesisStreamNameList()[currentStream])
								.withRecords(paramList);

						try {
							// putRecords is a synchronous network call and runs on this helper
							// thread, not the caller's.
							PutRecordsResult putRecordsResult = kinesisClient.putRecords(putRecordsRequest);
							Log.v(TAG, "putrecords result:" + putRecordsResult.toString());

							//レスポンスに応じてDBからデータを削除
							for (int i = 0; i < putRecordsResult.getRecords().size(); i++) {
								// Result entry i matches uidArrayLinkedList entry i, because both
								// lists are filled in the same order. An entry with an error code
								// leaves its rows in place and only trims the file to 5 MiB.
								PutRecordsResultEntry putRecordsResultEntry = putRecordsResult.getRecords().get(i);

								// エラーコードがセットされているかチェック
								if (putRecordsResultEntry.getErrorCode() != null && !putRecordsResultEntry.getErrorCode().isEmpty()) {
									// エラーのため今回の送信はDelete
									actionLogCoreService.aldb.deleteToLimit(30 * 1024L * 1024L - 25 * 1024L * 1024L);

								} else {
									// エラーなし
									ArrayList<String> uidArray = uidArrayLinkedList.get(i);

									// The rows of an accepted entry are deleted one by one, using
									// the uid string that getListWithLimit stored, converted back
									// to a number.
									for (String uid : uidArray) {
										actionLogCoreService.aldb.deleteDB(Integer.valueOf(uid));
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (e instanceof AmazonServiceException) {
								String errorCode = ((AmazonServiceException) e).getErrorCode();
								Log.w(TAG, errorCode);

								// Any other service error code deletes nothing and does not retry,
								// so those rows wait for a later submit.
								if (errorCode.equals("ResourceNotFoundException") || errorCode.equals("LimitExceededException") || errorCode.equals("ProvisionedThroughputExceededException")) {

									// ストリーム最終チェック
									if (currentStream == actionLogCoreService.platform.getKinesisStreamNameList().length - 1) {
										// Every stream has failed, so the index wraps back to the
										// first stream for the next submit and the database is
										// trimmed to 5 MiB instead of retrying.
										currentStream = 0;
										// ストリーム全てのエラーのため今回の送信はDelete
										actionLogCoreService.aldb.deleteToLimit(30 * 1024L * 1024L - 25 * 1024L * 1024L);

									} else {
										Log.w(TAG, "resend");
										// The index moves to the next stream, then
										// submitAllRecords is called again. The new thread joins
										// the latest sending thread, which can be this one, and
										// re-reads the unsent rows before building its request
										// with the new index.
										currentStream++;
										submitAllRecords();
									}
								}

							} else {
								// AmazonServiceException以外の場合は予期せぬエラー（ネットワークエラー等）のため今回の送信はDelete
								actionLogCoreService.aldb.deleteToLimit(30 * 1024L * 1024L - 25 * 1024L * 1024L);
							}
						}
					}
					// Nothing is left for the looper, so loop() returns at once.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			});
			// The thread is recorded before it starts, under this method's lock, so the next
			// call's thread waits for this one.
			sendingThread = thread;
			thread.start();
		}
	}


	/**
	 * ActionLogCoreService内のActionLogDataBaseから未送信データを取得し、送信単位ごとのPutRecordsRequestEntryに分割
	 *
	 * @return PutRecordsRequestEntryのリストと、送信したものをActionLogDataBaseから削除する際に使うuid配列のリストのペア。
	 *         送信対象がなければnull
	 */
	private Pair<LinkedList<PutRecordsRequestEntry>, LinkedList<ArrayList<String>>> getPutRecordRequestEntryList() {

		// 今回送信するためのPutRecordsRequestEntryをストックする配列
		LinkedList<PutRecordsRequestEntry> paramLinkedList;

		// 今回送信するためのPutRecordsRequestEntryに含まれるlogのuidの配列
		LinkedList<ArrayList<String>> uidArrayLinkedList;

		// Splits rows into chunks that stay under 30,720 bytes (1024 × 30); a row that reaches it
		// alone gets a chunk of its own.
		ArrayList<ArrayList<HashMap<String, String>>> resultList = actionLogCoreService.aldb.getListWithLimit(1024 * 30L);

		// 送信対象のHashMapがなければ抜ける
		if (resultList.size()==1 && resultList.get(0).size()==0){
			// getListWithLimit always returns at least one chunk, so an empty table shows up as a
			// single empty chunk.
			return null;
		}
		paramLinkedList	= new LinkedList<PutRecordsRequestEntry>();
		uidArrayLinkedList	= new LinkedList<ArrayList<String>>();

		// 一度に送信するレコード数はsendRecordLimitまで
		int sendRecordSize = sendRecordLimit < resultList.size()? sendRecordLimit : resultList.size();

		// At most 90 chunks go into one request. For example, with 120 chunks the first 90 are
		// sent and the other 30 stay in the table for a later submit.
		for (int i=0 ; i<sendRecordSize; i++) {
			// リクエスト単位毎にuidを保存
            ArrayList<String> uidArray = new ArrayList<String>();
            // リクエスト単位毎にログを保存
            ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();

			// ログの数分ループ
			for (HashMap<String, String> log : resultList.get(i)) {
				uidArray.add(log.get("uid"));

				// ログ追加
                JSONObject logJson = new JSONObject();
				try {
                    logJson.put("ts",log.get("ts"));
				    logJson.put("type",log.get("type_name"));

                    // request_body is parsed as a JSON object and nested under params, while ts
                    // and type_name are copied as strings.
                    JSONObject jo = new JSONObject(log.get("request_body"));
				    logJson.put("params",jo);

                    logArrayList.add(logJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// リクエスト単位毎にuidを保存
			uidArrayLinkedList.add(uidArray);

            JSONArray ja = new JSONArray(logArrayList);
			// Each chunk becomes one entry holding a JSON object that wraps the chunk's logs, and
			// every entry uses the user id as its partition key.
			paramLinkedList.add((new PutRecordsRequestEntry()).withData(buildData(ja)).withPartitionKey(actionLogCoreService.getUserId()));
		}
		return Pair.create(paramLinkedList, uidArrayLinkedList);
	}

	/**
	 * 端末・アプリ情報とログを1つのJSONにまとめ、送信データに変換
	 */
    private ByteBuffer buildData(JSONArray log) {
        // 送信する1つ1つのJSONはJSONArray
        JSONObject json = new JSONObject();

        try {
            json.put("app_id", actionLogCoreService.platform.getApplicationId());
            json.put("uid", actionLogCoreService.getUserId());
			json.put("country", actionLogCoreService.platform.getCountry());
			json.put("store", actionLogCoreService.platform.getStore());
			json.put("device_model",Build.MODEL);
            json.put("device_os","android");
            json.put("device_version",Build.VERSION.RELEASE);
            json.put("pf", ActionLogCoreService.PLATFORM);
            json.put("log", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, json.toString());
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return ByteBuffer.wrap(json.toString().getBytes());
    }

	/**
	 * クレデンシャルが必要か確認
	 */
	private boolean needsNewSession() {
		// NULLか確認
		if (kinesisClient == null) {
			// A missing client means either the first run or a failed initialization.
			return true;
		} else {
			// 有効期間確認
			long now = (System.currentTimeMillis() / 1000L) + (10 * 60);
			long expires = 0;

			// now is the current epoch second plus 600, so credentials expiring within ten minutes
			// count as expired. For example, an expiry of 12:00:00 checked at 11:51 is renewed.
			expires = sessionCredentialsExpiration.getTime() / 1000L;

			if (expires < now) {
				return true;

			} else {
				SharedPreferences preferences = actionLogCoreService.context.getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE",
						Context.MODE_PRIVATE);
				// 発行時刻
				long ts = preferences.getLong("dentityToken_ts", 0);
				// idToken 有効時間
				long duration = actionLogCoreService.platform.getIdentityTokenDuration();

				// A new session is also needed when no identity token is stored or when its stored
				// issue time plus duration falls below the same ten-minute-ahead now.
				if (actionLogCoreService.platform.getIdentityToken() == null || (ts + duration) - now < 0) {
					return true;
				}
			}
		}
		return false;
	}
}
