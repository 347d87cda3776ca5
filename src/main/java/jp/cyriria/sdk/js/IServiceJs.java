package jp.cyriria.sdk.js;

import android.webkit.WebView;

/**
 * An object that a web view screen gives to its page as a JavaScript interface.
 */
public interface IServiceJs {

	/**
	 * Sets the WebView that callbacks and dialogs use. It must be set before the page calls in.
	 */
	public void setWebview(WebView webView);

}
