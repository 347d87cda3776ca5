/*
 * Singleton subclass that fills TermsService's web-view, platform and terms-service fields from
 * their own singletons. The first getInstance_ call fixes the stored application context, and
 * later calls return that same instance.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class TermsService_
    extends TermsService
{

    private Context context_;
    private static TermsService_ instance_;

    private TermsService_(Context context_) {
        this.context_ = context_;
        init_();
    }

    /**
     * Passes the after-layout step to the three collaborators only when context_ is an Activity,
     * which an application context is not.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((WebViewService_) webViewService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.TermsService_) termService).afterSetContentView_();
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
        // Collaborators are set in the constructor, so they are ready before getInstance_ returns.
        webViewService = WebViewService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        termService = jp.cyriria.sdk.web.services.TermsService_.getInstance_(context_);

    }

    /**
     * The Activity or the Application Context should be passed as context.
     */
    public static TermsService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new TermsService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing; the instance keeps the context it was built with.
     */
    public void rebind(Context context) {
    }

}
