/*
 * Singleton holder for AWSHttpClient: getInstance_ creates the one instance from the application
 * context. init_ copies that context into the inherited context field that sendRequest needs to
 * build its RequestQueue. Both service holders fetch this same instance, so they share one queue.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AWSHttpClient_
	extends AWSHttpClient
{


	private Context context_;

	private AWSHttpClient_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if (context_ instanceof Activity) {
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
		context = context_;
	}

	private static AWSHttpClient_ instance_;

	public static AWSHttpClient_ getInstance_(final Context context) {
		if (instance_ == null) {
			instance_ = new AWSHttpClient_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

}
