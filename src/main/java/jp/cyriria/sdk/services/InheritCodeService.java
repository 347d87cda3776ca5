/*
 * Singleton that creates an inherit code protected by a password, or changes the password of an
 * existing code, for the current user. Both calls take the user's guid from the platform and hand
 * the request to InheritCodesService. Results come back only through the response handler.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.services.interfaces.IInheritCodeService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.InheritCodesService;

@EBean(scope = Scope.Singleton)
public class InheritCodeService implements IInheritCodeService {

	private static final String TAG = "InheritCode";

	/**
	 * Provides the guid that identifies the current user in both requests.
	 */
	@Bean(Platform.class)
	IPlatform platform;

	@Bean
	protected InheritCodesService inheritCodesService;

	public InheritCodeService() {
	}

	@Override
	public void createWithPassword(final String password,
			ModelHttpResponseHandler<InheritCode> responseHandler) {
		Log.i(TAG, "createWithPassword");
		// Sends the current guid with the chosen password; the code itself is created by the
		// server and returned through the handler.
		this.inheritCodesService.create(this.platform.getGuid(), password,
				responseHandler);
	}

	@Override
	public void updatePassword(final String inheritCode, final String password,
			ModelHttpResponseHandler<InheritCode> responseHandler) {
		Log.i(TAG, "resetPassword");
		// Both the existing inherit code and the new password go with the current guid, so only
		// codes belonging to this user are addressed.
		this.inheritCodesService.update(this.platform.getGuid(), inheritCode,
				password, responseHandler);
	}
}
