/*
 * Provides one shared RmsClient per process. getInstance_ builds it on the first call from the
 * given context's application context and returns that same object afterwards, so listeners,
 * joined channels and the connection flag all live on this single instance.
 */
package jp.cyriria.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class RmsClient_
    extends RmsClient
{

    private Context context_;

    private RmsClient_(Context context) {
        context_ = context;
        // init_ is not RmsClient.init and sets no server, application or player fields, so
        // init(...) must still be called on this instance before connect.
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ;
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
    }

    public static RmsClient_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new RmsClient_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    private static RmsClient_ instance_;

}
