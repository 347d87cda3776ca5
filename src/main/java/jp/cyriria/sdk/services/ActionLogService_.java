/*
 * Builds the single ActionLogService instance from the application context. init_ sets context and
 * gets the core through ActionLogCoreService_.getInstance_, so both singletons share one context.
 * Because that context is not an Activity, the view hooks do nothing.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ActionLogService_ extends ActionLogService {
    private Context context_;
    private static ActionLogService_ instance_;

    private ActionLogService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Passes the view hook on to the core only when built with an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ActionLogCoreService_) coreService).afterSetContentView_();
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
        context = context_;
        coreService = ActionLogCoreService_.getInstance_(context_);
    }

    /**
     * Lazy and not synchronized; later calls ignore their context argument.
     */
    public static ActionLogService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ActionLogService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the instance keeps its first context.
     */
    public void rebind(Context context) {
    }

}
