/*
 * Deletes the current user through the web user service outside production mode. On success it
 * clears the platform's stored credential and session, then notifies the caller. Failures are
 * passed through unchanged.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.services.interfaces.IAdminService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

@EBean(scope = Scope.Singleton)
public class AdminService implements IAdminService {

	private static final String TAG = "AdminService";

	@Bean(Platform.class)
	Platform platform;

	@Bean
	jp.cyriria.sdk.web.services.UserService userService;

	@Override
	public void deleteUser(final ModelHttpResponseHandler<Status> handler) {

		// In production the call only logs and returns, so the caller's handler is never invoked.
		if (platform.getBridgeMode().equals(Platform.MODE_PRODUCTION)) {
			Log.d(TAG, "Can not delete the user in production");
			return;
		}

		userService.delete(new ModelHttpResponseHandler<Status>() {

			@Override
			public void onSuccess(Status model) {
				// Local credential and session are cleared only after the server confirms the
				// deletion, and before the caller hears of success.
				platform.destroyCredential();
				platform.destroySession();

				handler.onSuccess(model);
			}

			@Override
			public void onFailure(SYError error) {
				// On failure the credential and session are kept.
				handler.onFailure(error);
			}
		});

	}

}
