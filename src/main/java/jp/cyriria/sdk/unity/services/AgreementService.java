/*
 * Bridges Unity to the legal documents: four getters fetch an Agreement model and four show
 * methods display a document. Each method queues a ServiceCommand through callInThread, which gets
 * AgreementService_ for UnityPlayer.currentActivity. Every getter reports success to
 * "AgreementHandler" as "DidGet", and every show method reports "DidClose" with a "{}" payload.
 * All failures go through the two-argument didFail.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Agreement;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.AgreementService_;
import jp.cyriria.sdk.services.interfaces.IAgreementService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class AgreementService extends Service {

	private static final String HANDLER = "AgreementHandler";
	
	/**
	 * Fetches the use policy; the model reaches Unity through didSuccess.
	 */
	public static void getUsePolicy() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.getUsePolicy(new ModelHttpResponseHandler<Agreement>() {
					@Override
					public void onSuccess(final Agreement model) {
						// All four getters use this same message name, so the name alone does not
						// tell Unity which document came back.
						AgreementService.didSuccess(HANDLER, "DidGet", model);
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as getUsePolicy, but it fetches the trade-law document.
	 */
	public static void getTradeLaw() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.getTradeLaw(new ModelHttpResponseHandler<Agreement>() {
					@Override
					public void onSuccess(final Agreement model) {
						AgreementService.didSuccess(HANDLER, "DidGet", model);
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as getUsePolicy, but it fetches the currency document.
	 */
	public static void getCurrency() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.getCurrency(new ModelHttpResponseHandler<Agreement>() {
					@Override
					public void onSuccess(final Agreement model) {
						AgreementService.didSuccess(HANDLER, "DidGet", model);
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as getUsePolicy, plus log lines for the call, success and failure.
	 */
	public static void getPrivacyPolicy() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				// Logged at warning level with the method name as the tag, so the trace shows up
				// next to other warnings.
				Log.w("getPrivacyPolicy","call");
				service.getPrivacyPolicy(new ModelHttpResponseHandler<Agreement>() {
					@Override
					public void onSuccess(final Agreement model) {
						Log.w("getPrivacyPolicy","success");
						AgreementService.didSuccess(HANDLER, "DidGet", model);
					}

					@Override
					public void onFailure(final SYError error) {
						Log.w("getPrivacyPolicy","fail");
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * The show methods take an AgreementHandler, which signals closing instead of returning a
	 * model.
	 */
	public static void showUsePolicy() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.showUsePolicy(new IAgreementService.AgreementHandler() {
					@Override
					public void onClose() {
						// Sends "{}", an empty JSON object, rather than the empty string that
						// OnNotVerified uses.
						UnityPlayer.UnitySendMessage(HANDLER, "DidClose", "{}");
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Shows the trade-law document and reports its closing like showUsePolicy.
	 */
	public static void showTradeLaw() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.showTradeLaw(new IAgreementService.AgreementHandler() {
					@Override
					public void onClose() {
						UnityPlayer.UnitySendMessage(HANDLER, "DidClose", "{}");
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Shows the currency document and reports its closing like showUsePolicy.
	 */
	public static void showCurrency() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.showCurrency(new IAgreementService.AgreementHandler() {
					@Override
					public void onClose() {
						UnityPlayer.UnitySendMessage(HANDLER, "DidClose", "{}");
					}

					@Override
					public void onFailure(final SYError error) {
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}
	
	/**
	 * Shows the privacy policy. Unlike getPrivacyPolicy, it writes no log lines.
	 */
	public static void showPrivacyPolicy() {
		callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity context = UnityPlayer.currentActivity;
				AgreementService_ service = AgreementService_
						.getInstance_(context);
				service.showPrivacyPolicy(new IAgreementService.AgreementHandler() {
					@Override
					public void onClose() {
						UnityPlayer.UnitySendMessage(HANDLER, "DidClose", "{}");
					}
	
					@Override
					public void onFailure(final SYError error) {
						// A failed display sends no "DidClose", so Unity gets either a close or a
						// failure for each call.
						AgreementService.didFail(HANDLER, error);
					}
				});
			}
		});
	}

}
