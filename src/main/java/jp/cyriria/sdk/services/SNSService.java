/*
 * Connects the user's account to Facebook or Twitter and posts to them through a remote service
 * keyed by the device guid from platform. Lookups, disconnects and posts go straight to the
 * web-side snsService with a response handler. Connecting instead opens a web view at a login URL
 * built from platform's base URL, app id and session id. Each post method sets postHandler and
 * clears useWebView; on a not-authorized or invalid-token error it reconnects through the matching
 * connect method and then resends the same post to the caller's handler. useWebView,
 * connectHandler and postHandler are shared fields that each call overwrites, so they reflect the
 * most recent call.
 */
package jp.cyriria.sdk.services;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.sns.PostFacebook;
import jp.cyriria.sdk.sns.PostTwitter;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * SNS alliance service to Facebook and Twitter
 */
@EBean(scope = Scope.Singleton)
public class SNSService implements ISNSService{

	private final static String TAG = "SNSService";
	
	/**
	 * Compared with SNSResult.status in every post callback; only an exact match counts as
	 * success, and any other status goes to the caller's onFailure.
	 */
	public final static String SNS_STATUS_SUCCESS = "success";
	public final static String SNS_STATUS_FAIL = "fail";

	/**
	 * Provider keys sent to snsService and used in the connect URL path; the google key is only
	 * checked by addWithNative.
	 */
	public final static String SNS_TYPE_FACEBOOK = "facebook";
	public final static String SNS_TYPE_TWITTER = "twitter";
	public final static String SNS_TYPE_GOOGLE = "google";
	
	/**
	 * Web-side service with the same simple name, hence the fully qualified type; every remote
	 * call in this class goes through it.
	 */
	@Bean
	jp.cyriria.sdk.web.services.SNSService snsService;

	/**
	 * Supplies guid, base URL, application id and session id, injected as its concrete Platform
	 * class.
	 */
	@Bean(Platform.class)
	IPlatform platform;

	@Bean
	WebViewService webViewService;

	/**
	 * Account type and token scope handed to AccountManager.getAuthTokenByFeatures when
	 * addWithNative handles google.
	 */
	private final static String GOOGLE_ACCOUNT_TYPE = "com.google";
	private final static String GOOGLE_AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";	

	/**
	 * Account type and token type used by addWithNative for twitter.
	 */
	private final static String TWITTER_ACCOUNT_TYPE = "com.twitter.android.auth.login";
	private final static String TWITTER_AUTH_TOKEN_TYPE = "com.twitter.android.oauth.token";
	
	/**
	 * Public flag: true once a connect opens the web view, false again as soon as any post starts.
	 */
	public boolean useWebView = false;
	
	public SNSService(){}
		
	/**
	 * Asks the server for every SNS link of the current guid; the list arrives on responseHandler.
	 */
	@Override 
	public void getConnectedProviders(ListHttpResponseHandler<UserSNS> responseHandler) {
		String guid = platform.getGuid();
		snsService.search(guid, responseHandler);
	}
	
	/**
	 * Same guid lookup as getTwitterInfo, differing only in the provider key.
	 */
	@Override 
	public void getFacebookInfo(ModelHttpResponseHandler<UserSNS> responseHandler)
	{
		String guid = platform.getGuid();		
		snsService.view(guid, SNS_TYPE_FACEBOOK, responseHandler);				
	}

	@Override 
	public void getTwitterInfo(ModelHttpResponseHandler<UserSNS> responseHandler)
	{
		String guid = platform.getGuid();		
		snsService.view(guid, SNS_TYPE_TWITTER, responseHandler);				
	}	
	
	/**
	 * Holds the handler of the most recent connect call; each connect overwrites it.
	 */
	public ConnectHandler connectHandler;
	@Override 
	public void connectToFacebook(Activity activity, ConnectHandler handler)
	{
		connectHandler = handler;
		addWithWebView(activity, SNS_TYPE_FACEBOOK, handler);
	}

	@Override 	
	public void connectToTwitter(Activity activity, ConnectHandler handler)
	{
		connectHandler = handler;
		addWithWebView(activity, SNS_TYPE_TWITTER, handler);
	}

	/**
	 * Builds the URL as baseUrl/externals/connectto/<provider> with app_id, platform=android,
	 * session_id and return_url as query parameters, then opens it in webViewService; for example
	 * provider twitter gives
	 * baseUrl/externals/connectto/twitter?app_id=...&platform=android&session_id=...&return_url=....
	 */
	private void addWithWebView(final Activity activity, final String provider, final ConnectHandler handler)
	{
		useWebView = true;
		// Custom-scheme address passed as return_url so the page has somewhere to hand control
		// back to the app.
		String return_url = "enishsdk://externalsconnecttoaction";
		String login_url = platform.getBaseUrl() + "/externals/connectto/" + provider
				+ "?app_id=" + platform.getApplicationId()
				+ "&platform=android"
				+ "&session_id=" + platform.getSessionId()
				+ "&return_url=" + return_url;
		
		webViewService.open(
			7,
			login_url,
			new int[]{2, 5}
			);
	}

