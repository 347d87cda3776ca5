/*
 * Holds the SDK's platform state: string resources are read into a PlatformConfig, the mode and
 * region choose the server endpoints, and a device credential and HTTP client defaults are
 * prepared once after injection. A login session arrives through setSession, which stores its ids,
 * copies store, country and token fields into the same config and adds the session header to the
 * client; destroySession removes that header again. Preferences under PREFERENCESKEY keep the
 * uiid, guid, session id, language and token timestamp across restarts. One EventBus created in
 * init is shared by the indicator, sound and web view services.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.api.Scope;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.js.IndicatorJs;
import jp.cyriria.sdk.js.SoundJs;
import jp.cyriria.sdk.js.WebViewJs;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.utilities.Tools;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.SimpleSHA1;
import jp.cyriria.sdk.web.services.AuthService;

@EBean(scope = Scope.Singleton)
public class Platform implements IPlatform {
	public static final String APIKEY = "CYRIRIA_APIKEY";
	public static final String SESSID = "CYRIRIA_SESSID";
	public static final String PREFERENCESKEY = "CYRIRIA_BRIDGE_PREFERENCE";
    public static final String PREFERENCES_IDENTITYTOKENTS = "dentityToken_ts";
	private static final String PREFERENCES_UIIDKEY = "uiid";
	private static final String PREFERENCES_GUID = "guid";
	private static final String PREFERENCES_SESSIONID = "session_id";
    private static final String PREFERENCES_LANGUAGEKEY = "language";

	public static String MODE_SANDBOX = "sandbox";
	public static String MODE_PRODUCTION = "production";
    public static String MODE_DEVELOP = "develop";

    /**
     * Install identifier read from or created in preferences by loadCredential and sent as the
     * "uiid" default parameter by loadPreferences.
     */
    protected String uiid;

	@Bean(HttpClient.class)
	protected IHttpClient client;
	@RootContext
	protected Context context;
	@Bean
	protected SoundService soundService;
	@Bean
	protected WebViewService webViewService;
	@Bean
	protected IndicatorService indicatorService;
	@Bean
	protected IndicatorJs indicatorJs;
	@Bean
	protected SoundJs soundJs;
	@Bean
	WebViewJs webViewJs;
	@SystemService
	protected TelephonyManager telephonyManager;
	@Bean
	protected AuthService authService;

	/**
	 * Null until init runs; getEventBus returns this same instance that the three services were
	 * given.
	 */
	protected EventBus eventBus;
    protected Session session;
    protected PlatformConfig config;
    protected Credential credential;

	private static final String TAG = "Platform";

	@AfterInject
	protected void init() {
		loadConfig();
		loadCredential();
		loadPreferences();

		// Handing one bus to all three services lets events posted by one of them reach
		// subscribers registered through getEventBus.
		eventBus = new EventBus();
		indicatorService.setEventBus(eventBus);
		soundService.setEventBus(eventBus);
		webViewService.setEventBus(eventBus);
	}

	public void loadConfig() {
        config = new PlatformConfig();
		config.version = getConfigStr("version");
		config.region = getConfigStr("region");
		config.applicationId = getConfigStr("applicationId");
		config.store = getConfigStr("store");
        // A non-empty locale variant takes precedence over the country code; for example a locale
        // with country "KR" and no variant gives "kr".
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getVariant().length() != 0)
            config.country = locale.getVariant().toLowerCase(Locale.getDefault());
        else
		    config.country = locale.getCountry().toLowerCase(Locale.getDefault());

		// A missing store resource yields "" from getConfigStr and so falls back to "GooglePlay".
		if (config.store.equals(""))
			config.store = "GooglePlay";
		config.providerId = getConfigStr("providerId");
		config.customUrlScheme = getConfigStr("customUrlScheme");
		config.bridgeMode = getConfigStr("bridgeMode");
		// Cleared so that a region other than jp, cn, hk or kr leaves both URLs null unless the
		// override keys at the end of this method supply them.
		config.baseUrl = null;
		config.apiBaseUrl = null;
		config.gcmSenderId = getConfigStr("gcmSenderId");
		config.gcmApiKey = getConfigStr("gcmApiKey");
		config.apiKey = getConfigStr("apiKey");
        // Boolean.valueOf is true only for "true" in any letter case, so a missing key, which
        // yields "", gives false.
        config.useKinesis = Boolean.valueOf(getConfigStr("useKinesis"));

		// An empty mode is treated as develop, so isProduction is false for it.
		if (config.bridgeMode.equals(""))
            config.bridgeMode = MODE_DEVELOP;

		// Only "production" and "develop" are matched exactly; every other value, including
		// "sandbox" or a misspelt mode, takes the sandbox table in the final else branch.
		if (config.bridgeMode.equals(MODE_PRODUCTION)) {
			if (config.region.equals("jp")) {
				config.baseUrl = "https://www-jp.example";
				config.apiBaseUrl = "https://api-jp.example";
				config.communityUrl = "http://community.example";
				config.actionLogUrl = "http://actionlog.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_ProductionAuth_DefaultRole";
			} else if (config.region.equals("cn")) {
				config.baseUrl = "https://www-cn.example";
				config.apiBaseUrl = "https://api-cn.example";
				config.communityUrl = "http://community.example";
				config.actionLogUrl = "http://actionlog.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_ProductionAuth_DefaultRole";
			} else if (config.region.equals("hk")) {
				config.baseUrl = "https://www.hk.example";
				config.apiBaseUrl = "https://api.hk.example";
				config.communityUrl = "http://community.example";
				config.actionLogUrl = "http://actionlog.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_ProductionAuth_DefaultRole";
			} else if (config.region.equals("kr")) {
				config.baseUrl = "https://www-kr.example";
				config.apiBaseUrl = "https://api-kr.example";
				config.communityUrl = "http://community.example";
				config.actionLogUrl = "http://actionlog.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_ProductionAuth_DefaultRole";
			}
            // The stream name list depends on the mode alone and is set even when the region
            // matched none of the branches.
            config.kinesisStreamNameList = PlatformConfig.kinesisStreamNameList_production;
        } else if (config.bridgeMode.equals(MODE_DEVELOP)) {
            if (config.region.equals("jp")) {
                config.baseUrl = "https://www-devjp.example";
                config.apiBaseUrl = "https://api-devjp.example";
				config.communityUrl = "http://community-dev.example";
                config.actionLogUrl = "http://actionlog-sb.example";
                config.cognitoAuthArn =
						"arn:aws:iam::000000000000:role/Cognito_DevAuth_DefaultRole";
            } else if (config.region.equals("cn")) {
                config.baseUrl = "http://www-devcn.example";
                config.apiBaseUrl = "http://api-devcn.example";
				config.communityUrl = "http://community-dev.example";
                config.actionLogUrl = "http://actionlog-sb.example";
                config.cognitoAuthArn =
						"arn:aws:iam::000000000000:role/Cognito_DevAuth_DefaultRole";
            } else if (config.region.equals("hk")) {
                config.baseUrl = "http://www-dev.example";
                config.apiBaseUrl = "http://api-dev.example";
				config.communityUrl = "http://community-dev.example";
                config.actionLogUrl = "http://actionlog-sb.example";
                config.cognitoAuthArn =
						"arn:aws:iam::000000000000:role/Cognito_DevAuth_DefaultRole";
            } else if (config.region.equals("kr")) {
                config.baseUrl = "http://www-devkr.example";
                config.apiBaseUrl = "http://api-devkr.example";
				config.communityUrl = "http://community-dev.example";
                config.actionLogUrl = "http://actionlog-sb.example";
                config.cognitoAuthArn =
						"arn:aws:iam::000000000000:role/Cognito_DevAuth_DefaultRole";
            }
            config.kinesisStreamNameList = PlatformConfig.kinesisStreamNameList_develop;
        } else {
			if (config.region.equals("jp")) {
				config.baseUrl = "https://www-sbjp.example";
				config.apiBaseUrl = "https://api-sbjp.example";
				config.communityUrl = "http://community-sb.example";
				config.actionLogUrl = "http://actionlog-sb.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_SandboxAuth_DefaultRole";
			} else if (config.region.equals("cn")) {
				config.baseUrl = "https://www-sbcn.example";
				config.apiBaseUrl = "https://api-sbcn.example";
				config.communityUrl = "http://community-sb.example";
				config.actionLogUrl = "http://actionlog-sb.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_SandboxAuth_DefaultRole";
			} else if (config.region.equals("hk")) {
				config.baseUrl = "http://www.sbhk.example";
				config.apiBaseUrl = "http://api.sbhk.example";
				config.communityUrl = "http://community-sb.example";
				config.actionLogUrl = "http://actionlog-sb.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_SandboxAuth_DefaultRole";
			} else if (config.region.equals("kr")) {
				config.baseUrl = "https://www-sbkr.example";
				config.apiBaseUrl = "https://api-sbkr.example";
				config.communityUrl = "http://community-sb.example";
				config.actionLogUrl = "http://actionlog-sb.example";
				config.cognitoAuthArn =
					"arn:aws:iam::000000000000:role/Cognito_SandboxAuth_DefaultRole";
			}
            config.kinesisStreamNameList = PlatformConfig.kinesisStreamNameList_sandbox;
		}
		// Optional keys point the endpoints elsewhere; unset, the region table's values stay.
		config.baseUrl = getConfigStr("baseUrl", config.baseUrl);
		config.apiBaseUrl = getConfigStr("apiBaseUrl", config.apiBaseUrl);
		config.communityUrl = getConfigStr("communityUrl", config.communityUrl);
		config.actionLogUrl = getConfigStr("actionLogUrl", config.actionLogUrl);
	}

	/**
	 * A missing key and an empty value both return defaultValue, because the one-argument form
	 * turns a missing key into ""; for example, with no "baseUrl" key the region table's URL is
	 * kept.
	 */
	public static String getConfigStr(String key, String defaultValue) {
		String value = getConfigStr(key);
		return value.equals("") ? defaultValue : value;
	}

	/**
	 * Static, so it reads through AbstractApplication.context rather than the injected context,
	 * and that context must be set before loadConfig runs; the resource id comes from DynR.string
	 * for the key name.
	 */
	private static String getConfigStr(String key) {
		String result;

		try {
			result = AbstractApplication.context.getResources().getString(
				DynR.string(AbstractApplication.context, key));
		} catch (Resources.NotFoundException e) {
			// A missing key is logged and turned into "", so callers compare against "" rather
			// than null.
			Log.w(TAG, "you have to set " + key + " in cyriria-sdk.xml");
			result = "";
		}

		return result;
	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public IServiceJs getServiceJs(int type) {
		// Any type other than 2, 5 or 6 returns null.
		IServiceJs result = null;

		// service types: 2 = sound, 5 = web view, 6 = indicator
		switch (type) {
		case 2:
			result = soundJs;
			break;
		case 5:
			result = webViewJs;
			break;
		case 6:
			result = indicatorJs;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public String getBaseUrl() {
		return config.baseUrl;
	}

	public String getApiBaseUrl() {
		return config.apiBaseUrl;
	}

	@Override
	public String getStore() {
		return config.store;
	}

	@Override
	public String getCommunityUrl() {
		return config.communityUrl;
	}

	@Override
	public String getApplicationId() {
		return config.applicationId;
	}

	@Override
	public String getProviderId() {
		return config.providerId;
	}

	@Override
	public String getBridgeMode() {
		return config.bridgeMode;
	}

	public String getActionLogUrl() {
		return config.actionLogUrl;
	}

    public String getStoreAppId() {
        return config.storeAppId;
    }

    public String getRegion() {
        return config.region;
    }

    @Override
	public Session getSession() {
		return session;
	}

	/**
	 * Only the header and the field are cleared; the guid and session id that setSession stored in
	 * preferences remain, so getGuid afterwards returns the stored guid.
	 */
	public void destroySession() {
		client.getDefaultHeaders().remove(SESSID);
		session = null;
	}

    /**
     * Counts as logged in only with a session whose sessionId is non-null and non-empty; a session
     * with "" as its id counts as logged out.
     */
    protected boolean isLogged() {
        return (session != null && session.sessionId != null &&
            session.sessionId.length() > 0);
    }

	protected void loadCredential() {
    	// A new Credential replaces any earlier one on every call.
    	credential = new Credential();
        SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
				Context.MODE_PRIVATE);
		// The uiid is created only when none is stored, committed synchronously, and then reused
		// on later launches until destroyCredential removes it.
		uiid = p.getString(PREFERENCES_UIIDKEY, null);
		if (uiid == null) {
			uiid = UUID.randomUUID().toString();
			SharedPreferences.Editor e = p.edit();
			e.putString(PREFERENCES_UIIDKEY, uiid);
			e.commit();
			credential.additionalUiid = null;
		} else {
            String additionalUiid = UUID.randomUUID().toString();
            if (!uiid.equals(additionalUiid))
                credential.additionalUiid = additionalUiid;
            else
                credential.additionalUiid = null;
        }
		credential.uiid = uiid;
		// The Android ID is hashed with SimpleSHA1 whenever it is present; the SIM serial is
		// hashed only when non-empty, and an empty serial is stored as null.
		credential.androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		credential.simSerialNumber = telephonyManager.getSimSerialNumber();
		try {
			if (credential.androidId != null)
				credential.androidId = SimpleSHA1.SHA1(credential.androidId);
			if (credential.simSerialNumber != null && credential.simSerialNumber.length() != 0)
				credential.simSerialNumber = SimpleSHA1.SHA1(credential.simSerialNumber);
			else
				credential.simSerialNumber = null;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    /**
     * Only the stored uiid is removed: the uiid field and the client's "uiid" parameter keep the
     * old value until loadCredential and loadPreferences run again, and getCredential returns null
     * in the meantime.
     */
    public void destroyCredential() {
		SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.remove(PREFERENCES_UIIDKEY);
		e.commit();
		credential = null;
	}

	public void loadPreferences() {
		// These defaults apply to every request made through the shared client; the base URL is
		// null when the region matched nothing and no override key was set.
		client.setDefaultBaseUrl(config.apiBaseUrl);
		client.getDefaultHeaders().put(Platform.APIKEY, config.apiKey);
		client.getDefaultParameters().put("platform", "android");
		client.getDefaultParameters().put("app_id", config.applicationId);
		client.getDefaultParameters().put("uiid", uiid);
		client.getDefaultParameters().put("sdkrev", PlatformConfig.SDK_REVISION);
	}

    @Override
    public String getGuid() {
        // Without a session it falls back to the guid stored by the last setSession, or null if
        // none was ever stored.
        if (session == null) {
            SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
                    Context.MODE_PRIVATE);
            return p.getString(PREFERENCES_GUID, null);
        }
        return session.guid;
    }

	@Override
	public Credential getCredential() {
		return credential;
	}

    @Override
    public String getSessionId() {
        if (session == null)
            return null;
        return session.sessionId;
    }

	public void setSession(Session newSession) {
		// newSession must be non-null, because its fields are read immediately; the ids are
		// persisted before the config is updated.
		session = newSession;
		SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(PREFERENCES_GUID, session.guid);
		e.putString(PREFERENCES_SESSIONID, session.sessionId);
		e.commit();

		// store, storeAppId, storeKey, country and identityToken are replaced only when the
		// session supplies them, so null fields keep earlier values, while the int
		// identityTokenDuration is always copied.
		if (session.store != null)
			config.store = session.store;

        if (session.lang != null)
            setLanguage(session.lang);

		if (session.storeAppId != null)
			config.storeAppId = session.storeAppId;

		if (session.storeKey != null)
			config.storeKey = session.storeKey;
        
        if (session.country != null)
            config.country = session.country;

        if (session.identityToken != null)
            config.identityToken = session.identityToken;

        config.identityTokenDuration = session.identityTokenDuration;

		// The header value comes from getSessionId and is therefore the new session's id.
		client.getDefaultHeaders().put(Platform.SESSID, getSessionId());
        AgreementService.checkCache(context, session);
	}

	@Override
	public String getCustomUrlScheme() {
		return config.customUrlScheme;
	}

	@Override
	public String getGcmSenderId() {
		return config.gcmSenderId;
	}

	@Override
	public String getAppVersion() {
		return config.version;
	}

	@Override
	public String getGcmApiKey() {
		return config.gcmApiKey;
	}

	public String getStoreKey() {
        return config.storeKey;
    }

    @Override
    public String getCountry() {
        return config.country;
    }

    /**
     * The language is only persisted, not held in config, so getLanguage reads it back from
     * preferences and returns null until this has been called.
     */
    public void setLanguage(String lang) {
        SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putString(PREFERENCES_LANGUAGEKEY, lang);
        e.commit();
    }

    @Override
    public String getLanguage() {
        SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
                Context.MODE_PRIVATE);
        String lang = p.getString(PREFERENCES_LANGUAGEKEY, null);
        return lang;
    }

    public void setSdkRevision(String sdkRevision) {
        // The revision is replaced only when Tools.versionCompare returns a positive value;
        // otherwise both the static revision and the "sdkrev" parameter stay as they are, and
        // being static the change is shared across instances.
        if (Tools.versionCompare(sdkRevision, PlatformConfig.SDK_REVISION) > 0) {
            PlatformConfig.SDK_REVISION = sdkRevision;
            client.getDefaultParameters().put("sdkrev",
                    PlatformConfig.SDK_REVISION);
        }
    }

    public String getIdentityToken() {
        return config.identityToken;
    }

    public void setIdentityToken(String value) {
        config.identityToken = value;
    }

    public int getIdentityTokenDuration() {
        return config.identityTokenDuration;
    }

    public void setIdentityTokenDuration(int duration) {
        // The duration is kept only in config; what is persisted is the moment of the call in
        // whole seconds, so currentTimeMillis 1234567 stores 1234.
        config.identityTokenDuration = duration;
        SharedPreferences p = context.getSharedPreferences(PREFERENCESKEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        long ts = System.currentTimeMillis() / 1000L;
        e.putLong(PREFERENCES_IDENTITYTOKENTS, ts);
        e.commit();
    }

    public String[] getKinesisStreamNameList() {
        return config.kinesisStreamNameList;
    }

    public String getCognitoAuthArn() {
        return config.cognitoAuthArn;
    }

    public boolean useKinesis() {
        return config.useKinesis;
    }

    public boolean isProduction() {
        // An exact match is required, so the develop default chosen for an empty mode and any
        // sandbox or unknown mode all give false.
        return config.bridgeMode.equals(MODE_PRODUCTION);
    }
}
