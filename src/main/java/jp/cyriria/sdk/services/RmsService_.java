/*
 * Subclass that builds the single RmsService instance, sets its platform field and then runs init
 * to create the client.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class RmsService_
    extends RmsService
{

    private Context context_;
    private static RmsService_ instance_;

    private RmsService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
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
        // Must come before init, which reads platform to build the client.
        platform = Platform_.getInstance_(context_);
        init();
    }

    /**
     * The first call binds the instance to that caller's application context; later arguments are
     * ignored.
     */
    public static RmsService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new RmsService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
