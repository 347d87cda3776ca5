/*
 * Singleton subclass that wires ActionLogCoreService by hand. getInstance_ builds one instance
 * from the application context. init_ fills context, platform and both AWS services from their own
 * singletons and then calls init, which opens the log database. getInstance_ passes an application
 * context rather than an Activity, so on that path afterSetContentView_ does nothing and
 * findViewById returns null.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.actionlog.web.AWSCredentailWebService_;
import jp.cyriria.sdk.web.services.AWSIdentityService_;

public final class ActionLogCoreService_ extends ActionLogCoreService {
    private Context context_;
    private static ActionLogCoreService_ instance_;

    private ActionLogCoreService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((AWSIdentityService_) awsIdentityService).afterSetContentView_();
            ((AWSCredentailWebService_) awsCredentailWebService).afterSetContentView_();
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
        // Every field must be assigned before init runs, because init reads context and platform.
        context = context_;
        platform = Platform_.getInstance_(context_);
        awsIdentityService = AWSIdentityService_.getInstance_(context_);
        awsCredentailWebService = AWSCredentailWebService_.getInstance_(context_);
        init();
    }

    /**
     * Not synchronized; the first caller's application context is used by the instance for the
     * life of the process.
     */
    public static ActionLogCoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ActionLogCoreService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so a new context is never applied.
     */
    public void rebind(Context context) {
    }

}
