/*
 * Lets page JavaScript open and close a loading indicator by forwarding each call to the injected
 * IndicatorService.
 */
package jp.cyriria.sdk.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.IndicatorService;

@EBean(scope = Scope.Singleton)
public class IndicatorJs extends ServiceJs {
    @Bean
    IndicatorService service;

    public IndicatorJs(Context context) {
        super(context);
    }

    @JavascriptInterface
    public void openLoadingIndicator(boolean cancelable) {
        // Uses the WebView's context rather than the bean's own, so setWebview must run first or
        // this throws NullPointerException.
        service.openLoadingIndicator(webView.getContext(), cancelable);
    }

    @JavascriptInterface
    public void closeLoadingIndicator() {
        service.closeLoadingIndicator();
    }
}