	/**
	 * Maps google and twitter to an account type and token type; any other provider, facebook
	 * included, goes straight to the web view.
	 */
	private void addWithNative(final Activity activity, final String provider, final ConnectHandler handler)
	{
		// Fetch an access token from an account on the device; falls back to the web view
		AccountManager am = AccountManager.get(activity);
		String accountType;
		String authTokenType;
		if (provider.equals(SNS_TYPE_GOOGLE))
		{
			accountType = GOOGLE_ACCOUNT_TYPE;
			authTokenType = GOOGLE_AUTH_TOKEN_TYPE;
		}
		else if (provider.equals(SNS_TYPE_TWITTER))
		{
			accountType = TWITTER_ACCOUNT_TYPE;
			authTokenType = TWITTER_AUTH_TOKEN_TYPE;
		}else{
			addWithWebView(activity, provider, handler);
			return;
		}
		
		// Requests a token from a device account of that type, letting AccountManager show its own
		// screens on activity; with a null Handler the callback runs on the main thread.
		am.getAuthTokenByFeatures(   
				accountType, authTokenType, null, activity, null, null,
				new AccountManagerCallback<Bundle>() {
				    @Override
				    public void run(AccountManagerFuture<Bundle> future) {
				        Bundle bundle;
						try {
							// getResult throws if the request was cancelled or failed, which lands
							// in the catch and falls back to the web view.
							bundle = future.getResult();
					        String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					        Log.i(TAG,"provider::" + provider + ", authToken::" + authToken);
					        // onConnected carries no data, so the caller learns only that a token
					        // was obtained.
					        handler.onConnected();							
						} catch (Exception e) {
							Log.e(TAG,"AccountManager Exception::" + e);
							addWithWebView(activity, provider, handler);
						}
				    }
				}, null);
	}
	
	/**
	 * Plain-text Facebook post; shares postMessage with the plain Twitter post.
	 */
	@Override  
	public void postToFacebook(final Activity activity, final String message, final PostHandler handler)
	{
		postMessage(activity, message, SNS_TYPE_FACEBOOK, handler);
	}
	
	@Override 
	public void postToTwitter(final Activity activity, final String message, final PostHandler handler)
	{
		postMessage(activity, message, SNS_TYPE_TWITTER, handler);
	}

	/**
	 * Handler of the most recent post, overwritten by every post call; the callbacks below use
	 * their own captured handler, not this field.
	 */
	public PostHandler postHandler;
	
	/**
	 * Stores the handler in postHandler and clears useWebView before sending. onPost fires only
	 * when the returned status equals "success"; any other status goes to onFailure.
	 */
	private void postMessage(final Activity activity, final String message, final String provider, final PostHandler handler)
	{
		postHandler = handler;
		useWebView = false;				
		String guid = platform.getGuid();
		// The callback separates three outcomes: a reply whose status is success, a reply with any
		// other status, and an error reply.
		snsService.postMessage(guid, provider, message, new ModelHttpResponseHandler<SNSResult>(){
			@Override 
			public void onSuccess(SNSResult model)
			{
				Log.i(TAG, "post is successful");			
				if(model.status.equals(SNS_STATUS_SUCCESS)){					
					handler.onPost();
				}else{
					// A non-success status becomes an SYError built from a null first argument and
					// the result's data.
					handler.onFailure(new SYError(null, model.getData()));
				}
			}
			
			@Override 
    		public void onFailure(SYError error){
				Log.i(TAG, "post is has failed");
				// Auth token errors: reconnect, then retry the post
				if (error.getCode() == ApplicationError.NOT_AUTHORIZED || error.getCode() == ApplicationError.INVALID_SNS_ACCESS_TOKEN){
					// Bridges the reconnect back to this post: cancel reports
					// ApplicationError.canceledError, a failed connect passes its error through,
					// and a finished connect resends.
					ConnectHandler connecthandler = new ConnectHandler(){
						@Override
						public void onCancel() {
							handler.onFailure(ApplicationError.canceledError());
						}
						@Override
						public void onConnected() {
							// The resend reports to this post's own handler. A resend that fails
							// with the same codes reconnects again.
							postMessage(activity, message, provider, handler);
						}
						@Override
						public void onFailure(SYError error) {
							handler.onFailure(error);
						}
					};
					// The provider picks the connect flow; for example twitter goes to
					// connectToTwitter, which also stores this bridge in connectHandler.
					if(provider.equals(SNS_TYPE_FACEBOOK)){
						connectToFacebook(activity, connecthandler);
					}else if(provider.equals(SNS_TYPE_TWITTER)){
						connectToTwitter(activity, connecthandler);
					}
				}else{
					// Other error codes reach the caller unchanged, without a reconnect.
					handler.onFailure(error);
				}
			}
		});
	}	
		
