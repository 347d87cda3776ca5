/*
 * Keeps one SoundJs built on the application context. Its constructor fills the service field
 * through SoundService_.getInstance_.
 */
package jp.cyriria.sdk.js;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.SoundService_;

public final class SoundJs_
        extends SoundJs {
    private Context context_;

    private SoundJs_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The stored context is an application context and never an Activity, so for the singleton
        // this does nothing.
        if (context_ instanceof Activity) {
            ((SoundService_) service).afterSetContentView_();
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
            Activity activity_ = ((Activity) context_);
        }
        // The service is filled here, in the constructor, so it is set before getInstance_
        // returns.
        service = SoundService_.getInstance_(context_);
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their context.
     */
    public static SoundJs_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SoundJs_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Empty, so the bound context never changes.
     */
    public void rebind(Context context) {
    }

    private static SoundJs_ instance_;
}
