/*
 * Singleton holder for GCMService. getInstance_ builds one instance on the application context,
 * and init_ fills in the context and the Platform_ singleton that register uses for the sender id.
 */
package jp.cyriria.sdk.services.push;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;

/**
 * Concrete singleton bean, built on the application context.
 */
public final class GCMService_
    extends GCMService
{

    private Context context_;
    private static GCMService_ instance_;

    private GCMService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The kept context comes from getApplicationContext() and is never an Activity, so
        // Platform_'s hook is not reached from here.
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
        context = context_;
        // register calls getGcmSenderId on this field when GCM has no registration id yet, so it
        // must be set before register runs.
        platform = Platform_.getInstance_(context_);
    }

    /**
     * Created once, from the first caller's application context. Later contexts are ignored.
     */
    public static GCMService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GCMService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
