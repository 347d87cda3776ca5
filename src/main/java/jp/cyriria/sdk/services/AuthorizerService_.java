/*
 * Wires AuthorizerService's dependencies by hand as a singleton: getInstance_ builds one instance
 * on first call from the application context, and init_ fills context and the four bean fields
 * from their own getInstance_ factories. Later calls return that same instance whatever context
 * they pass.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.AuthService_;
import jp.cyriria.sdk.web.services.TermsService_;

public final class AuthorizerService_ extends AuthorizerService {

    private static AuthorizerService_ instance_;
    private Context context_;

    private AuthorizerService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * The stored context comes from getApplicationContext, which is not an Activity, so when built
     * through getInstance_ this branch is skipped.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AuthService_) authService).afterSetContentView_();
            ((TermsService_) termsService).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
        }
    }

    /**
     * Returns null whenever the stored context is not an Activity, which holds for an instance
     * built by getInstance_.
     */
    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = this.context_;
        authService = AuthService_.getInstance_(this.context_);
        termsService = TermsService_.getInstance_(this.context_);
        webViewService = WebViewService_.getInstance_(this.context_);
        platform = Platform_.getInstance_(this.context_);
    }

    /**
     * Holding the application context keeps the singleton from retaining any Activity passed in.
     */
    public static AuthorizerService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AuthorizerService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
