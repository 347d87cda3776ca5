/*
 * Authenticates the user against the backend and keeps the resulting session in the shared
 * Platform bean. Device authorization calls authService.get and, on a NOT_FOUND error,
 * authService.create; code login and reset call the auth service once and report straight to the
 * caller. Account, mail-address, Facebook and Twitter login and account settings instead open a
 * web view after recording the caller's handler and a numeric currentAuthType. The public
 * onSuccess, onCancel and onFailure then route the outcome by currentAuthType, and for the login
 * types onSuccess chains into authorizeWithDevice so the handler ends up with a device session. As
 * a singleton with one currentAuthType, starting a second web flow before the first ends changes
 * which handler the callbacks reach.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.AuthService;

import org.json.JSONObject;

/**
 * Singleton scope means every injection point shares this instance, so the handler fields,
 * currentAuthType and language below are shared by all callers.
 */
@EBean(scope = Scope.Singleton)
public class AuthorizerService implements IAuthorizerService {
    private static final String TAG = "Authorizer";

    @RootContext
    protected Context context;

    @Bean
    protected AuthService authService;

    @Bean
    protected jp.cyriria.sdk.web.services.TermsService termsService;

    @Bean
    WebViewService webViewService;

    @Bean(Platform.class)
    Platform platform;

    /**
     * Handler for the settings web flow (type 2), reached only through onSuccess, onCancel and
     * onFailure.
     */
    public SettingHandler settingHandler;

    /**
     * Set only after a device request succeeds, just before onSuccess runs, so case 0 of onSuccess
     * reads the handler of the call that just finished.
     */
    public AuthorizeHandler authorizeWithDeviceHandler;

    public AuthorizeHandler authorizeWithAccountHandler;

    public AuthorizeHandler loginByMailAddressHandler;

    public AuthorizeHandler loginByFacebookHandler;

    public AuthorizeHandler loginByTwitterHandler;

    /**
     * Set by the Facebook, Twitter and mail-address logins and passed back into
     * authorizeWithDevice when onSuccess chains; authorizeWithDevice accepts the Activity but does
     * not use it.
     */
    public Activity currentActivity;

    /**
     * True while a web flow started here is open: the web-view starters set it and each of
     * onSuccess, onCancel and onFailure clears it first. The device, code and reset flows leave it
     * alone.
     */
    public boolean authorizingByWebView = false;

    /**
     * Picks the handler for the outcome callbacks: 0 device, 1 account, 2 settings, 3 mail
     * address, 4 Facebook, 5 Twitter. Any other value makes those callbacks do nothing.
     */
    public int currentAuthType;

    /**
     * Last language given to an entry point; onSuccess reuses it when it chains a web login into
     * authorizeWithDevice.
     */
    private String language = "";

    @Override
    public void authorizeWithDevice(String language, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithDevice");
        this.language = language;
        platform.setLanguage(language);

        // Captured so the anonymous response handlers can call the outer no-argument onSuccess;
        // inside them the bare name onSuccess resolves to their own onSuccess(Session).
        final AuthorizerService service = this;

        // 端末認証
        authService.get(platform.getCredential(), language, platform.getStore(), platform.getCountry(), new ModelHttpResponseHandler<Session>() {

            @Override
            public void onSuccess(final Session model) {
                Log.i(TAG, "authorizeWithDevice is successful");
                platform.setSession(model);
                // The handler and type are stored only now, because onSuccess reads them back and
                // case 0 hands the stored session to this handler.
                authorizeWithDeviceHandler = handler;
                currentAuthType = 0;
                service.onSuccess();
            }

            @Override
            public void onFailure(SYError error) {
                Log.i(TAG, "authorizeWithDevice has failed");
                Log.i(TAG, "Do authorizeWithNewDevice");
                // Only NOT_FOUND retries with authService.create using the same credential,
                // language, store and country; every other error goes to the caller's handler
                // unchanged.
                if (error.getCode() == ApplicationError.NOT_FOUND) {
                    authService.create(platform.getCredential(), language, platform.getStore(), platform.getCountry(), new ModelHttpResponseHandler<Session>() {

                        @Override
                        public void onSuccess(final Session model) {
                            Log.i(TAG, "authorizeWithNewDevice is successful");
                            platform.setSession(model);
                            authorizeWithDeviceHandler = handler;
                            currentAuthType = 0;
                            service.onSuccess();
                        }

                        @Override
                        public void onFailure(SYError error) {
                            Log.i(TAG, "authorizeWithNewDevice has failed");
                            // A failed create is reported directly, with no further retry.
                            handler.onFailure(error);
                        }

                    });
                } else {
                    handler.onFailure(error);
                }
            }

        });
    }

