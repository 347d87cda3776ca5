/*
 * Wraps inherit-code creation and password updates for Unity. Each static method queues a
 * ServiceCommand through callInThread, and that command calls InheritCodeService_ for the current
 * activity. The InheritCode result or the SYError is then forwarded to Unity through didSuccess or
 * didFail.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.InheritCodeService_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class InheritCodeService extends Service {
    private static final String HANDLER = "InheritCodeHandler";

    /**
     * Creates an inherit code protected by the given password; success reports
     * DidCreateWithPassword.
     */
    public static void createWithPassword(final String password) {
    	InheritCodeService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
		        Activity activity = UnityPlayer.currentActivity;
		        InheritCodeService_ service = InheritCodeService_.getInstance_(activity);

		        service.createWithPassword(password, new ModelHttpResponseHandler<InheritCode>() {
		        	@Override
					public void onFailure(SYError error) {
		        		didFail(HANDLER, error);
					}

					@Override
					public void onSuccess(InheritCode model) {
						didSuccess(HANDLER, "DidCreateWithPassword", model);
					}
		        });
	        }
    	});
    }

    /**
     * Changes the password of an existing inherit code; success is reported under the method name
     * DidResetPassword, so the Unity side must listen for that name rather than one matching this
     * method.
     */
    public static void updatePassword(final String inheritCode, final String password) {
    	InheritCodeService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
		        Activity activity = UnityPlayer.currentActivity;
		        InheritCodeService_ service = InheritCodeService_.getInstance_(activity);

		        service.updatePassword(inheritCode, password, new ModelHttpResponseHandler<InheritCode>() {
					public void onFailure(SYError error) {
		        		didFail(HANDLER, error);
					}
					@Override
					public void onSuccess(InheritCode model) {
						didSuccess(HANDLER, "DidResetPassword", model);
					}
		        });
	        }
    	});
    }
}
