/*
 * Concrete singleton of TermsService. Its constructor stores the context and, through init_, fills
 * the inherited client with HttpClient_.getInstance_, so requests can be sent as soon as
 * getInstance_ returns.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class TermsService_ extends TermsService
{
    private Context context_;

    private TermsService_(Context context) {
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
            Activity activity_ = ((Activity) context_);
        }
        client = HttpClient_.getInstance_(context_);
    }

    public void rebind(Context context) {
    }

    public static TermsService_ getInstance_(Context context) {
        // Created once on the first call with the application context; contexts passed later are
        // ignored.
        if (instance_ == null) {
            instance_ = new TermsService_(context.getApplicationContext());
        }
        return instance_;
    }

    private static TermsService_ instance_;
}
