/*
 * Shows at most one modal loading dialog at a time and keeps it in a field so it can be closed
 * later. openLoadingIndicator dismisses any dialog still held before it creates and shows a new
 * one, and closeLoadingIndicator dismisses the held dialog and clears the field.
 */
package jp.cyriria.sdk.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.utilities.DynR;

@EBean(scope = Scope.Singleton)
public class IndicatorService extends Service {

	private static final String TAG = "IndicatorService";

	@RootContext
	protected Context context;
	
	/**
	 * Null means no indicator is held; both methods keep this true after they run.
	 */
	protected ProgressDialog dialog = null;

	public void openLoadingIndicator(Context context, boolean cancelable) {
		Log.d(TAG, "openLoadingIndicator");
		// Opening again while a dialog is shown replaces it, so repeated opens never stack
		// dialogs.
		if (this.dialog != null) {
			//dialogが表示されている場合は閉じる
			if(this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			this.dialog = null;
		}
		this.dialog = new ProgressDialog(context);
		// The message text comes from the string resource named loadingIndicatorText, looked up by
		// name through DynR.
		this.dialog.setMessage(context.getString(DynR.string(context, "loadingIndicatorText")));
		this.dialog.setCancelable(cancelable);
		this.dialog.show();
	}

	public void closeLoadingIndicator() {
		//表示中のIndicatorがあれば閉じる
		if (this.dialog != null) {
			this.dialog.dismiss();
			// Clearing the field makes a second close call, or a close with nothing open, do
			// nothing.
			this.dialog = null;
		}
	}
}
