package jp.cyriria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.cyriria.sdk.activities.WebViewActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The console's page part (the web page and its user, as Robolectric's web view loads nothing),
 * on the web view screen that is open:
 *   page                      shows the open page
 *   page follow [field=value]  the user goes through the page: its URL is fetched from the
 *                              stand-in with the fields typed in, and its redirects are followed
 *   page go URL               the page navigates to URL (a link, or a return URL)
 *   page js Object.method [args]  a page script calls a JavaScript interface method
 *   page back                 the back key
 */
class PageCommands implements Console.HostCommand {
    private final Map<WebView, String> urls = new WeakHashMap<WebView, String>();

    @Override
    public void run(Console console, List<String> args) throws Exception {
        Activity page = null;
        for (ActivityController<? extends Activity> controller : console.activities) {
            Activity activity = controller.get();
            if (activity instanceof WebViewActivity && !activity.isFinishing()) {
                page = activity;
            }
        }
        if (page == null) {
            throw new IllegalStateException("no web view is open");
        }
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        if (!urls.containsKey(view)) {
            urls.put(view, page.getIntent().getStringExtra("url"));
        }
        String command = args.isEmpty() ? "" : args.remove(0);
        if (command.equals("")) {
            String data = page.getIntent().getStringExtra("data");
            say(page.getIntent().getIntExtra("identifier", 0) + " "
                    + (data != null ? "data: " + text(data) : urls.get(view)));
        } else if (command.equals("follow")) {
            StringBuilder url = new StringBuilder(urls.get(view));
            for (String field : args) {
                int eq = field.indexOf('=');
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(field.substring(0, eq + 1))
                        .append(URLEncoder.encode(field.substring(eq + 1), "UTF-8"));
            }
            load(view, url.toString());
        } else if (command.equals("go")) {
            go(view, args.get(0));
        } else if (command.equals("js")) {
            script(view, args);
        } else if (command.equals("back")) {
            page.onBackPressed();
        } else {
            throw new IllegalArgumentException("page [follow|go|js|back]: " + command);
        }
    }

    private static void say(String line) {
        System.out.println("page: " + line);
    }

    /** A navigation: the app's WebViewClient may take the URL; else the web view loads it. */
    private void go(WebView view, String url) throws Exception {
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            say(url + " (taken by the app)");
        } else {
            load(view, url);
        }
    }

    /** Loads a page from the stand-in, following its redirects as a web view does. */
    private void load(WebView view, String url) throws Exception {
        view.loadUrl(url);
        urls.put(view, url);
        if (!url.startsWith("http")) {
            say(url);
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        say(status + " " + url.replaceAll("\\?.*", "") + " " + text(body.toString("UTF-8")));
        if (status >= 300 && status < 400) {
            go(view, connection.getHeaderField("Location"));
        }
    }

    private static String text(String html) {
        String text = html.replaceAll("(?s)<style>.*</style>|<title>.*</title>", "").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
        return text.length() > 120 ? text.substring(0, 120) + "..." : text;
    }

    /** A page script's call of a JavaScript interface method, on the objects the screen added. */
    private void script(WebView view, List<String> args) throws Exception {
        // The media framework's part: any sound the app plays is a playable second long.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        String target = args.remove(0);
        int dot = target.indexOf('.');
        Object object = shadowOf(view).getJavascriptInterface(target.substring(0, dot));
        if (object == null) {
            throw new IllegalArgumentException("the page has no " + target.substring(0, dot));
        }
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterTypes().length == args.size()
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = Console.convert(args.get(i), types[i]);
                }
                String loaded = shadowOf(view).getLastLoadedUrl();
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean showing = dialog != null && dialog.isShowing();
                method.invoke(object, values);
                shadowOf(Looper.getMainLooper()).idle();
                // A callback into the page is a new javascript: URL the web view loads.
                if (shadowOf(view).getLastLoadedUrl() != loaded) {
                    say(shadowOf(view).getLastLoadedUrl());
                }
                dialog = ShadowDialog.getLatestDialog();
                if ((dialog != null && dialog.isShowing()) != showing) {
                    say(showing ? "loading indicator closed" : "loading indicator shown");
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " argument(s), for scripts");
    }
}
