/*
 * Holds one shared HttpClient. getInstance_ builds it on the first call from the application
 * context, which init_ copies into the inherited context field. Later calls return that same
 * instance whatever context they pass.
 */
package jp.cyriria.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class HttpClient_ extends HttpClient {

    private Context context_;

    private HttpClient_(final Context context) {
        context_ = context;
        init_();
    }

    public static HttpClient_ getInstance_(final Context context) {
        if (instance_ == null) {
            // This application context is the one getRequest hands to every response handler, so
            // reauthorize runs with it too.
            instance_ = new HttpClient_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
    }

    public void rebind(final Context context) {
    }

    public View findViewById(final int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private static HttpClient_ instance_;

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {}
    }

}
