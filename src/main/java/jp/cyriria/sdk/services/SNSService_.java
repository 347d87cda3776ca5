/*
 * Singleton subclass that fills SNSService's three collaborators from their own singletons and
 * keeps the application context. getInstance_ creates the one instance on its first call and
 * returns it on every later call, whatever context is passed.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class SNSService_
    extends SNSService
{

    private Context context_;
    private static SNSService_ instance_;

    private SNSService_(Context context_) {
        this.context_ = context_;
        init_();
    }

    /**
     * The Activity branch only runs for an Activity context, and getInstance_ always stores an
     * application context.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((jp.cyriria.sdk.web.services.SNSService_) snsService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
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
        // Each collaborator comes from its own getInstance_, so every user of these singletons
        // shares the same web, platform and web-view objects.
        snsService = jp.cyriria.sdk.web.services.SNSService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);

    }

    /**
     * The Activity or the Application Context should be passed as context.
     */
    public static SNSService_ getInstance_(Context context) {
        // The first caller's context decides the stored application context for the life of the
        // process.
        if (instance_ == null) {
            instance_ = new SNSService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing; the instance keeps the context it was built with.
     */
    public void rebind(Context context) {
    }

}
