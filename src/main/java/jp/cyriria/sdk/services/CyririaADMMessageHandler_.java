/*
 * Wires CyririaADMMessageHandler by hand as a singleton: getInstance_ creates one instance from
 * the application context on first call, and init_ copies that context into the context field that
 * onRegistered and onRegistrationError use. findViewById returns null unless the stored context is
 * an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class CyririaADMMessageHandler_ extends CyririaADMMessageHandler {

    private static CyririaADMMessageHandler_ instance_;
    private Context context_;

    private CyririaADMMessageHandler_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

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
    }

    public static CyririaADMMessageHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CyririaADMMessageHandler_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing; the instance keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

}
