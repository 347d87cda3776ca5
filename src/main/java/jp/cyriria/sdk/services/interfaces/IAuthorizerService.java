/*
 * Contract for signing a user in and managing the account. The authorize, login and reset methods
 * take an Activity and report through AuthorizeHandler, which gives a Session on success, an
 * SYError on failure, or a cancel. accountSetting reports through SettingHandler, which has the
 * same three outcomes but no Session.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;

public interface IAuthorizerService {
	interface SettingHandler {

		public void onSuccess();

		public void onFailure(SYError error);

		public void onCancel();

	}

	interface AuthorizeHandler {

		public void onAuthorized(Session session);

		public void onFailure(SYError error);

		public void onCancel();

	}
	
	public void authorizeWithDevice(String language, Activity activity,
			AuthorizeHandler handler);

	public void authorizeWithAccount(String language, Activity activity,
			AuthorizeHandler handler);

	public void authorizeWithCode(Activity activity, String code, String password, String language,
			AuthorizeHandler handler);

	public void loginByFacebook(String language, Activity activity,
			AuthorizeHandler handler);

	public void loginByTwitter(String language, Activity activity,
			AuthorizeHandler handler);

	public void loginByMailAddress(String language, Activity activity,
			AuthorizeHandler handler);

	public void reset(String accessToken, Activity activity,
			AuthorizeHandler handler);

	public void accountSetting(Activity activity, SettingHandler handler);

}
