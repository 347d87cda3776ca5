package jp.cyriria.sdk.services.interfaces;

import de.greenrobot.event.EventBus;

import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.Credential;

/**
 * Platform settings and state shared by the services: configuration values, the current session
 * and the event bus.
 */
public interface IPlatform {

	public EventBus getEventBus();

	/**
	 * Returns the JavaScript bridge object for a service type (2 sound, 5 web view, 6 indicator),
	 * or null for any other type.
	 */
	public IServiceJs getServiceJs(int type);

	public String getBaseUrl();

	public String getStore();

	public String getCommunityUrl();

	public String getApplicationId();

	public String getProviderId();

	public String getBridgeMode();

	public Session getSession();

	public String getGuid();

	public Credential getCredential();

	public String getSessionId();

	public String getCustomUrlScheme();

	public String getGcmSenderId();

	public String getAppVersion();

	public String getGcmApiKey();

	public String getCountry();

	public String getLanguage();

}
