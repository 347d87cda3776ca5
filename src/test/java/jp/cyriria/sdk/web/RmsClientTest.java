/*
 * Exercises RmsClient against a local RmsServer. Calls must come in the order init, connect, join
 * and then listen or leave, and each call returns false when it is refused. Connect, join and
 * leave finish asynchronously, so the tests poll with await. publish reports how many clients the
 * server delivered an event to.
 */
package jp.cyriria.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.cyriria.host.RmsServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.utilities.DynR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RmsClientTest {
    /**
     * A listener that does nothing, for registrations whose events the test never checks.
     */
    private static final IRmsEventListener IGNORE = new IRmsEventListener() {
        public void handle(Object... args) {
        }
    };

    /**
     * Connect is refused before init. Init then uses the app's rmsUrl resource and the same app_id
     * and provider_id that publish sends, so published events can reach this client.
     */
    private static RmsClient initialized() throws Exception {
        RmsServer.start();
        TestApp.start();
        Context app = RuntimeEnvironment.getApplication();
        RmsClient rms = RmsClient_.getInstance_(app);
        assertFalse(rms.connect());
        assertTrue(rms.init(app.getString(DynR.string(app, "rmsUrl")), "kawa", "cyriria", "g1"));
        return rms;
    }

    /**
     * Polls the condition every 20 ms and fails with "timed out" once 20 seconds have passed.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static int publish(String channel, String params) throws Exception {
        return RmsServer.start().publish(new JSONObject().put("app_id", "kawa").put("provider_id", "cyriria")
                .put("channel", channel).put("event", "chat").put("params", new JSONObject(params)))
                .getInt("receivers");
    }

    @Test
    public void aListenerGetsTheEventsOfItsJoinedChannelUntilLeave() throws Exception {
        final RmsClient rms = initialized();
        assertTrue(rms.connect());
        await(rms::isConnected);
        assertTrue(rms.join("lobby"));
        assertTrue(rms.join("guild"));
        await(() -> rms.hasJoined("lobby") && rms.hasJoined("guild"));
        final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
        assertTrue(rms.listen("lobby", "chat", args -> heard.add(args[0])));
        // Exactly one receiver: this client, listening on lobby.
        assertEquals(1, publish("lobby", "{\"text\":\"hi\"}"));
        assertEquals("{\"text\":\"hi\"}", String.valueOf(heard.poll(20, TimeUnit.SECONDS)));

        assertTrue(rms.leave("lobby"));
        await(() -> !rms.hasJoined("lobby"));
        // Leaving a channel also drops its listener, and the server then counts no receiver for
        // lobby, while guild stays joined.
        assertFalse(rms.isListening("lobby", "chat"));
        assertEquals(0, publish("lobby", "{}"));
        assertTrue(rms.hasJoined("guild"));

        // Disconnect clears the local state at once. The server may still count the client for a
        // while, so the guild publish is retried until it reaches no one.
        assertTrue(rms.disconnect());
        assertFalse(rms.isConnected());
        assertFalse(rms.hasJoined("guild"));
        await(() -> publish("guild", "{}") == 0);
        // Apart from the single event taken from the queue above, nothing else reached the
        // listener.
        assertEquals(0, heard.size());
    }

    @Test
    public void callsOutOfOrderAreRefused() throws Exception {
        final RmsClient rms = initialized();
        // A second init after a successful one is refused. Before connect, join, leave, listen and
        // disconnect are all refused too.
        assertFalse(rms.init("http://127.0.0.1:1", "other", "other", "g2"));
        assertFalse(rms.join("lobby"));
        assertFalse(rms.leave("lobby"));
        assertFalse(rms.listen("lobby", "chat", IGNORE));
        assertFalse(rms.disconnect());

        assertTrue(rms.connect());
        await(rms::isConnected);
        // Once connected but not yet joined, leave and listen are still refused.
        assertFalse(rms.leave("lobby"));
        assertFalse(rms.listen("lobby", "chat", IGNORE));
        assertTrue(rms.join("lobby"));
        await(() -> rms.hasJoined("lobby"));
        // Joining the same channel twice is refused, and so is registering the same listener
        // twice.
        assertFalse(rms.join("lobby"));
        assertTrue(rms.listen("lobby", "chat", IGNORE));
        assertFalse(rms.listen("lobby", "chat", IGNORE));
        assertTrue(rms.disconnect());
    }
}
