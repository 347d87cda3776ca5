/*
 * Tests sign-in through the authorization bridge, using either the test API host or a FakeServer.
 * The FakeServer replays scripted answers in order and logs each request as method, path and
 * session id. The tests cover device sign-in keeping one user, taking over a user with an inherit
 * code and password, resetting to a new user, passing server error codes through, and signing in
 * again to resend a request answered 401. Each test starts TestApp and calls Platform.init before
 * any service call.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.services.AuthorizerService_;
import jp.cyriria.sdk.web.HttpClient_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationServiceTest {
    /**
     * A complete session body for a 200 answer; a test swaps its session_id to s1 where two
     * sessions must be told apart in the request log.
     */
    static final String SESSION = "{\"session_id\":\"s2\",\"guid\":\"g1\",\"app_id\":\"kawa\","
            + "\"platform\":\"android\",\"exp_date\":\"x\",\"store\":\"GooglePlay\",\"lang\":\"ja\","
            + "\"store_app_id\":null,\"store_key\":null,\"country\":\"jp\",\"reset_token\":null,"
            + "\"identity_token\":null,\"identity_token_duration\":0,\"usepolicy_rev\":0,"
            + "\"tradelaw_rev\":0,\"currency_rev\":0,\"privacypolicy_rev\":0}";

    /**
     * Signs in by device and returns the DidAuthorize payload, which is the same JSON that
     * Platform.getSession then holds.
     */
    private static JSONObject signIn(String lang) throws Exception {
        AuthorizationService.authorizeWithDevice(lang);
        return TestApp.answer("AuthorizationHandler.DidAuthorize");
    }


    @Test
    public void deviceSignInCreatesTheUserOnceAndKeepsTheSession() throws Exception {
        ApiServer.start();
        TestApp.start();
        Platform.init();
        JSONObject first = signIn("ja");
        assertEquals(first.getString("guid"), Platform.getGuid());
        assertEquals("ja", Platform.getLanguage());
        assertEquals(first.toString(), Platform.getSession());

        // A second device sign-in in another language keeps the same guid but updates the stored
        // language.
        JSONObject second = signIn("en");
        assertEquals(first.getString("guid"), second.getString("guid"));
        assertEquals("en", Platform.getLanguage());
        // The signing-in service holds no screen, so it finds no view.
        assertNull(AuthorizerService_.getInstance_(RuntimeEnvironment.getApplication()).findViewById(1));
    }

    @Test
    public void codeSignInTakesOverTheUserOfTheCode() throws Exception {
        ApiServer api = ApiServer.start();
        TestApp.start();
        Platform.init();
        String guid = signIn("ja").getString("guid");
        // Sets an inherit code and password on the user record held by the test host, so the code
        // sign-in below can match them.
        Map<String, Object> user = api.user(guid);
        user.put("inherit_code", "code-" + guid);
        user.put("inherit_password", "secret");

        // A restart with a different uiid in the bridge preferences and fresh singletons makes the
        // next sign-in come from another device.
        TestApp.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", 0)
                .edit().putString("uiid", "other-device-" + guid).commit();
        TestApp.resetSingletons();
        Platform.init();
        // The wrong password fails with 10002; only the right one signs in, as the code's user.
        AuthorizationService.authorizeWithCode("code-" + guid, "wrong", "ja");
        assertEquals(10002, TestApp.failure("AuthorizationHandler"));
        AuthorizationService.authorizeWithCode("code-" + guid, "secret", "ja");
        assertTrue(TestApp.next().startsWith("AuthorizationHandler.DidAuthorize "));
        assertEquals(guid, Platform.getGuid());
    }

    @Test
    public void resetStartsANewUser() throws Exception {
        ApiServer.start();
        TestApp.start();
        Platform.init();
        JSONObject session = signIn("ja");
        // An empty reset token is expected to fail with 20002, while the token from the session
        // starts a user with a different guid.
        AuthorizationService.reset("");
        assertEquals(20002, TestApp.failure("AuthorizationHandler"));
        AuthorizationService.reset(session.getString("reset_token"));
        assertTrue(TestApp.next().startsWith("AuthorizationHandler.DidAuthorize "));
        assertNotEquals(session.getString("guid"), Platform.getGuid());
    }

    @Test
    public void otherErrorsAndBadSessionsAreReported() throws Exception {
        TestApp.start();
        Platform.init();
        // The 500 answer carries 10500, which the handler reports as is; the 200 body holds only a
        // guid, which is not a usable session and is reported as 20003.
        FakeServer fake = new FakeServer()
                .answer(500, "{\"error\":{\"code\":10500,\"message\":\"down\"}}")
                .answer(200, "{\"guid\":\"g1\"}");
        HttpClient_.getInstance_(RuntimeEnvironment.getApplication()).setDefaultBaseUrl(fake.url());
        AuthorizationService.authorizeWithDevice("ja");
        assertEquals(10500, TestApp.failure("AuthorizationHandler"));
        AuthorizationService.authorizeWithDevice("ja");
        assertEquals(20003, TestApp.failure("AuthorizationHandler"));
        // Both attempts are logged with a null session, since neither sign-in succeeded.
        assertEquals(Arrays.asList("GET /v1/authenticates/withDevice null",
                "GET /v1/authenticates/withDevice null"), fake.requests);
        fake.stop();
    }

    @Test
    public void aRequestThatGets401SignsInAgainAndIsResent() throws Exception {
        TestApp.start();
        Platform.init();
        // Scripted in order: sign-in as s1, a 401 on the profile fetch, a second sign-in as s2,
        // then the profile.
        FakeServer fake = new FakeServer()
                .answer(200, SESSION.replace("s2", "s1"))
                .answer(401, "{\"error\":{\"code\":10103,\"message\":\"expired\"}}")
                .answer(200, SESSION)
                .answer(200, "{\"guid\":\"g1\",\"nickname\":\"n\",\"avatar_url\":\"u\"}");
        HttpClient_.getInstance_(RuntimeEnvironment.getApplication()).setDefaultBaseUrl(fake.url());
        signIn("ja");
        UserService.get("g1");
        assertTrue(TestApp.next().startsWith("UserHandler.DidGet "));
        // The re-sign-in went out with the expired s1 and the profile was resent with s2; the
        // first message after sign-in is DidGet, so the 401 never reached the handler.
        assertEquals(Arrays.asList("GET /v1/authenticates/withDevice null", "GET /v1/profiles/g1 s1",
                "GET /v1/authenticates/withDevice s1", "GET /v1/profiles/g1 s2"), fake.requests);
        fake.stop();
    }
}
