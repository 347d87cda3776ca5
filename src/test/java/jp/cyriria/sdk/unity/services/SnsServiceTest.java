package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.activities.WebViewActivityTest.failure;
import static jp.cyriria.sdk.activities.WebViewActivityTest.follow;
import static jp.cyriria.sdk.activities.WebViewActivityTest.page;
import static jp.cyriria.sdk.activities.WebViewActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {

    private static String answer(String method) throws Exception {
        String message = TestApp.next();
        assertTrue(message, message.startsWith("SnsHandler." + method + " "));
        return message.substring(message.indexOf(' ') + 1);
    }

    @Test
    public void connectedProvidersAndTheirInfo() throws Exception {
        signedIn();
        SnsService.getConnectedProviders();
        assertEquals(0, new JSONObject(answer("DidConnectedProviders")).getInt("total_count"));
        SnsService.connectToTwitter();
        assertTrue(follow(page()));
        assertEquals("{\"status\":\"success\"}", answer("DidConnectToTwitter"));
        SnsService.getConnectedProviders();
        JSONObject list = new JSONObject(answer("DidConnectedProviders"));
        assertEquals(1, list.getInt("total_count"));
        assertEquals("twitter", list.getJSONArray("list").getJSONObject(0).getString("provider"));
        SnsService.getTwitterInfo();
        assertEquals(Platform.getGuid(), new JSONObject(answer("DidGetTwitterInfo")).getString("guid"));
        SnsService.getFacebookInfo();
        assertEquals(10100, failure("SnsHandler"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostToAProviderNotConnectedOpensTheConnectPageAndIsSentOnceConnected() throws Exception {
        ApiServer api = ApiServer.start();
        signedIn();
        SnsService.postToTwitter("hello");
        assertTrue(follow(page()));
        assertEquals("{\"status\":\"success\"}", answer("DidPostToTwitter"));
        SnsService.postToTwitter("at sea", "", "false", "35.6", "139.7", "", "", "", "m1");
        answer("DidPostToTwitter");

        SnsService.postToFacebook("news", "http://127.0.0.1/k", "", "Kawa", "", "", "", "", "", "EVERYONE", "");
        page().onBackPressed();
        assertEquals(20004, failure("SnsHandler"));

        List<JSONObject> posts = (List<JSONObject>) api.user(Platform.getGuid()).get("posts");
        assertEquals(2, posts.size());
        assertEquals("hello", posts.get(0).getString("message"));
        assertEquals("139.7", posts.get(1).getString("lng"));
        assertEquals("m1", posts.get(1).getString("mediaIds"));
    }

    @Test
    public void disconnectOnlyAConnectedProvider() throws Exception {
        signedIn();
        SnsService.connectToFacebook();
        follow(page());
        answer("DidConnectToFacebook");
        SnsService.disconnectFacebook();
        assertEquals("{\"result\":true}", answer("DidDisconnectFacebook"));
        SnsService.disconnectFacebook();
        assertEquals(10100, failure("SnsHandler"));
    }
}
