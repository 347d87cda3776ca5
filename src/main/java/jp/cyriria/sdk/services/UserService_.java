/*
 * Singleton subclass that sets UserService's web-side user service from that service's own
 * singleton. getInstance_ builds the instance once with the application context and returns it on
 * every later call.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class UserService_
    extends UserService
{

    private Context context_;
    private static UserService_ instance_;

    private UserService_(Context context_) {
        this.context_ = context_;
        init_();
    }

    /**
     * Forwards the after-layout step to the user service only for an Activity context.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((jp.cyriria.sdk.web.services.UserService_) userService).afterSetContentView_();
        }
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
        // Shares the web-side user service singleton with every other caller of its getInstance_.
        userService = jp.cyriria.sdk.web.services.UserService_.getInstance_(context_);

    }

    /**
     * The Activity or the Application Context should be passed as context.
     */
    public static UserService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new UserService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the context chosen by the first getInstance_ call stays in use.
     */
    public void rebind(Context context) {
    }

}
