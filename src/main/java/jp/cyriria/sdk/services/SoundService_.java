/*
 * Singleton subclass that gives SoundService its context: getInstance_ builds the one instance
 * with the application context, and init_ copies it into the inherited context field. Later calls
 * return the same instance whatever context they pass.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class SoundService_
    extends SoundService
{

    private Context context_;
    private static SoundService_ instance_;

    private SoundService_(Context context_) {
        this.context_ = context_;
        init_();
    }

    /**
     * SoundService has no injected collaborators, so this does nothing.
     */
    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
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
        // Set in the constructor, before any SoundService method can run, because every resource
        // and preference lookup uses context.
        context = context_;
    }

    /**
     * The Activity or the Application Context should be passed as context.
     */
    public static SoundService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SoundService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing; the first context stays in use.
     */
    public void rebind(Context context) {
    }

}
