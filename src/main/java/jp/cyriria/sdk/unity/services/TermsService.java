/*
 * Unity-facing calls for terms of service: fetching their status, recording agreement and showing
 * them. Each one runs on a thread from callInThread and looks up the TermsService_ instance for
 * UnityPlayer.currentActivity. Results go to the Unity object named TermsHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.services.TermsService_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class TermsService extends Service {
	private static final String HANDLER = "TermsHandler";

	public static void getStatus() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				TermsService_ service = TermsService_.getInstance_(activity);
				// The status request returns a Terms model, delivered as DidGetStatus. A null
				// model arrives as {}.
				service.getStatus(new ModelHttpResponseHandler<Terms>() {
					@Override
					public void onSuccess(Terms model) {
						didSuccess(HANDLER, "DidGetStatus", model);
					}

					@Override
					public void onFailure(SYError error) {
						// Failures use the shared DidFail method with a JSON payload.
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	public static void agree() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				
				Activity activity = UnityPlayer.currentActivity;
				TermsService_ service = TermsService_.getInstance_(activity);
				service.agree(new ModelHttpResponseHandler<Terms>() {

					@Override
					public void onSuccess(Terms model) {
						// Agreement also returns a Terms model, sent under DidAgree.
						didSuccess(HANDLER, "DidAgree", model);
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	public static void showTerms() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				TermsService_ service = TermsService_.getInstance_(activity);
				// No callback is passed, so showTerms sends nothing back to Unity on success or on
				// failure.
				service.showTerms();
			}
		});
	}
}
