/*
 * Singleton holder for AWSKinesisWebService, built the same way as the credential service holder.
 * getInstance_ lazily creates one instance from the application context, and init_ assigns the
 * shared AWSHttpClient_ singleton. As a result, Kinesis and STS calls go through the same client
 * and request queue.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AWSKinesisWebService_
	extends AWSKinesisWebService
{


	private Context context_;

	private AWSKinesisWebService_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if (context_ instanceof Activity) {
			((AWSHttpClient_) awsHttpClient).afterSetContentView_();
		}
	}

	public View findViewById(int id) {
		if (!(context_ instanceof Activity)) {
			return null;
		}
		Activity activity_ = ((Activity) context_);
		return activity_.findViewById(id);
	}

	private void init_() {
		if (context_ instanceof Activity) {
			Activity activity = ((Activity) context_);
		}
		awsHttpClient = AWSHttpClient_.getInstance_(context_);
	}

	private static AWSKinesisWebService_ instance_;

	public static AWSKinesisWebService_ getInstance_(final Context context) {
		if (instance_ == null) {
			// Later calls return this first instance whatever context they pass.
			instance_ = new AWSKinesisWebService_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

}
