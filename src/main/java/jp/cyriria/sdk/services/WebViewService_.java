/*
 * Holds one process-wide WebViewService bound to the application context. init_ copies that
 * context into the @RootContext field that the open methods use to start activities.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class WebViewService_ extends WebViewService {

    private Context context_;

    private static WebViewService_ instance_;

    private WebViewService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * The stored context is set once in the constructor and never replaced, whatever is passed
     * here.
     */
    public void rebind(Context context) {
    }

    public static WebViewService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WebViewService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
    }

}
