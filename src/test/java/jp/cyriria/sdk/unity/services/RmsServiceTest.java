/*
 * Checks the Unity-facing RmsService calls against a local RmsServer, reading each answer that
 * TestApp captured for Unity in the order it arrived. The first test joins a channel, registers an
 * event, sees a published event arrive as a CallBack message, and then leaves. The second test
 * builds RmsService with settings that lack a server address and expects every call to answer
 * false.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.concurrent.TimeUnit;

import jp.cyriria.host.RmsServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.RmsService_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RmsServiceTest {
    /**
     * Sends a chat event for the channel through the running RmsServer, with params parsed from
     * the given JSON text, and returns the server's reply; the leave check below reads that
     * reply's "receivers" count.
     */
    private static JSONObject publish(String channel, String params) throws Exception {
        return RmsServer.start().publish(new JSONObject().put("channel", channel).put("event", "chat")
                .put("params", new JSONObject(params)));
    }

    @Test
    public void eventsOfARegisteredChannelReachUnityUntilItIsLeft() throws Exception {
        RmsServer.start();
        TestApp.start();
        RmsService.joinTo("bridge-lobby");
        assertEquals("RmsHandler.DidJoinTo {\"result\":true}", TestApp.next());
        RmsService.registerEvent("bridge-lobby", "chat");
        assertEquals("RmsHandler.DidRegisterEvent {\"result\":true}", TestApp.next());
        // The worker runs one queued task a second: publish until its listener is in place.
        String message = null;
        // Allows up to 20 rounds of one publish and a one-second poll, so about twenty seconds at
        // most. A publish that lands before the listener exists reaches no one, so poll returns
        // null and the loop goes on.
        for (int i = 0; i < 20 && message == null; i++) {
            publish("bridge-lobby", "{\"text\":\"hi\"}");
            message = TestApp.messages.poll(1, TimeUnit.SECONDS);
        }
        assertEquals("RmsHandler.CallBack {\"channel\":\"bridge-lobby\",\"event\":\"chat\","
                + "\"params\":{\"text\":\"hi\"}}", message);

        RmsService.leaveFrom("bridge-lobby");
        assertEquals("RmsHandler.DidLeaveFrom {\"result\":true}", TestApp.next());
        // Leaving takes effect asynchronously, so this publishes once a second until no receiver
        // is counted. With i counting sleeps, the 21st publish that still finds a receiver fails
        // the test.
        for (int i = 0; publish("bridge-lobby", "{}").getInt("receivers") > 0; i++) {
            if (i == 20) {
                fail("the channel was not left");
            }
            Thread.sleep(1000);
        }
    }

    @Test
    public void withoutAServerAddressEveryCallAnswersFalse() throws Exception {
        TestApp.start();
        Context app = AbstractApplication.context;
        // Platform_ is obtained before the context is swapped, so it sees the app's real package.
        Platform_.getInstance_(app);
        // Another package's settings have no rmsUrl.
        AbstractApplication.context = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "jp.cyriria.other";
            }
        };
        // The finally puts the real context back even if building RmsService_ throws, so later
        // code does not keep the wrapper.
        try {
            RmsService_.getInstance_(app);
        } finally {
            AbstractApplication.context = app;
        }
        RmsService.joinTo("lobby");
        assertEquals("RmsHandler.DidJoinTo {\"result\":false}", TestApp.next());
        RmsService.registerEvent("lobby", "chat");
        assertEquals("RmsHandler.DidRegisterEvent {\"result\":false}", TestApp.next());
        RmsService.leaveFrom("lobby");
        assertEquals("RmsHandler.DidLeaveFrom {\"result\":false}", TestApp.next());
    }
}
