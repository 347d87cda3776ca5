/*
 * Drives the Unity-facing SnsService calls and reads their results through TestApp: answer gives
 * the JSON of a named handler message and failure gives an error code. A call for a provider that
 * is not connected opens a WebViewActivity, and page() and follow() from WebViewActivityTest
 * complete that connect flow. The tests cover connecting and listing providers, posting before and
 * after connecting, disconnecting, and failed posts.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.activities.WebViewActivityTest.follow;
import static jp.cyriria.sdk.activities.WebViewActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.web.HttpClient_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {

    @Test
    public void connectedProvidersAndTheirInfo() throws Exception {
        TestApp.signIn();
        SnsService.getConnectedProviders();
        // A user who has just signed in has no connected providers.
        assertEquals(0, TestApp.answer("SnsHandler.DidConnectedProviders").getInt("total_count"));
        SnsService.connectToTwitter();
        // Connecting opens a web page, and DidConnectToTwitter is read only after that page has
        // been followed.
        assertTrue(follow(page()));
        assertEquals("{\"status\":\"success\"}", TestApp.answer("SnsHandler.DidConnectToTwitter").toString());
        SnsService.getConnectedProviders();
        JSONObject list = TestApp.answer("SnsHandler.DidConnectedProviders");
        assertEquals(1, list.getInt("total_count"));
        assertEquals("twitter", list.getJSONArray("list").getJSONObject(0).getString("provider"));
        SnsService.getTwitterInfo();
        assertEquals(Platform.getGuid(), TestApp.answer("SnsHandler.DidGetTwitterInfo").getString("guid"));
        SnsService.getFacebookInfo();
        // Facebook was never connected in this test, so asking for its info fails with code 10100.
        assertEquals(10100, TestApp.failure("SnsHandler"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostToAProviderNotConnectedOpensTheConnectPageAndIsSentOnceConnected() throws Exception {
        ApiServer api = ApiServer.start();
        TestApp.signIn();
        // Twitter is not connected yet, so this post first opens the connect page and is answered
        // once that page has been followed.
        SnsService.postToTwitter("hello");
        assertTrue(follow(page()));
        assertEquals("{\"status\":\"success\"}", TestApp.answer("SnsHandler.DidPostToTwitter").toString());
        // In the long form, the fourth and fifth arguments are the latitude and longitude and the
        // ninth is the media id. No page is followed here, because Twitter is now connected.
        SnsService.postToTwitter("at sea", "", "false", "35.6", "139.7", "", "", "", "m1");
        TestApp.answer("SnsHandler.DidPostToTwitter").toString();

        SnsService.postToFacebook("news", "http://127.0.0.1/k", "", "Kawa", "", "", "", "", "", "EVERYONE", "");
        // Backing out of Facebook's connect page leaves the post unsent, and the call fails with
        // code 20004.
        page().onBackPressed();
        assertEquals(20004, TestApp.failure("SnsHandler"));

        // The server's record for the user holds exactly two posts, so the cancelled Facebook post
        // never reached it. The second post carries the lng and mediaIds given in the long form.
        List<JSONObject> posts = (List<JSONObject>) api.user(Platform.getGuid()).get("posts");
        assertEquals(2, posts.size());
        assertEquals("hello", posts.get(0).getString("message"));
        assertEquals("139.7", posts.get(1).getString("lng"));
        assertEquals("m1", posts.get(1).getString("mediaIds"));
    }

    @Test
    public void disconnectOnlyAConnectedProvider() throws Exception {
        TestApp.signIn();
        SnsService.connectToFacebook();
        follow(page());
        TestApp.answer("SnsHandler.DidConnectToFacebook").toString();
        SnsService.disconnectFacebook();
        assertEquals("{\"result\":true}", TestApp.answer("SnsHandler.DidDisconnectFacebook").toString());
        SnsService.disconnectFacebook();
        assertEquals(10100, TestApp.failure("SnsHandler"));
    }

    /**
     * In each of three rounds, a post waits on its connect page while a post to the other provider
     * is answered first. Once its page is followed, the waiting post still gets its own handler
     * message. The rounds change which provider waits and which form of the call is used.
     */
    @Test
    public void aPostResentOnceConnectedAnswersItsOwnCallNotTheLatest() throws Exception {
        TestApp.signIn();
        SnsService.connectToFacebook();
        follow(page());
        TestApp.answer("SnsHandler.DidConnectToFacebook");
        // Only Facebook is connected at this point, so this Twitter post waits on the page kept in
        // connect.
        SnsService.postToTwitter("first");
        WebViewActivity connect = page();
        SnsService.postToFacebook("second");
        TestApp.answer("SnsHandler.DidPostToFacebook");
        follow(connect);
        TestApp.answer("SnsHandler.DidPostToTwitter");

        // Twitter is now connected, so disconnecting Facebook makes the long Facebook form wait
        // for its page next.
        SnsService.disconnectFacebook();
        TestApp.answer("SnsHandler.DidDisconnectFacebook");
        SnsService.postToFacebook("news", "http://127.0.0.1/k", "", "Kawa", "", "", "", "", "", "EVERYONE", "");
        connect = page();
        SnsService.postToTwitter("third");
        TestApp.answer("SnsHandler.DidPostToTwitter");
        follow(connect);
        TestApp.answer("SnsHandler.DidPostToFacebook");

        // Disconnecting Twitter makes the long Twitter form wait in the third round.
        SnsService.disconnectTwitter();
        TestApp.answer("SnsHandler.DidDisconnectTwitter");
        SnsService.postToTwitter("at sea", "", "", "", "", "", "", "", "");
        connect = page();
        SnsService.postToFacebook("fourth");
        TestApp.answer("SnsHandler.DidPostToFacebook");
        follow(connect);
        TestApp.answer("SnsHandler.DidPostToTwitter");
    }

    @Test
    public void aPostAnsweredWithAStatusOtherThanSuccessFails() throws Exception {
        TestApp.signIn();
        // Three queued replies, one for each post below, each with HTTP 200 but a status of
        // "fail". The base URL is switched only after signIn, so signing in still uses the normal
        // server.
        FakeServer fake = new FakeServer().answer(200, "{\"status\":\"fail\"}")
                .answer(200, "{\"status\":\"fail\"}").answer(200, "{\"status\":\"fail\"}");
        HttpClient_.getInstance_(RuntimeEnvironment.getApplication()).setDefaultBaseUrl(fake.url());
        SnsService.postToTwitter("hello");
        // A failure of this kind carries the raw response body under payload.response.
        assertEquals("{\"status\":\"fail\"}",
                TestApp.answer("SnsHandler.DidFail").getJSONObject("payload").getString("response"));
        SnsService.postToFacebook("news", "http://127.0.0.1/k", "", "Kawa", "", "", "", "", "", "EVERYONE", "");
        TestApp.failure("SnsHandler");
        SnsService.postToTwitter("at sea", "", "", "", "", "", "", "", "");
        TestApp.failure("SnsHandler");
        fake.stop();
    }
}
