/*
 * Subclass that builds the single PushService instance and sets its root context, HTTP client, GCM
 * and ADM services, push-token web service and platform. All of them are set in init_ before
 * getInstance_ returns, so register and asyncRegister can rely on them.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.push.ADMService_;
import jp.cyriria.sdk.services.push.GCMService_;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.services.PushTokensService_;

public final class PushService_
    extends PushService
{

    private Context context_;
    private static PushService_ instance_;

    private PushService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((HttpClient_) client).afterSetContentView_();
            ((GCMService_) gcm).afterSetContentView_();
            ((PushTokensService_) pushTokensService).afterSetContentView_();
            ((ADMService_) adm).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
        }
    }

    /**
     * Null unless the held context is an Activity.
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
        // The root context field receives the application context that getInstance_ passed in.
        context = context_;
        client = HttpClient_.getInstance_(context_);
        gcm = GCMService_.getInstance_(context_);
        pushTokensService = PushTokensService_.getInstance_(context_);
        adm = ADMService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

    /**
     * Creates the instance once from the application context; later calls ignore their argument.
     */
    public static PushService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PushService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
