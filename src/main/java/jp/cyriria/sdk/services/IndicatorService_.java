/*
 * Lazily created singleton subclass of IndicatorService. getInstance_ builds it once from the
 * application context, and init_ copies that context into the inherited context field.
 * IndicatorService has no bean dependencies, so afterSetContentView_ does nothing, and rebind does
 * nothing either.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class IndicatorService_
    extends IndicatorService
{

    private Context context_;
    private static IndicatorService_ instance_;

    private IndicatorService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Returns null unless the stored context is an Activity.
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
            Activity activity = ((Activity) context_);
        }
        // Fills the field that IndicatorService marks with RootContext; openLoadingIndicator
        // builds its dialog from its own context argument instead.
        context = context_;
    }

    public static IndicatorService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The first call fixes the stored context for the whole process; later arguments are
            // not used.
            instance_ = new IndicatorService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
