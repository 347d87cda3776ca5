/*
 * Concrete singleton of TransactionService. getInstance_ builds it once from the application
 * context, and the constructor's init_ call fills the inherited client with
 * HttpClient_.getInstance_, so payment requests work as soon as the instance is returned. Later
 * getInstance_ calls return the same object and ignore their argument.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class TransactionService_ extends TransactionService
{
    private Context context_;

    private TransactionService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Forwards to the client only when the stored context is an Activity; the cast relies on
        // init_ having assigned an HttpClient_.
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

    public static TransactionService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new TransactionService_(context.getApplicationContext());
        }
        return instance_;
    }

    private static TransactionService_ instance_;
}
