package jp.cyriria.sdk.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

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
        assertEquals("javascript:app.onDone({\"v\":1})", shadowOf(webView).getLastLoadedUrl());
        js.callback("$cb", (JSONArray) null);
        assertEquals("javascript:$cb()", shadowOf(webView).getLastLoadedUrl());
    }
}
