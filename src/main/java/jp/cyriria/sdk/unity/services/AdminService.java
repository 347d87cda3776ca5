/*
 * Lets Unity delete the current user: the call is queued through callInThread, and the result is
 * sent to the Unity object "AdminHandler".
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.services.AdminService_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class AdminService extends Service {

	private static final String HANDLER = "AdminHandler";

	// Delete user
	public static void deleteUser() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				// The activity is read when the command executes, not when deleteUser is called.
				Activity context = UnityPlayer.currentActivity;
				AdminService_ service = AdminService_.getInstance_(context);
				service.deleteUser(new ModelHttpResponseHandler<Status>() {
					@Override
					public void onSuccess(final Status model) {
						// Success goes to "DidDeleteUser"; failure, through didFail, to
						// "DidDeleteUserFail".
						AdminService.didSuccess(HANDLER, "DidDeleteUser", model);
					}

					@Override
					public void onFailure(final SYError error) {
						AdminService.didFail(HANDLER, "DidDeleteUser", error);
					}
				});
			}
		});
	}

}
