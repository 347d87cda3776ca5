/*
 * Supplies the annotation wiring for Platform by hand: getInstance_ builds a single instance from
 * the application context, and init_ fills each injected field from that dependency's own
 * getInstance_ before running Platform.init, whose loading steps read those fields.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import jp.cyriria.sdk.js.IndicatorJs_;
import jp.cyriria.sdk.js.SoundJs_;
import jp.cyriria.sdk.js.WebViewJs_;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.services.AuthService_;

public final class Platform_
    extends Platform
{

    private Context context_;
    private static Platform_ instance_;

    private Platform_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Runs only when the held context is an Activity; getInstance_ passes the application
        // context, so for instances it creates this does nothing.
        if (context_ instanceof Activity) {
            ((IndicatorService_) indicatorService).afterSetContentView_();
            ((SoundJs_) soundJs).afterSetContentView_();
            ((HttpClient_) client).afterSetContentView_();
            ((IndicatorJs_) indicatorJs).afterSetContentView_();
            ((WebViewJs_) webViewJs).afterSetContentView_();
            ((AuthService_) authService).afterSetContentView_();
            ((SoundService_) soundService).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
        }
    }

    /**
     * Null when the held context is not an Activity.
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
        // All fields must be assigned before init() runs, because loadCredential uses
        // telephonyManager and context, loadPreferences uses client, and init hands the event bus
        // to the three services.
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        context = context_;
        indicatorService = IndicatorService_.getInstance_(context_);
        soundJs = SoundJs_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
        indicatorJs = IndicatorJs_.getInstance_(context_);
        webViewJs = WebViewJs_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        soundService = SoundService_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
        init();
    }

    public void rebind(Context context) {
    }

    public static Platform_ getInstance_(Context context) {
        // The first caller's context decides how the instance is built; later calls return that
        // same instance whatever context they pass.
        if (instance_ == null) {
            instance_ = new Platform_(context.getApplicationContext());
        }
        return instance_;
    }

}
