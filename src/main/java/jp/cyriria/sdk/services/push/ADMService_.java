/*
 * Singleton holder for ADMService. getInstance_ builds one instance on the application context,
 * and init_ copies that context into ADMService's context field, which register reads.
 */
package jp.cyriria.sdk.services.push;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Concrete singleton bean, built on the application context.
 */
public final class ADMService_
    extends ADMService
{

    private Context context_;
    private static ADMService_ instance_;

    private ADMService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The private constructor only receives getApplicationContext() from getInstance_, which
        // is never an Activity, so this branch never runs.
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        // With the application context this check always holds, so findViewById returns null.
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
        // register builds ADM and looks up the other singletons from this field, so it must be set
        // before any register call.
        context = context_;
    }

    /**
     * Created once, from the first caller's application context. Later contexts are ignored.
     */
    public static ADMService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ADMService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
