/*
 * Holds the single BalanceService for the process. The first getInstance_ call builds it from the
 * application context, and init_ assigns the client from HttpClient_.getInstance_. findViewById
 * returns a view only when that held context is an Activity.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class BalanceService_
    extends BalanceService
{

    private Context context_;
    private static BalanceService_ instance_;

    private BalanceService_(Context context) {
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
     * Built on the first call only. Every later call returns the same instance and ignores the
     * context it is given.
     */
    public static BalanceService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new BalanceService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
