/*
 * Tests push registration and message display, driving the bridge calls as well as the broadcasts
 * and services the push path starts. The answer helper waits for a message while
 * PushConsole.startServices runs any started services. config reads the private config field of
 * the Platform service by reflection, so tests can change the sender id or the store. The tests
 * cover GCM registration and its reuse, the notification built from a message's extras,
 * registration errors with a retry, and the ADM path used when the store is amazon.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;

import jp.cyriria.host.ApiServer;
import jp.cyriria.host.PushConsole;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.Platform_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next message, which must be expected, while the services the app started run too. */
    private static JSONObject answer(String expected) throws Exception {
        return TestApp.answer(expected, PushConsole::startServices);
    }

    private static PlatformConfig config() throws Exception {
        // The field is declared on Platform, and the Platform_ instance is read through that
        // declaration.
        Field config = jp.cyriria.sdk.services.Platform.class.getDeclaredField("config");
        config.setAccessible(true);
        return (PlatformConfig) config.get(Platform_.getInstance_(RuntimeEnvironment.getApplication()));
    }

    private static void signIn() throws Exception {
        ApiServer.start();
        TestApp.start();
        Platform.init();
        AuthorizationService.authorizeWithDevice("ja");
        answer("AuthorizationHandler.DidAuthorize");
    }

    private static JSONObject signInAndRegister() throws Exception {
        signIn();
        PushService.register(0);
        return answer("PushHandler.DidRegister");
    }

    /** Delivers a message with the given extras (null leaves one out) and answers the notification shown. */
    private Notification show(String message, String payload, String type, String sound) throws Exception {
        Intent intent = new Intent().putExtra("message", message).putExtra("payload", payload)
                .putExtra("type", type).putExtra("sound", sound);
        PushConsole.deliver(app, intent);
        // The looper is idled and started services run so the notification is posted before it is
        // read; id 0 is the one the tests expect.
        shadowOf(Looper.getMainLooper()).idle();
        PushConsole.startServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text null rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void registrationAnswersTheStoredTokenAndAKnownIdIsSentAtOnce() throws Exception {
        JSONObject token = signInAndRegister();
        // The token is the one GCMRegistrar stored, and the host saved it as the user's
        // push_token.
        assertEquals(GCMRegistrar.getRegistrationId(app), token.getString("token"));
        assertEquals(Platform.getGuid(), token.getString("guid"));
        assertEquals(token.getString("token"),
                ApiServer.start().user(Platform.getGuid()).get("push_token"));

        // With a token already known, a second register answers the same payload without sending
        // any broadcast, which the cleared broadcast list shows.
        shadowOf(app).clearBroadcastIntents();
        PushService.register(0);
        assertEquals(token.toString(), answer("PushHandler.DidRegister").toString());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aMessageIsShownAsANotification() throws Exception {
        signInAndRegister();
        Notification n = show("Stage 3 is open", "{\"stage\":3}", null, null);
        // With no sound extra the defaults include sound as well as vibration, and the tap intent
        // carries the message and payload.
        assertEquals("Kawa", text(n, Notification.EXTRA_TITLE));
        assertEquals("Stage 3 is open", text(n, Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Stage 3 is open", content.getStringExtra("message"));
        assertEquals("{\"stage\":3}", content.getStringExtra("payload"));
    }

    @Test
    public void soundBigPictureAndAPayloadThatIsNotJson() throws Exception {
        signInAndRegister();
        Notification n = show("Gift", "not json", null, "chime.mp3");
        // A sound file name becomes a raw resource URI without its extension, the default sound is
        // dropped, and a payload that is not JSON is passed on as {}.
        assertEquals("android.resource://jp.cyriria.kawa/raw/chime", String.valueOf(n.sound));
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals("{}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("payload"));
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));

        // Type big_picture uses the big picture style, with the message as its summary text.
        n = show("Event", "{}", "big_picture", null);
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Event", text(n, Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void registrationErrorsReachTheHandlerAndARecoverableOneIsRetried() throws Exception {
        signIn();
        // An invalid sender id makes registration fail with 22000, the detail ending in
        // INVALID_SENDER.
        config().gcmSenderId = "kawa";
        PushService.register(0);
        JSONObject error = answer("PushHandler.DidFail");
        assertEquals(22000, error.getInt("code"));
        assertTrue(error.toString(), error.getJSONObject("payload").getString("detail").endsWith("INVALID_SENDER"));

        // With the sender id set back, a SERVICE_NOT_AVAILABLE registration broadcast is reported
        // as a failure and then retried, ending in DidRegister with the stored token.
        config().gcmSenderId = "123456789012";
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage("jp.cyriria.kawa")
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertTrue(answer("PushHandler.DidFail").getJSONObject("payload").getString("detail")
                .startsWith("an recoverableError"));
        assertEquals(GCMRegistrar.getRegistrationId(app),
                answer("PushHandler.DidRegister").getString("token"));
    }

    @Test
    public void anAmazonStoreRegistersAndReceivesThroughAdm() throws Exception {
        signIn();
        // The amazon store switches registration to ADM: the token carries the ADM prefix and
        // nothing is stored for GCM.
        config().store = "amazon";
        PushService.register(0);
        String token = answer("PushHandler.DidRegister").getString("token");
        assertTrue(token, token.startsWith("amzn1.adm-registration."));
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        Notification n = show("Hello", "{}", null, null);
        // ADM messages get a fixed title, and the payload is kept as sent.
        assertEquals("Message Received!", text(n, Notification.EXTRA_TITLE));
        assertEquals("Hello", text(n, Notification.EXTRA_TEXT));
        n = show("Bye", "{\"b\":1}", null, null);
        assertEquals("{\"b\":1}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("payload"));

        // An ADM registration error broadcast reaches DidFail, with the error at the end of the
        // detail.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .setPackage("jp.cyriria.kawa").putExtra("error", "INVALID_SENDER"));
        assertTrue(answer("PushHandler.DidFail").getJSONObject("payload").getString("detail")
                .endsWith("INVALID_SENDER"));
    }
}
