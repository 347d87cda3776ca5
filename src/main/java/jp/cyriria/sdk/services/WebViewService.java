/*
 * Opens and closes the in-app web view. The open methods put an identifier, a URL or raw data, a
 * service-type array and a close flag into Intent extras, then start WebViewActivity from the root
 * context. close does not touch the activity itself; it posts a WebViewCloseEvent carrying the
 * same identifier on the inherited eventBus.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.events.WebViewCloseEvent;

@EBean(scope = Scope.Singleton)
public class WebViewService extends Service {

    private static final String TAG = "WebViewService";

    @RootContext
    Context context;


    /**
     * This overload always makes the view closable by passing canClose as true.
     */
    public void open(int identifier, String url, int[] serviceTypes) {
        Log.i(TAG, "open:" + url);
        open(identifier, url, serviceTypes, true);
    }

    public void open(int identifier, String url, int[] serviceTypes, boolean canClose) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK is required because the root context is not an Activity, and startActivity from
        // a non-Activity context fails without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", identifier);
        intent.putExtra("url", url);
        intent.putExtra("services", serviceTypes);
        intent.putExtra("canClose", canClose);
        context.startActivity(intent);
    }

    public void openWithData(int identifier, String data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", identifier);
        intent.putExtra("data", data);
        // Data views always get a one-element service array with a fixed type and are always
        // closable, while open lets the caller choose both.
        intent.putExtra("services", new int[]{5});
        intent.putExtra("canClose", true);
        context.startActivity(intent);
        Log.v(TAG, "data: " + data);
    }

    public void close(int identifier) {
        eventBus.post(new WebViewCloseEvent(identifier));
    }

}
