package jp.cyriria.sdk.unity.services;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;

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
        return TestApp.answer("AuthorizationHandler.DidAuthorize").getString("guid");
    }


}
