/*
 * Supplies one AuthService for the process. getInstance_ builds it once from the application
 * context, and init_ sets its client to the one HttpClient_.getInstance_ returns for that context.
 * The Activity checks in afterSetContentView_ and findViewById pass only when the held context is
 * an Activity.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

public final class AuthService_
    extends AuthService
{

    private Context context_;
    private static AuthService_ instance_;

    private AuthService_(Context context) {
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
     * Created on the first call only; later calls ignore their context argument and return the
     * same object.
     */
    public static AuthService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AuthService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
