/*
 * Generated singleton subclass of UserFriendService. It builds one instance bound to the
 * application context and, during construction, fills the inherited client field with the
 * HttpClient_ singleton.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class UserFriendService_
    extends UserFriendService
{
    private Context context_;
    /**
     * Created lazily by getInstance_ and then reused. Only the first caller's context is ever
     * used.
     */
    private static UserFriendService_ instance_;

    private UserFriendService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((HttpClient_) client).afterSetContentView_();
        }
    }

    public void rebind(Context context) {
    }

    public static UserFriendService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored, not the caller's context. An application context
            // is not an Activity, so the Activity branches below do not run for this instance.
            instance_ = new UserFriendService_(context.getApplicationContext());
        }
        return instance_;
    }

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
        // This runs from the constructor, so client is set before any service method can be
        // called.
        client = HttpClient_.getInstance_(context_);
    }

}
