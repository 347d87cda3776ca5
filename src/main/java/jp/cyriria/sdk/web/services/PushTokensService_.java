/*
 * Holds one PushTokensService for the process. The first getInstance_ call builds it from the
 * application context, and init_ sets its client from HttpClient_.getInstance_. The view helpers
 * return or forward anything only when the held context is an Activity.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class PushTokensService_
    extends PushTokensService
{

    private Context context_;
    private static PushTokensService_ instance_;

    private PushTokensService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((HttpClient_) client).afterSetContentView_();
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
        client = HttpClient_.getInstance_(context_);
    }

    /**
     * Built on the first call only; any later call gets the same object, and its context argument
     * is not used.
     */
    public static PushTokensService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PushTokensService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
