/*
 * Exposes friend operations (add, get, remove, list) to Unity as static entry points. Each method
 * wraps its work in a ServiceCommand passed to the inherited callInThread. That command fetches
 * the FriendService_ instance for the current Unity activity, issues the request, and sends the
 * asynchronous outcome either to didSuccess with a method name such as DidAdd or to didFail. No
 * state is kept between calls beyond the constant handler name, and results reach Unity only
 * through these callbacks, never as return values.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.services.FriendService_;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public class FriendService extends Service {

    /**
     * Receiver name given with every success and failure callback, so all friend results,
     * including errors, arrive at one receiver and are told apart only by the method name.
     */
    private static final String HANDLER = "FriendHandler";

    /**
     * The id is final so the anonymous command can capture it; the call returns at once and the
     * UserFriend result arrives later as DidAdd.
     */
    public static void add(final String friendId) {

        FriendService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                // The activity is read when the command runs rather than when add is called, so it
                // is whichever activity Unity holds at that moment.
                Activity activity = UnityPlayer.currentActivity;
                FriendService_ service = FriendService_.getInstance_(activity);

                service.add(friendId, new ModelHttpResponseHandler<UserFriend>() {
                    @Override
                    public void onSuccess(UserFriend model) {
                        didSuccess(HANDLER, "DidAdd", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    /**
     * Fetches one friend record; success reports DidGet with the UserFriend model.
     */
    public static void get(final String friendId) {
        FriendService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                FriendService_ service = FriendService_.getInstance_(activity);

                service.get(friendId, new ModelHttpResponseHandler<UserFriend>() {
                    @Override
                    public void onSuccess(UserFriend model) {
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

    /**
     * Success yields a Delete model rather than a UserFriend, reported as DidRemove.
     */
    public static void remove(final String friendId) {
        FriendService.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                FriendService_ service = FriendService_.getInstance_(activity);

                service.remove(friendId, new ModelHttpResponseHandler<Delete>() {
                    @Override
                    public void onSuccess(Delete model) {
                        didSuccess(HANDLER, "DidRemove", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    /**
     * guid, limit, offset and filter pass through unchanged, so any meaning or range checks for
     * them belong to FriendService_.getList; the whole ModelList is reported as DidGetList.
     */
    public static void getList(final String guid, final int limit, final int offset, final String filter) {

        FriendService.callInThread(new ServiceCommand() {

            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                FriendService_ service = FriendService_.getInstance_(activity);

                service.getList(guid, limit, offset, filter, new ListHttpResponseHandler<UserFriend>() {
                    @Override
                    public void onSuccess(ModelList<UserFriend> model) {
                        didSuccess(HANDLER, "DidGetList", model);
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
