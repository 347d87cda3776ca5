/*
 * Passes sign-in and account-settings requests from Unity to AuthorizerService_. Each public
 * method wraps its work in a ServiceCommand passed to callInThread; inside, it takes
 * UnityPlayer.currentActivity, gets the AuthorizerService_ instance and starts one flow with a
 * handler. Every sign-in flow and reset ends the same way. Authorization goes to didAuthorize,
 * which sends the session held by Platform_ to Unity as DidAuthorize. A failure goes to didFail,
 * and a cancel becomes a canceledError failure. accountSetting instead reports DidAccountSetting
 * directly or calls didCancel.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.AuthorizerService_;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

public class AuthorizationService extends Service {

    /**
     * Name of the Unity object that receives DidAuthorize and DidAccountSetting through
     * UnitySendMessage; it is also passed to didFail and didCancel.
     */
    private static final String HANDLER = "AuthorizationHandler";

    /**
     * Signs in with the device. lang and the activity go to AuthorizerService_, and the outcome
     * comes back only through the handler below.
     */
    public static void authorizeWithDevice(final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {

                // Read inside execute, so this is whichever activity is current when the command
                // runs.
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.authorizeWithDevice(lang, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        // didAuthorize takes the session text from Platform_, not from this
                        // callback's argument.
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        // A cancel is reported through didFail with canceledError, so for sign-in
                        // Unity gets no separate cancel message.
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });

            }
        });

    }

    /**
     * Runs AuthorizerService_.reset with the given access token. It reports like the sign-in
     * methods: DidAuthorize on success and a failure otherwise, including canceledError on cancel.
     */
    public static void reset(final String accessToken) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {

                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.reset(accessToken, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });

            }
        });

    }

    public static void authorizeWithAccount(final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                // Unlike the device flow, the service instance here is obtained from the
                // activity's base context, while the activity itself is still passed to the call.
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity.getBaseContext());
                service.authorizeWithAccount(lang, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });
            }
        });
    }

    /**
     * Signs in with a code and password. This call takes the activity as its first argument, ahead
     * of code, password and lang.
     */
    public static void authorizeWithCode(final String code,final String password, final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity.getBaseContext());
                service.authorizeWithCode(activity, code, password, lang, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });
            }
        });
    }

    /**
     * Facebook, Twitter and mail-address sign-in all follow the device flow: the instance comes
     * from the activity, lang and activity are passed in, and the same three outcomes apply.
     */
    public static void loginByFacebook(final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.loginByFacebook(lang, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });
            }
        });
    }

    /**
     * Same pattern as loginByFacebook, calling loginByTwitter.
     */
    public static void loginByTwitter(final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.loginByTwitter(lang, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });
            }
        });
    }

    /**
     * Same pattern again, calling loginByMailAddress.
     */
    public static void loginByMailAddress(final String lang) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.loginByMailAddress(lang, activity, new IAuthorizerService.AuthorizeHandler() {
                    @Override
                    public void onAuthorized( Session session )
                    {
                        didAuthorize();
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didFail(HANDLER, ApplicationError.canceledError());
                    }
                });
            }
        });
    }

    /**
     * Opens account settings. Unlike the sign-in methods, success sends DidAccountSetting
     * directly, and a cancel goes to didCancel instead of a canceledError failure.
     */
    public static void accountSetting() {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AuthorizerService_ service = AuthorizerService_.getInstance_(activity);
                service.accountSetting(activity, new IAuthorizerService.SettingHandler() {
                    @Override
                    public void onSuccess( )
                    {
                        // onSuccess carries no result object, so the message body is the empty
                        // JSON object "{}".
                        UnityPlayer.UnitySendMessage(HANDLER, "DidAccountSetting", "{}");
                    }
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onCancel( )
                    {
                        didCancel(HANDLER);
                    }
                });
            }
        });
    }

    /**
     * Shared success path for every sign-in method and reset. It sends the toString of Platform_'s
     * current session as the DidAuthorize message, so that text is all Unity receives about the
     * session.
     */
    static void didAuthorize() {
        Activity activity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(activity);
        UnityPlayer.UnitySendMessage(HANDLER,"DidAuthorize",platform.getSession().toString() );
    }

}
