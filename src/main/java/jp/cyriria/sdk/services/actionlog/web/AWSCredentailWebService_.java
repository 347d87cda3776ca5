/*
 * Singleton holder for AWSCredentailWebService: getInstance_ creates the one instance lazily from
 * the application context, and the constructor wires in the shared AWSHttpClient_ singleton
 * through init_.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AWSCredentailWebService_
	extends AWSCredentailWebService
{


	private Context context_;

	private AWSCredentailWebService_(Context context) {
		context_ = context;
		init_();
	}

	/**
	 * The constructor is private and getInstance_ stores the application context, which is not an
	 * Activity, so this forward does not run for that instance.
	 */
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

	private static AWSCredentailWebService_ instance_;

	public static AWSCredentailWebService_ getInstance_(final Context context) {
		if (instance_ == null) {
			// The application context is stored so the singleton does not hold an Activity;
			// contexts passed on later calls are ignored.
			instance_ = new AWSCredentailWebService_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

}
