package jp.cyriria.sdk.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceJsTest {
    @Test
    public void onlyDottedNamesAreCalledBack() throws Exception {
        ServiceJs js = new ServiceJs(RuntimeEnvironment.getApplication());
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        js.setWebview(webView);

        for (String bad : new String[] {"", "a..b", "a.", "alert(1);x", "1a"}) {
            js.callback(bad, new JSONObject());
        }
        assertNull(shadowOf(webView).getLastLoadedUrl());

        js.callback("app.onDone", new JSONObject("{\"v\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:app.onDone({\"v\":1})", shadowOf(webView).getLastLoadedUrl());
        js.callback("$cb", (JSONArray) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:$cb()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aCallbackFromTheBridgeThreadReachesThePageOnTheUiThread() throws Exception {
        ServiceJs js = new ServiceJs(RuntimeEnvironment.getApplication());
        final List<Thread> loadedOn = new ArrayList<Thread>();
        js.setWebview(new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                loadedOn.add(Thread.currentThread());
            }
        });
        Thread bridge = new Thread(() -> js.callback("app.onDone", new JSONObject()));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), loadedOn);
    }
}
