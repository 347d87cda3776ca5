/*
 * Base for objects that page JavaScript calls through a WebView bridge. Results go back by
 * building a "javascript:name(json)" URL and loading it on the main thread. setWebview must run
 * before any callback.
 */
package jp.cyriria.sdk.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class ServiceJs implements IServiceJs {
    protected Context context;
    /**
     * Null until setWebview is called; subclasses and loadUrlOnUiThread use it without a check.
     */
    protected WebView webView;

    public ServiceJs(Context context) {
        this.context = context;
    }

    @Override
    public void setWebview(WebView webView) {
        this.webView = webView;
    }

    /**
     * Accepts dotted paths in which each part is a Java identifier. The -1 limit keeps empty
     * parts, so "app..cb" or "cb." is rejected. "app.onDone" passes, while "f(1)" fails because
     * '(' is not an identifier part.
     */
    private static boolean isCallbackName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null dataJson gives "javascript:cb()", so the function is called with no argument. {"a":1}
     * gives "javascript:cb({"a":1})". An invalid name is only logged, and nothing is sent.
     */
    protected void callback(String callback, JSONObject dataJson) {
        if (!isCallbackName(callback)) {
            Log.w("BaseJs", "invalid callback name: " + callback);
            return;
        }
        String dataStr = "";
        if(dataJson != null) {
            dataStr = dataJson.toString();
        }
        String url = "javascript:" + callback + "(" + dataStr + ")";
        Log.i("BaseJs", url);
        loadUrlOnUiThread(url);
    }

    /**
     * Same as the JSONObject overload, with an array literal as the argument.
     */
    protected void callback(String callback, JSONArray dataJson) {
        if (!isCallbackName(callback)) {
            Log.w("BaseJs", "invalid callback name: " + callback);
            return;
        }
        String dataStr = "";
        if(dataJson != null) {
            dataStr = dataJson.toString();
        }
        String url = "javascript:" + callback + "(" + dataStr + ")";
        Log.i("BaseJs", url);
        loadUrlOnUiThread(url);
    }

    /**
     * Page scripts call in on the JavaScript bridge thread, and a WebView takes calls only on the
     * UI thread.
     */
    private void loadUrlOnUiThread(final String url) {
        // Posts rather than runs, so the script executes later on the main thread, after the
        // bridge method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
