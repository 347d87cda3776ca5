/*
 * Keeps a single ServiceJs built on the application context. Its view-related methods do nothing
 * useful, because that context is never an Activity.
 */
package jp.cyriria.sdk.js;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ServiceJs_
        extends ServiceJs {
    private Context context_;

    private ServiceJs_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Empty in both branches, so this has no effect.
        if (!(context_ instanceof Activity)) {}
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
            Activity activity_ = ((Activity) context_);
        }
    }

    /**
     * Lazy creation. The first caller's application context is kept, and later arguments are
     * ignored.
     */
    public static ServiceJs_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ServiceJs_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the original context stays bound.
     */
    public void rebind(Context context) {
    }

    private static ServiceJs_ instance_;
}
