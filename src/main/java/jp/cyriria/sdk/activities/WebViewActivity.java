package jp.cyriria.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.cyriria.sdk.events.WebViewCloseEvent;
import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.Platform_;

/**
 * The web view screen that WebViewService starts. It shows the page at "url" (or the HTML in
 * "data"), gives the page the JavaScript objects of the service types in "services", and closes
 * when a WebViewCloseEvent for its "identifier" is posted on the platform's event bus.
 */
public class WebViewActivity extends Activity {

	/**
	 * The name each JavaScript object has in the page, by service type (2 sound, 5 web view,
	 * 6 indicator).
	 */
	private static final String[] JS_NAMES = {null, null, "SoundJs", null, null, "WebViewJs",
			"IndicatorJs"};

	protected Platform platform;
	protected WebView webView;
	protected int identifier;
	protected boolean canClose;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = Platform_.getInstance_(this);
		Intent intent = getIntent();
		identifier = intent.getIntExtra("identifier", 0);
		canClose = intent.getBooleanExtra("canClose", true);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		int[] services = intent.getIntArrayExtra("services");
		if (services != null) {
			for (int type : services) {
				IServiceJs serviceJs = platform.getServiceJs(type);
				if (serviceJs != null) {
					serviceJs.setWebview(webView);
					webView.addJavascriptInterface(serviceJs, JS_NAMES[type]);
				}
			}
		}
		setContentView(webView);

		String data = intent.getStringExtra("data");
		if (data != null) {
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(intent.getStringExtra("url"));
		}
		platform.getEventBus().register(this);
	}

	@Override
	protected void onDestroy() {
		platform.getEventBus().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(WebViewCloseEvent event) {
		if (event.identifier == identifier) {
			finish();
		}
	}
}
