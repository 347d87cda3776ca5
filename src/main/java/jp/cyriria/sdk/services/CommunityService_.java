/*
 * Wires CommunityService by hand as a singleton: getInstance_ creates one instance from the
 * application context on first call, and init_ fills platform and webViewService from their
 * singleton factories. afterSetContentView_ and findViewById act only when the stored context is
 * an Activity, which the application context is not, so for such an instance they do nothing or
 * return null.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class CommunityService_ extends CommunityService {

    private static CommunityService_ instance_;
    private Context context_;

    private CommunityService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        platform = Platform_.getInstance_(this.context_);
        webViewService = WebViewService_.getInstance_(this.context_);
    }

    public static CommunityService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CommunityService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing; the instance keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

}
