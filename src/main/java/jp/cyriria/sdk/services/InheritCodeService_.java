/*
 * Lazily created singleton subclass of InheritCodeService that wires its dependencies by hand.
 * getInstance_ builds the one instance from the application context, and init_ fills
 * inheritCodesService and platform from those classes' own getInstance_ singletons. The
 * content-view callback is passed on to both dependencies only when the stored context is an
 * Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.InheritCodesService_;

public final class InheritCodeService_
    extends InheritCodeService
{

    private Context context_;
    /**
     * One shared instance for the whole process, created on the first getInstance_ call.
     */
    private static InheritCodeService_ instance_;

    private InheritCodeService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((InheritCodesService_) inheritCodesService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        // Returns null unless the stored context is an Activity, since only an Activity has views
        // to search.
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
        // Dependencies are set here in the constructor, so they are ready before getInstance_
        // returns the instance.
        inheritCodesService = InheritCodesService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

    public static InheritCodeService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Only the first call's application context is stored; later callers get the same
            // object whatever context they pass.
            instance_ = new InheritCodeService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the instance keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

}
