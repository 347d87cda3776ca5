/*
 * Provides the single ProductService for the process. getInstance_ creates it from the application
 * context the first time, and init_ wires in the client from HttpClient_.getInstance_.
 * findViewById and afterSetContentView_ do anything only for an Activity context.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class ProductService_
    extends ProductService
{

    private Context context_;
    private static ProductService_ instance_;

    private ProductService_(Context context) {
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
     * Only the first call constructs the instance; every later call returns it unchanged, whatever
     * context is passed.
     */
    public static ProductService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ProductService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
