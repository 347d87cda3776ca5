package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertTrue;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the account tests share: a device signing in, and reading what Unity got. */
final class Unity {
    private Unity() {
    }

    /** The app starts on the device with this uiid and signs in; returns the user's guid. */
    static String signIn(String uiid) throws Exception {
        ApiServer.start();
        TestApp.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", 0)
                .edit().putString("uiid", uiid).commit();
        TestApp.resetSingletons();
        Platform.init();
        AuthorizationService.authorizeWithDevice("ja");
        return answer("AuthorizationHandler.DidAuthorize").getString("guid");
    }

    /** The next message, which must be gameObjectAndMethod; returns its payload. */
    static JSONObject answer(String gameObjectAndMethod) throws Exception {
        String message = TestApp.next();
        assertTrue(message, message.startsWith(gameObjectAndMethod + " "));
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    /** The next message, which must be handler's DidFail; returns its code. */
    static int failure(String handler) throws Exception {
        return answer(handler + ".DidFail").getInt("code");
    }
}
