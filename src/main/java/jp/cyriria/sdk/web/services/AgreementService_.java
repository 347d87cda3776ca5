/*
 * Provides the one shared AgreementService. getInstance_ creates it on the first call, from the
 * application context of the context passed in, and returns it on later calls. init_ points the
 * inherited client field at the shared HttpClient_ instance, which the get methods then use.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class AgreementService_
    extends AgreementService
{

    private Context context_;

    private AgreementService_(Context context) {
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
        // client is called without a null check by both get overloads, and this is the only place
        // it is given a value.
        client = HttpClient_.getInstance_(context_);
    }

    public static AgreementService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AgreementService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    private static AgreementService_ instance_;

}
