/*
 * Relays user lookups from Unity to UserService_. get and getList each hand a ServiceCommand to
 * callInThread. When that command executes, it obtains UserService_ for
 * UnityPlayer.currentActivity and issues the request. It reports the outcome to the Unity object
 * named by HANDLER: a User as "DidGet", a ModelList of users as "DidGetList", or an SYError
 * through didFail.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.services.UserService_;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class UserService extends Service {
    /**
     * Passed as the handler name to every didSuccess and didFail call in this class.
     */
    private static final String HANDLER = "UserHandler";

    public static void get(final String guid) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                // currentActivity is read when the command executes, not at the moment get is
                // called.
                Activity activity = UnityPlayer.currentActivity;
                UserService_ service = UserService_.getInstance_(activity);
                service.get(guid, new ModelHttpResponseHandler<User>() {
                    @Override
                    public void onSuccess(User model) {
                        didSuccess(HANDLER, "DidGet", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    public static void getList(final String[] guids) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                UserService_ service = UserService_.getInstance_(activity);
                service.getList(guids, new ListHttpResponseHandler<User>() {
                    @Override
                    public void onSuccess(ModelList<User> list) {
                        didSuccess(HANDLER, "DidGetList", list);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

}
