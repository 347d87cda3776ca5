/*
 * Passes open and close requests from Unity to CommunityService_, each running inside a
 * ServiceCommand passed to callInThread.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.CommunityService_;
import jp.cyriria.sdk.services.interfaces.ICommunityService;

public class CommunityService extends Service {

    private static final String HANDLER = "CommunityHandler";

    /**
     * DidOpen is sent only from onClose, so Unity hears of it once the handler's onClose fires,
     * with "{}" as the message.
     */
    public static void open() {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                CommunityService_ service = CommunityService_.getInstance_(activity);

                service.open(new ICommunityService.OpenHandler() {
                    @Override
                    public void onClose() {
                        UnityPlayer.UnitySendMessage(HANDLER, "DidOpen", "{}");
                    }
                });

            }
        });
    }

    /**
     * close reports nothing back to Unity, since no handler is given.
     */
    public static void close() {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                CommunityService_ service = CommunityService_.getInstance_(activity);
                service.close();
            }
        });
    }

}
