/*
 * Registers the device for push notifications and reports the resulting token to Unity. register
 * picks Amazon Device Messaging when the store is "amazon" and ADM is available, and GCM
 * otherwise. If the chosen system already holds a registration id, asyncRegister sends it with the
 * user's GUID and credential to PushTokensService. Without one, PushService_ starts a registration
 * whose later result comes through REGISTER_HANDLER. Both paths report DidRegister on success, so
 * Unity receives the same callback either way.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.PushService_;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IPushService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.PushTokensService;
import jp.cyriria.sdk.web.services.PushTokensService_;

public class PushService extends Service {

    private static final String TAG = "PushService";
    private static final String HANDLER = "PushHandler";

    /** Hands the outcome of a registration that GCM or ADM completes later to Unity. */
    private static final IPushService.RegisterHandler REGISTER_HANDLER = new IPushService.RegisterHandler() {
        @Override
        public void onRegister(PushToken pushToken) {
            didSuccess(HANDLER, "DidRegister", pushToken);
        }

        @Override
        public void onFailure(SYError error) {
            didFail(HANDLER, error);
        }
    };

    public static void register(final int notificationTypes) {

        PushService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                IPlatform platform = Platform_.getInstance_(activity);

                // The store check comes first, so a device where ADM is available still uses GCM
                // unless the store is "amazon".
                if (platform.getStore().equals("amazon") && jp.cyriria.sdk.services.PushService.isADMAvailable()) {
                    final ADM adm = new ADM(activity);
                    // Without a stored ADM id, registration starts through the push service, whose
                    // handler hands the later result to Unity. With one, the id goes to the server at once.
                    if (adm.getRegistrationId() == null) {
                        PushService_.getInstance_(activity).register(REGISTER_HANDLER);
                    } else {
                        asyncRegister(adm.getRegistrationId());
                    }
                } else {
                    // These GCMRegistrar checks throw if the device lacks GCM support or the
                    // manifest lacks the required declarations, ending the command before any
                    // registration.
                    GCMRegistrar.checkDevice(activity);
                    GCMRegistrar.checkManifest(activity);
                    final String regId = GCMRegistrar.getRegistrationId(activity);

                    // GCMRegistrar returns an empty string rather than null when no id is stored,
                    // unlike the ADM null check above.
                    if (regId.equals("")) {
                        PushService_.getInstance_(activity).register(REGISTER_HANDLER);
                    } else {
                        asyncRegister(regId);
                    }
                }
            }
        });

    }

    /**
     * Runs on whichever thread calls it, here from inside the register command, and reads the
     * current activity again instead of taking it as a parameter.
     */
    private static void asyncRegister(String registerId) {
        Activity activity = UnityPlayer.currentActivity;
        PushTokensService pushTokensService = PushTokensService_.getInstance_(activity);
        IPlatform platform = Platform_.getInstance_(activity);

        pushTokensService.create(
            platform.getGuid(),
            platform.getCredential(),
            registerId,
            new ModelHttpResponseHandler<PushToken>() {

                @Override
                public void onSuccess(PushToken model) {
                    Log.i(TAG, "register is successful");
                    didSuccess(HANDLER, "DidRegister", model);
                }

                @Override
                public void onFailure(SYError error) {
                    Log.i(TAG, "register is failure");
                    didFail(HANDLER, error);
                }
            }
        );
    }
}
