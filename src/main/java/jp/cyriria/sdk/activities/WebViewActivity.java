package jp.cyriria.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.cyriria.sdk.events.WebViewCloseEvent;
import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.services.AgreementService_;
import jp.cyriria.sdk.services.AuthorizerService_;
import jp.cyriria.sdk.services.CommunityService_;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.SoundService;
import jp.cyriria.sdk.services.SoundService_;
import jp.cyriria.sdk.services.TermsService_;

/**
 * The web view screen that WebViewService starts. It shows the page at "url" (or the HTML in
 * "data"), gives the page the JavaScript objects of the service types in "services", and closes
 * when a WebViewCloseEvent for its "identifier" is posted on the platform's event bus.
 * A page that navigates to its flow's return URL ends that flow with success; the back key (where
 * "canClose") and the close event end it as closed: sign-ins and the SNS connect canceled, the
 * community and agreement pages reported closed to their handlers.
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

	/** The sound service whose SE pool is loaded, so that SoundService.init runs once for it. */
	private static SoundService loadedSoundService;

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
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return returned(url);
			}
		});
		int[] services = intent.getIntArrayExtra("services");
		if (services != null) {
			for (int type : services) {
				IServiceJs serviceJs = platform.getServiceJs(type);
				if (serviceJs != null) {
					serviceJs.setWebview(webView);
					webView.addJavascriptInterface(serviceJs, JS_NAMES[type]);
				}
				if (type == 2 && SoundService_.getInstance_(this) != loadedSoundService) {
					// The SEs a page may play are the app's raw sounds named in "soundEffects".
					loadedSoundService = SoundService_.getInstance_(this);
					int id = getResources().getIdentifier("soundEffects", "array", getPackageName());
					loadedSoundService.init(id == 0 ? new String[0] : getResources().getStringArray(id));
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
		if (event.identifier == identifier && !isFinishing()) {
			close();
		}
	}

	@Override
	public void onBackPressed() {
		if (canClose) {
			close();
		}
	}

	/**
	 * A return URL ends its flow with success: the sign-ins and the settings through
	 * AuthorizerService.onSuccess (by its currentAuthType), the SNS connect through its handler.
	 */
	protected boolean returned(String url) {
		if (url.startsWith("enishsdk://usersloginaction")
				|| url.startsWith("enishsdk://userloginbymailaddressaction")
				|| url.startsWith("enishsdk://externalsloginbyaction")
				|| url.startsWith(platform.getCustomUrlScheme() + "usersettingsaction")) {
			finish();
			AuthorizerService_.getInstance_(this).onSuccess();
			return true;
		} else if (url.startsWith("enishsdk://externalsconnecttoaction")) {
			finish();
			SNSService_ sns = SNSService_.getInstance_(this);
			sns.useWebView = false;
			sns.connectHandler.onConnected();
			return true;
		}
		return false;
	}

	/** Closes the page before it reached a return URL, and ends the flow it belongs to. */
	protected void close() {
		finish();
		switch (identifier) {
		case 1: case 2: case 3: case 4: case 5:
			AuthorizerService_.getInstance_(this).onCancel();
			break;
		case 6:
			TermsService_.getInstance_(this).useWebView = false;
			break;
		case 7:
			SNSService_ sns = SNSService_.getInstance_(this);
			sns.useWebView = false;
			sns.connectHandler.onCancel();
			break;
		case 8:
			CommunityService_ community = CommunityService_.getInstance_(this);
			community.useWebView = false;
			community.openHandler.onClose();
			break;
		case 9:
			AgreementService_ agreement = AgreementService_.getInstance_(this);
			agreement.useWebView = false;
			agreement.agreementHandler.onClose();
			break;
		default:
			break;
		}
	}
}
