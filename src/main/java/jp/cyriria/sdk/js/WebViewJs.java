/*
 * Lets page JavaScript open or close numbered web views by logging each call and passing it
 * unchanged to the injected WebViewService.
 */
package jp.cyriria.sdk.js;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.WebViewService;

@EBean(scope = Scope.Singleton)
public class WebViewJs extends ServiceJs {
    @Bean
    WebViewService service;

    public WebViewJs(Context context) {
        super(context);
    }

    @JavascriptInterface
    public void open(int identifier, String url, int[] serviceTypes){
        Log.d("WebViewJs", "open " + identifier + " with url " + url);
        service.open(identifier, url, serviceTypes);
    }

    @JavascriptInterface
    public void close(int identifier){
        // Only the identifier is needed to find what open created.
        Log.d("WebViewJs", "close " + identifier);
        service.close(identifier);
    }
}
