/*
 * Singleton holder for AgeVerificationService that assigns the platform and the web
 * age-verification service from their own singletons. getInstance_ creates the instance once from
 * the application context. That context is not an Activity, so the view hooks are inert on that
 * path.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AgeVerificationService_
    extends AgeVerificationService
{

    private Context context_;
    private static AgeVerificationService_ instance_;

    private AgeVerificationService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the view hook to both dependencies only when the stored context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.AgeVerificationService_) ageVerificationService).afterSetContentView_();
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
        // The platform field is typed as IPlatform but always receives the Platform_ singleton,
        // which the cast in afterSetContentView_ relies on.
        platform = Platform_.getInstance_(context_);
        ageVerificationService = jp.cyriria.sdk.web.services.AgeVerificationService_.getInstance_(context_);
    }

    /**
     * Lazy and not synchronized; later calls ignore their context.
     */
    public static AgeVerificationService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AgeVerificationService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the first context is kept.
     */
    public void rebind(Context context) {
    }

}
