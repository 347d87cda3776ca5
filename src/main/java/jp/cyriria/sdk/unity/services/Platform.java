/*
 * Gives Unity synchronous access to platform facts held by Platform_: the session, GUID, language,
 * store, app version and country. Unlike the other services in this package, Platform does not
 * extend Service or use callInThread. Each call runs on the caller's thread and returns its value
 * directly, looking up the Platform_ instance for the current Unity activity afresh.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.Platform_;

public class Platform {

    /**
     * Stores the SDK revision string on the Platform_ instance; nothing is returned to Unity.
     */
    public static void init() {
        final String SDK_REVISION = "1.22.0";

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        service.setSdkRevision(SDK_REVISION);
    }

    public static String getSession() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        // A missing session becomes null rather than an exception, so Unity gets a null string
        // when no session exists and the session's toString form otherwise.
        Session session = service.getSession();
        return session == null ? null : session.toString();
    }

    public static String getGuid() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        return service.getGuid();
    }

    public static String getLanguage() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        return service.getLanguage();
    }

    /**
     * PushService compares this value with "amazon" to choose ADM over GCM.
     */
    public static String getStore() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        return service.getStore();
    }

    public static String getAppVersion() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        return service.getAppVersion();
    }

    public static String getCountry() {

        Activity activity = UnityPlayer.currentActivity;
        Platform_ service = Platform_.getInstance_(activity);

        return service.getCountry();
    }
}
