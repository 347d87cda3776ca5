/*
 * Lazily created singleton subclass of FriendService that wires its dependencies by hand.
 * getInstance_ builds the one instance from the application context, and init_ fills platform and
 * userfriendService from those classes' own getInstance_ singletons. The Activity checks only take
 * effect when the stored context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.UserFriendService_;

public final class FriendService_
    extends FriendService
{

    private Context context_;
    /**
     * Holds the one shared instance; it is created on the first getInstance_ call and kept for the
     * life of the process.
     */
    private static FriendService_ instance_;

    private FriendService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Passes the content-view callback on to both dependencies only when the stored context is
        // an Activity.
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((UserFriendService_) userfriendService).afterSetContentView_();
        }
    }

    /**
     * Null unless context_ is an Activity.
     */
    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Both dependencies are the shared singletons, so state in Platform_ is the same object
        // that other services see.
        platform = Platform_.getInstance_(context_);
        userfriendService = UserFriendService_.getInstance_(context_);
    }

    public static FriendService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Only the first caller's context matters, and only its application context is kept;
            // context arguments passed on later calls are ignored.
            instance_ = new FriendService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the instance stays bound to the context it was created with.
     */
    public void rebind(Context context) {
    }

}
