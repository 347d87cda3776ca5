package jp.cyriria.sdk.events;

/**
 * Posted on the platform's event bus to close the web view screen opened with identifier.
 */
public class WebViewCloseEvent {

	public final int identifier;

	public WebViewCloseEvent(int identifier) {
		this.identifier = identifier;
	}

}