    @Override
    public void authorizeWithAccount(String language, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithAccount");
        this.language = language;
        platform.setLanguage(language);

        // webview open
        // 通信・ログイン
        authorizeWithAccountHandler = handler;

        // Type 1: on web success, onSuccess re-runs authorizeWithDevice with this handler, so the
        // caller receives a device session.
        currentAuthType = 1;
        authorizingByWebView = true;
        final String return_url = "enishsdk://usersloginaction";
        String login_url = platform.getBaseUrl() + "/users/login";
        // setUrl opens the query with '?', so the return URL is appended with '&', giving base +
        // "/users/login?app_id=...&country=...&return_url=...".
        login_url = setUrl(login_url) + "&return_url=" + return_url;
        webViewService.open(currentAuthType, login_url, new int[] {2, 5});
    }

    /**
     * Reports straight to the given handler and does not touch currentAuthType or the stored
     * handlers, so a web flow in progress keeps its routing.
     */
    @Override
    public void authorizeWithCode(Activity activity, String code, String password, String lang, final AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithCode");
        this.language = lang;
        platform.setLanguage(lang);

        // 通信
        authService.post(platform.getCredential(), code, password, lang, platform.getStore(), platform.getCountry(), new ModelHttpResponseHandler<Session>() {
            @Override
            public void onSuccess(final Session model) {
                Log.i(TAG, "authorizeWithCode is successful");
                platform.setSession(model);
                handler.onAuthorized(model);
            }

            @Override
            public void onFailure(SYError error) {
                Log.i(TAG, "authorizeWithCode has failed");
                handler.onFailure(error);
            }
        });
    }

    /**
     * A null or empty token is rejected locally with an invalid-parameters error, and no request
     * is made.
     */
    @Override
    public void reset(String accessToken, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "reset");

        // accessTokenのnullと空文字チェック
        if (accessToken == null || accessToken.isEmpty()) {
            JSONObject payload = ApplicationError.generatePayload("accessToken", "accessToken should not be null OR empty.");
            handler.onFailure(ApplicationError.invalidParametersError(payload));

            // ここで処理終了
            return;
        }

