/*
 * Supplies AgreementService's dependencies and keeps one shared instance. getInstance_ builds it
 * once from the application context, init_ fills the injected fields from the other services'
 * getInstance_ singletons, and afterSetContentView_ forwards to those services only when the
 * stored context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AgreementService_ extends AgreementService {
    private Context context_;

    private AgreementService_(Context context) {
        this.context_ = context;
        this.init_();
    }

    public void afterSetContentView_() {
        if (this.context_ instanceof Activity) {
            ((Platform_) this.platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.AgreementService_) this.agreementService).afterSetContentView_();
            ((WebViewService_) this.webViewService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = (Activity)this.context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (this.context_ instanceof Activity) {
            Activity activity = (Activity)this.context_;
        }

        this.context = this.context_;
        this.platform = Platform_.getInstance_(this.context_);
        this.agreementService = jp.cyriria.sdk.web.services.AgreementService_.getInstance_(this.context_);
        this.webViewService = WebViewService_.getInstance_(this.context_);
    }

    /**
     * The first call creates the instance; later calls return that same object and ignore their
     * context argument.
     */
    public static AgreementService_ getInstance_(Context context) {
        if(instance_ == null) {
            instance_ = new AgreementService_(context.getApplicationContext());
        }

        return instance_;
    }

    /**
     * Does nothing, so the context given at creation stays in use.
     */
    public void rebind(Context context) {

    }

    private static AgreementService_ instance_;
}
