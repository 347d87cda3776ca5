/*
 * Singleton holder for AdminService that fills in its user service and platform from their own
 * singletons. Unlike the action-log holders, it sets no context field on the parent. getInstance_
 * passes the application context, so afterSetContentView_ does nothing and findViewById returns
 * null on that path.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdminService_
    extends AdminService
{

    private Context context_;
    private static AdminService_ instance_;

    private AdminService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the view hook to both dependencies only when the stored context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((jp.cyriria.sdk.web.services.UserService_) userService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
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
        userService = jp.cyriria.sdk.web.services.UserService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

    /**
     * Lazy and not synchronized; the first caller's application context serves every later call.
     */
    public static AdminService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AdminService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the context is never replaced.
     */
    public void rebind(Context context) {
    }

}