        // ユーザーのクローズと新規ユーザー作成
        authService.closeAndCreateNewUser(platform.getCredential(), accessToken, new ModelHttpResponseHandler<Session>() {
            @Override
            public void onSuccess(final Session model) {
                Log.i(TAG, "authorizeWithDevice is successful");
                // On success the new user's session replaces the stored one before the handler
                // sees it.
                platform.setSession(model);
                handler.onAuthorized(model);
            }

            @Override
            public void onFailure(SYError error) {
                Log.i(TAG, "reset has failed");
                handler.onFailure(error);
            }

        });
    }

    @Override
    public void loginByFacebook(String language, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "loginByFacebook");
        this.language = language;
        platform.setLanguage(language);

        this.currentActivity = activity;

        // login by facebook
        // 通信・ログイン
        loginByFacebookHandler = handler;

        authorizingByWebView = true;
        // Type 4 routes the outcome to loginByFacebookHandler; a success then chains into
        // authorizeWithDevice.
        currentAuthType = 4;
        // api route
        final String return_url = "enishsdk://externalsloginbyaction";
        // The SNS type constant picks the provider in the path; Facebook and Twitter share the
        // same return URL and differ only here and in the type number.
        String openUrl = platform.getBaseUrl() + "/externals/loginby/" + SNSService.SNS_TYPE_FACEBOOK;
        openUrl = setUrl(openUrl) + "&return_url=" + return_url;
        webViewService.open(currentAuthType, openUrl, new int[] {2, 5});
    }

    @Override
    public void loginByTwitter(String language, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "loginByTwitter");
        this.language = language;
        platform.setLanguage(language);
        this.currentActivity = activity;

        // login by twitter
        // 通信・ログイン
        loginByTwitterHandler = handler;
        authorizingByWebView = true;
        currentAuthType = 5;
        // api route
        final String return_url = "enishsdk://externalsloginbyaction";
        String openUrl = platform.getBaseUrl() + "/externals/loginby/" + SNSService.SNS_TYPE_TWITTER;
        openUrl = setUrl(openUrl) + "&return_url=" + return_url;

        webViewService.open(currentAuthType, openUrl, new int[] {2, 5});
    }

    @Override
    public void loginByMailAddress(String language, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "loginByTwitter");
        this.language = language;
        platform.setLanguage(language);
        this.currentActivity = activity;

        // login by mail address
        // 通信・ログイン
        loginByMailAddressHandler = handler;
        authorizingByWebView = true;
        // Type 3 routes the outcome to loginByMailAddressHandler; a success chains into
        // authorizeWithDevice as for the SNS logins.
        currentAuthType = 3;
        // api route
        final String return_url = "enishsdk://userloginbymailaddressaction";
        String openUrl = platform.getBaseUrl() + "/users/enishlogin";
        openUrl = setUrl(openUrl) + "&return_url=" + return_url;
        webViewService.open(currentAuthType, openUrl, new int[] {2, 5});
    }

    @SuppressWarnings("deprecation")
    private String setUrl(String url) {
        url += "?app_id=" + platform.getApplicationId();
        url += "&uiid=" + platform.getCredential().uiid;

        // The udid pair is added only when the credential has a SIM serial number, trimmed of
        // surrounding whitespace.
        if (platform.getCredential().simSerialNumber != null) {
            url += "&udid=" + platform.getCredential().simSerialNumber.trim();
            url += "&udid_type=udid-sim_serial_number";
        }
        url += "&device_model=" + Build.MODEL;
        url += "&device_version=" + Build.VERSION.RELEASE;
        url += "&platform=" + PlatformConfig.SDK_PLATFORM;
        url += "&store=" + platform.getStore();
        // Uses the language stored in platform; every entry point except accountSetting sets it
        // before calling here, so settings uses the last language set.
        url += "&lang=" + platform.getLanguage();
        url += "&country=" + platform.getCountry();
        return url;
    }

    @Override
    public void accountSetting(Activity activity, SettingHandler handler) {
        Log.i(TAG, "setting");

        settingHandler = handler;
        currentAuthType = 2;
        authorizingByWebView = true;

        // Unlike the login flows, settings takes its return URL from the app's own custom URL
        // scheme and also passes the current session id.
        String return_url = platform.getCustomUrlScheme() + "usersettingsaction";
        String settings_url = platform.getBaseUrl() + "/users/settings";

        settings_url = setUrl(settings_url) + "&return_url=" + return_url + "&session_id=" + platform.getSessionId();

        webViewService.open(currentAuthType, settings_url, new int[] {2, 5});
    }

    public boolean isLogined() {
        // Logged in means the platform holds a non-null, non-empty session id; an empty string
        // counts as logged out.
        return (platform.getSessionId() != null && platform.getSessionId().length() > 0);
    }

    public boolean isUpgraded() {
        return true;
    }

    /**
     * Types 0 and 2 notify at once; types 1, 3, 4 and 5 run authorizeWithDevice first, which on
     * success sets type 0 and calls back here. Example: Twitter success → case 5 →
     * authorizeWithDevice(language, activity, loginByTwitterHandler) → get succeeds →
     * authorizeWithDeviceHandler = that handler, type 0 → onSuccess → case 0 →
     * onAuthorized(session).
     */
    public void onSuccess() {
        authorizingByWebView = false;

        switch (currentAuthType) {
            case 0:
                authorizeWithDeviceHandler.onAuthorized(platform.getSession());
                break;
            case 1:
                authorizeWithDevice(this.language, this.currentActivity, authorizeWithAccountHandler);
                break;
            case 2:
                settingHandler.onSuccess();
                break;
            case 3:
                authorizeWithDevice(this.language, this.currentActivity, loginByMailAddressHandler);
                break;
            case 4:
                authorizeWithDevice(this.language, this.currentActivity, loginByFacebookHandler);
                break;
            case 5:
                authorizeWithDevice(this.language, this.currentActivity, loginByTwitterHandler);
                break;
        }
    }

    /**
     * Each type gets a canceled error on its own handler; unlike onSuccess nothing is chained, so
     * no device request runs.
     */
    public void onCancel() {
        authorizingByWebView = false;

        switch (currentAuthType) {
            case 0:
                authorizeWithDeviceHandler.onFailure(ApplicationError.canceledError());
                break;
            case 1:
                authorizeWithAccountHandler.onFailure(ApplicationError.canceledError());
                break;
            case 2:
                settingHandler.onFailure(ApplicationError.canceledError());
                break;
            case 3:
                loginByMailAddressHandler.onFailure(ApplicationError.canceledError());
                break;
            case 4:
                loginByFacebookHandler.onFailure(ApplicationError.canceledError());
                break;
            case 5:
                loginByTwitterHandler.onFailure(ApplicationError.canceledError());
                break;
        }
    }

    /**
     * Passes the given error unchanged to the handler chosen by currentAuthType.
     */
    public void onFailure(SYError error) {
        authorizingByWebView = false;

        switch (currentAuthType) {
            case 0:
                authorizeWithDeviceHandler.onFailure(error);
                break;
            case 1:
                authorizeWithAccountHandler.onFailure(error);
                break;
            case 2:
                settingHandler.onFailure(error);
                break;
            case 3:
                loginByMailAddressHandler.onFailure(error);
                break;
            case 4:
                loginByFacebookHandler.onFailure(error);
                break;
            case 5:
                loginByTwitterHandler.onFailure(error);
                break;
        }
    }
}
