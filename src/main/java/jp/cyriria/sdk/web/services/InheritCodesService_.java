/*
 * Keeps one InheritCodesService for the process. getInstance_ builds it from the application
 * context on first use, and init_ then sets the client from HttpClient_.getInstance_. The view
 * helpers act only when the held context is an Activity.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class InheritCodesService_
    extends InheritCodesService
{

    private Context context_;
    private static InheritCodesService_ instance_;

    private InheritCodesService_(Context context) {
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
     * Later calls skip construction and return the stored instance, whatever context they pass.
     */
    public static InheritCodesService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new InheritCodesService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
