/*
 * Unity-facing entry points for social network features: listing connected providers, reading
 * Facebook and Twitter info, connecting, posting and disconnecting. Each public method hands a
 * command to callInThread. On that thread it takes UnityPlayer.currentActivity, gets the
 * SNSService_ instance for it and issues one request with a callback. Every callback ends by
 * sending a message to the Unity object named by HANDLER: a Did... method on success, and DidFail
 * on failure or on a cancelled connect.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.sns.PostFacebook;
import jp.cyriria.sdk.sns.PostTwitter;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsService extends Service {
	/**
	 * Name of the Unity GameObject that receives every result from this class. UnitySendMessage
	 * only delivers if the scene holds a GameObject with exactly this name.
	 */
	private static final String HANDLER = "SnsHandler";

	public static void getConnectedProviders() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				// Read inside the worker thread, so the Activity used is the one Unity holds when
				// the command runs, not when the method was called.
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.getConnectedProviders(
						new ListHttpResponseHandler<UserSNS>(){
							@Override
							public void onSuccess(ModelList<UserSNS> models) {
								// The list goes through the ModelList overload of didSuccess, so a
								// null list reaches Unity as {}.
								didSuccess(HANDLER, "DidConnectedProviders", models);
							}
							@Override
							public void onFailure(SYError error) {
								// Failures from every request in this class go to the single
								// DidFail method, with code, message and payload packed as JSON.
								didFail(HANDLER, error);
							}
						}
						);
			}
		});
	}
	public static void getFacebookInfo() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				// Facebook info comes back as one UserSNS, so a ModelHttpResponseHandler is used
				// here instead of the list handler that getConnectedProviders uses.
				snsService.getFacebookInfo(
						new ModelHttpResponseHandler<UserSNS>(){
							@Override
							public void onSuccess(UserSNS model) {
								didSuccess(HANDLER, "DidGetFacebookInfo", model);
							}
							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}
						}
						);
			}
		});
	}
	public static void getTwitterInfo() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				// Same pattern as getFacebookInfo, reporting one UserSNS under DidGetTwitterInfo.
				snsService.getTwitterInfo(
						new ModelHttpResponseHandler<UserSNS>(){
							@Override
							public void onSuccess(UserSNS model) {
								didSuccess(HANDLER, "DidGetTwitterInfo", model);
							}
							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}
						}
						);
			}
		});
	}
	public static void connectToFacebook() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.connectToFacebook(activity, 
						new ISNSService.ConnectHandler(){

							@Override
							public void onConnected() {
								// A default SNSResult is made first so Unity still gets a result
								// if the put below throws. Normally it is rebuilt from
								// {"status":"success"}.
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidConnectToFacebook", model);
								
							}

							@Override
							public void onCancel() {
								// A cancelled connect is reported through DidFail with
								// ApplicationError.canceledError(), not through didCancel. Unity
								// therefore sees it as a failure carrying that error's code and
								// message.
								didFail(HANDLER, ApplicationError.canceledError());
							}
							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}
							
						});
			}
		});
	}
	public static void connectToTwitter() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.connectToTwitter(activity, 
						new ISNSService.ConnectHandler(){

							@Override
							public void onConnected() {
								// Same fallback and status-success result as the Facebook connect,
								// sent under DidConnectToTwitter.
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidConnectToTwitter", model);
								
							}

							@Override
							public void onCancel() {
								// As with Facebook, a cancel here arrives in Unity as DidFail, not
								// DidCancel.
								didFail(HANDLER, ApplicationError.canceledError());
							}
							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}
							
						});
			}
		});
	}
	/**
	 * postMessage is final so the anonymous command can capture it; the text is passed to
	 * SNSService_ unchanged.
	 */
	public static void postToFacebook(final String postMessage) {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.postToFacebook(activity, postMessage,
						new ISNSService.PostHandler() {

							@Override
							public void onPost() {
								// Logged at debug level, tagged with the handler name, before the
								// result is built and sent.
								Log.d(HANDLER, "Message has been posted to facebook ");
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidPostToFacebook", model);
							}

							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}

						});
			}
		});
	}
	/**
	 * Both postToTwitter overloads report success under DidPostToTwitter, so Unity gets the same
	 * message whichever one was called.
	 */
	public static void postToTwitter(final String postMessage) {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {

				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.postToTwitter(activity, postMessage,
						new ISNSService.PostHandler() {

							@Override
							public void onPost() {
								Log.d(HANDLER, "Message has been posted to twitter ");
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidPostToTwitter", model);
							}

							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}

						});
			}
		});
	}
	public static void disconnectFacebook() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {

				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				// Success carries a Delete model through the Model overload of didSuccess, so a
				// null model reaches Unity as {}.
				snsService.disconnectFacebook(new ModelHttpResponseHandler<Delete>(){
					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
					@Override
					public void onSuccess(Delete model) {
						didSuccess(HANDLER, "DidDisconnectFacebook", model);
					}
				});
			}
		});
	}
	
	public static void disconnectTwitter() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {

				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				// Mirrors disconnectFacebook, reporting success under DidDisconnectTwitter.
				snsService.disconnectTwitter(new ModelHttpResponseHandler<Delete>(){
					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
					@Override
					public void onSuccess(Delete model) {
						didSuccess(HANDLER, "DidDisconnectTwitter", model);
					}
				});
			}
		});
	}

	/**
	 * Takes each tweet field as a string and bundles all nine into a PostTwitter, which is passed
	 * to SNSService_ in place of a plain message. The PostHandler callback matches the
	 * one-argument overload.
	 */
	public static void postToTwitter(final String status, final String inReplyId, final String possiblySensitive, final String lat, final String lng, final String placeId, final String displayCoordinates, final String trimUser, final String mediaIds) {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {

				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.postToTwitter(activity, 
						new PostTwitter(status, inReplyId, possiblySensitive, lat,
								lng, placeId, displayCoordinates, trimUser,
								mediaIds),
						new ISNSService.PostHandler() {

							@Override
							public void onPost() {
								Log.d(HANDLER, "Message has been posted to twitter ");
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidPostToTwitter", model);
							}

							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}

						});
			}
		});
	}

	/**
	 * Builds a PostFacebook from the eleven string fields in the order shown. Success is reported
	 * as DidPostToFacebook, the same name the one-argument overload uses.
	 */
	public static void postToFacebook(final String message,
			final String link, final String picture, final String name,
			final String caption, final String description,
			final String actions, final String place, final String tags,
			final String privacy, final String objectAttachment) {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {

				Activity activity = UnityPlayer.currentActivity;
				SNSService_ snsService = SNSService_.getInstance_(activity);
				
				snsService.postToFacebook(activity, 
						new PostFacebook(message, link, picture, name, caption,
								description, actions, place, tags, privacy,
								objectAttachment),
						new ISNSService.PostHandler() {

							@Override
							public void onPost() {
								Log.d(HANDLER, "Message has been posted to facebook ");
								SNSResult model = new SNSResult();
								JSONObject response = new JSONObject();
								try {
									response.put("status", "success");
									model = new SNSResult(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								didSuccess(HANDLER, "DidPostToFacebook", model);
							}

							@Override
							public void onFailure(SYError error) {
								didFail(HANDLER, error);
							}

						});
			}
		});
	}
}
