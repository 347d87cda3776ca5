/*
 * Concrete singleton of SNSService that wires its HTTP client. The constructor stores the context
 * and runs init_, which sets the inherited client field from HttpClient_.getInstance_ before any
 * request can be made.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class SNSService_ extends SNSService
{
    private Context context_;

    private SNSService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The cast holds because init_ always assigns an HttpClient_.
        if (context_ instanceof Activity) {
            ((HttpClient_) client).afterSetContentView_();
        }
    }

    /**
     * Null unless context_ is an Activity.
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
            Activity activity_ = ((Activity) context_);
        }
        client = HttpClient_.getInstance_(context_);
    }

    public void rebind(Context context) {
    }

    public static SNSService_ getInstance_(Context context) {
        // Only the first call creates the instance, bound to the application context; later calls
        // ignore their argument.
        if (instance_ == null) {
            instance_ = new SNSService_(context.getApplicationContext());
        }
        return instance_;
    }

    private static SNSService_ instance_;
}
