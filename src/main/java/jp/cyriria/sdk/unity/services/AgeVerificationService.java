/*
 * Offers two Unity-callable operations, verify and register. Each wraps its work in a
 * ServiceCommand for callInThread, gets AgeVerificationService_ for the current Unity activity and
 * forwards the callback to the Unity object "AgeVerificationHandler". verify has three outcomes:
 * verified with a model, not verified with no model, or failure. register sends the birth month
 * and reports "DidRegister" or a failure.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.AgeVerificationService_;
import jp.cyriria.sdk.services.interfaces.IAgeVerificationService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class AgeVerificationService extends Service {

	private static final String HANDLER = "AgeVerificationHandler";

	private static final String TAG = "UnityAgeVerificationService";

	// Verify
	public static void verify() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgeVerificationService_ service = AgeVerificationService_
						.getInstance_(context);
				service.verify(new IAgeVerificationService.AgeVerificationHandler() {
					@Override
					public void onVerified(final AgeVerification av) {
						Log.i(TAG, "onVerified");

						AgeVerificationService.didSuccess(HANDLER, "OnVerified",
								av);
					}

					@Override
					public void onNotVerified() {
						Log.i(TAG, "onNotVerified");

						// This outcome has no model, so it skips didSuccess and sends an
						// empty-string payload straight to Unity.
						UnityPlayer.UnitySendMessage(HANDLER, "OnNotVerified",
								"");
					}

					@Override
					public void onFailure(final SYError error) {
						// Uses the two-argument didFail, with no method name, unlike AdminService.
						AgeVerificationService.didFail(HANDLER, error);
					}
				});
			}
		});
	}

	// Register
	public static void register(final String birthmonth) {
		// birthmonth is captured as final and passed on unchanged; its format is not checked here.
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgeVerificationService_ service = AgeVerificationService_
						.getInstance_(context);
				service.register(birthmonth,
						new ModelHttpResponseHandler<AgeVerification>() {
							@Override
							public void onSuccess(final AgeVerification av) {
								Log.i(TAG, "register onSuccess");
								AgeVerificationService.didSuccess(HANDLER,
										"DidRegister", av);
							}

							@Override
							public void onFailure(final SYError error) {
								Log.i(TAG, "register onFailure");
								AgeVerificationService.didFail(HANDLER, error);
							}
						});
			}
		});
	}

}
