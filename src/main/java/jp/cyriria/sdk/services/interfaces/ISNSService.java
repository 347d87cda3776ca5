/*
 * Contract for linking the user to Facebook and Twitter and posting to them. The connect methods
 * report through ConnectHandler, with connected, failure or cancel outcomes. Posts report through
 * PostHandler, which has no cancel case. Each network can be posted to in three ways: every field
 * as a separate string, a message alone, or a PostFacebook or PostTwitter parameter object.
 * Queries for linked providers and per-network info return UserSNS models through the web response
 * handlers, and disconnects return a Delete model.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.sns.PostFacebook;
import jp.cyriria.sdk.sns.PostTwitter;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface ISNSService {
	
	public interface ConnectHandler {
		public void onConnected();
		public void onFailure(SYError error);
		public void onCancel();
	}
	
	public interface PostHandler {
		public void onPost();
		public void onFailure(SYError error);
	}
	
	public void getConnectedProviders(
			final ListHttpResponseHandler<UserSNS> responseHandler);
	
	public void postToFacebook(Activity activityContext, 
			String message, 
			String link, 
			String picture, 
			String name, 
			String caption, 
			String description, 
			String actions, 
			String place, 
			String tags, 
			String privacy, 
			String objectAttachment, 
			PostHandler handler);

	public void postToFacebook(Activity activityContext, 
			String message, 
			PostHandler handler);

	public void postToFacebook(Activity activityContext, 
			PostFacebook params, 
			PostHandler handler);

	/**
	 * Coordinates and flags such as lat, lng and possiblySensitive are passed as strings, like
	 * every other field.
	 */
	public void postToTwitter(Activity activityContext, 
			String status, 
			String inReplyId, 
			String possiblySensitive, 
			String lat, 
			String lng, 
			String placeId, 
			String displayCoordinates, 
			String trimUser, 
			String mediaIds, 
			PostHandler handler);

	public void postToTwitter(Activity activityContext, 
			String message, 
			PostHandler handler);

	public void postToTwitter(Activity activityContext,
			PostTwitter params, PostHandler handler);
	
	public void disconnectFacebook(
			final ModelHttpResponseHandler<Delete> responseHandler);

	public void disconnectTwitter(
			final ModelHttpResponseHandler<Delete> responseHandler);

	public void connectToTwitter(Activity activityContext, ConnectHandler connectHandler);

	public void connectToFacebook(Activity activityContext, final ConnectHandler connectHandler);

	public void getFacebookInfo(
			final ModelHttpResponseHandler<UserSNS> responseHandler);
	
	public void getTwitterInfo(
			final ModelHttpResponseHandler<UserSNS> responseHandler);
	
}