	/**
	 * Removes the Facebook link for the current guid; the Delete result arrives on
	 * responseHandler.
	 */
	@Override 
	public void disconnectFacebook(ModelHttpResponseHandler<Delete> responseHandler)
	{
		String guid = platform.getGuid();
		snsService.delete(guid, SNS_TYPE_FACEBOOK, responseHandler);		
	}

	@Override 
	public void disconnectTwitter(ModelHttpResponseHandler<Delete> responseHandler)
	{
		String guid = platform.getGuid();
		snsService.delete(guid, SNS_TYPE_TWITTER, responseHandler);		
	}

	/**
	 * Packs the Facebook fields into a PostFacebook in the constructor's order and hands it to the
	 * PostFacebook overload, so both forms share the same reconnect handling.
	 */
	@Override  
	public void postToFacebook(final Activity activity, final String message, final String link, final String picture, final String name, 
			final String caption, final String description, final String actions, final String place, final String tags, final String privacy, 
			final String objectAttachment, final PostHandler handler){
		PostFacebook post = new PostFacebook(message, 
				link, 
				picture, 
				name, 
				caption, 
				description, 
				actions, 
				place, 
				tags, 
				privacy, 
				objectAttachment);
		postToFacebook(activity, post, handler);
	}
 
	/**
	 * Packs the Twitter fields into a PostTwitter and hands it to the PostTwitter overload, which
	 * does the sending and reconnecting.
	 */
	@Override   
	public void postToTwitter(final Activity activity, final String status, final String inReplyId, final String possiblySensitive, final String lat, 
			final String lng, final String placeId, final String displayCoordinates, final String trimUser, final String mediaIds, 
			final PostHandler handler){
		PostTwitter post = new PostTwitter(status, 
				inReplyId, 
				possiblySensitive, 
				lat, 
				lng, 
				placeId, 
				displayCoordinates, 
				trimUser, 
				mediaIds);
		postToTwitter(activity, post, handler);
	}
	
	

	/**
	 * Same success and reconnect rules as postMessage, but sends the structured post through
	 * snsService.postToFacebook; after a reconnect the same PostFacebook object is resent.
	 */
	@Override 
	public void postToFacebook(final Activity activity, final PostFacebook post, final PostHandler handler)
	{
		postHandler = handler;
		useWebView = false;				
		String guid = platform.getGuid();
		snsService.postToFacebook(guid, post, new ModelHttpResponseHandler<SNSResult>(){
			@Override 
			public void onSuccess(SNSResult model)
			{
				Log.i(TAG, "post is successful");			
				if(model.status.equals(SNS_STATUS_SUCCESS)){					
					handler.onPost();
				}else{
					handler.onFailure(new SYError(null, model.getData()));
				}
			}
			@Override 
    		public void onFailure(SYError error){
				Log.i(TAG, "post is has failed");
				if (error.getCode() == ApplicationError.NOT_AUTHORIZED || error.getCode() == ApplicationError.INVALID_SNS_ACCESS_TOKEN){
					ConnectHandler connecthandler = new ConnectHandler(){
						@Override
						public void onCancel() {
							handler.onFailure(ApplicationError.canceledError());
						}
						@Override
						public void onConnected() {
							postToFacebook(activity, post, handler);
						}
						@Override
						public void onFailure(SYError error) {
							handler.onFailure(error);
						}
					};
					connectToFacebook(activity, connecthandler);
				}else{
					handler.onFailure(error);
				}
			}
		});
	}

    /**
     * Twitter counterpart of the structured Facebook post; token errors reconnect through
     * connectToTwitter and then resend the same PostTwitter.
     */
    @Override  
    public void postToTwitter(final Activity activity, final PostTwitter post, final PostHandler handler){
        postHandler = handler;
        useWebView = false;             
        String guid = platform.getGuid();
        snsService.postToTwitter(guid, post, new ModelHttpResponseHandler<SNSResult>(){
            @Override 
            public void onSuccess(SNSResult model)
            {
                Log.i(TAG, "post is successful");           
                if(model.status.equals(SNS_STATUS_SUCCESS)){                    
                    handler.onPost();
                }else{
                    handler.onFailure(new SYError(null, model.getData()));
                }
            }
            @Override 
            public void onFailure(SYError error){
                Log.i(TAG, "post is has failed");

                if (error.getCode() == ApplicationError.NOT_AUTHORIZED || error.getCode() == ApplicationError.INVALID_SNS_ACCESS_TOKEN){
                    ConnectHandler connecthandler = new ConnectHandler(){
                        @Override
                        public void onCancel() {
                            handler.onFailure(ApplicationError.canceledError());
                        }
                        @Override
                        public void onConnected() {
                            postToTwitter(activity, post, handler);
                        }
                        @Override
                        public void onFailure(SYError error) {
                            handler.onFailure(error);
                        }
                    };
                    connectToTwitter(activity, connecthandler);
                }else{
                    handler.onFailure(error);
                }
            }
        });
    }
	
}
