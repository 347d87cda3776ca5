package jp.cyriria.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.services.actionlog.AWSKinesis;
import jp.cyriria.sdk.services.actionlog.ActionLogDataBase;
import jp.cyriria.sdk.unity.activities.AbstractUnityActivity;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.Platform;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Starts the app fresh for a test: the singleton beans of an earlier test are dropped, the
 * launcher activity runs, and what the Unity bridge sends is collected.
 */
public final class TestApp {
    public static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    private TestApp() {
    }

    public static UnityPlayerActivity start() throws Exception {
        resetSingletons();
        messages.clear();
        UnityPlayer.listener = new UnityPlayer.MessageListener() {
            @Override
            public void onMessage(String gameObject, String method, String payload) {
                messages.add(gameObject + "." + method + " " + payload);
            }
        };
        return Robolectric.buildActivity(AbstractUnityActivity.class).setup().get();
    }

    /** A new user signs in with the device through the bridge; returns the guid. */
    public static String signIn() throws Exception {
        ApiServer.start();
        start();
        Platform.init();
        AuthorizationService.authorizeWithDevice("ja");
        return answer("AuthorizationHandler.DidAuthorize").getString("guid");
    }

    /** The next message, which must be gameObjectAndMethod; returns its payload. */
    public static JSONObject answer(String gameObjectAndMethod) throws Exception {
        return answer(gameObjectAndMethod, null);
    }

    /** As answer(gameObjectAndMethod), running eachTurn (when not null) at each turn of the looper. */
    public static JSONObject answer(String gameObjectAndMethod, Runnable eachTurn) throws Exception {
        String message = next(eachTurn);
        assertTrue(message, message.startsWith(gameObjectAndMethod + " "));
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    /** The next message, which must be handler's DidFail; returns its code. */
    public static int failure(String handler) throws Exception {
        return answer(handler + ".DidFail").getInt("code");
    }

    /** The next message Unity gets, while the main looper runs; fails after 20 seconds. */
    public static String next() throws InterruptedException {
        return next(null);
    }

    /** As next(), running eachTurn (when not null) at each turn of the looper. */
    public static String next(Runnable eachTurn) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (eachTurn != null) {
                eachTurn.run();
            }
            String message = messages.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        assertNotNull("no message reached Unity", null);
        return null;
    }

    /** Drops the singleton beans, as a new process of the app would start without them. */
    public static void resetSingletons() throws Exception {
        resetSingletons(new File("target/classes"), "");
        for (Class<?> type : new Class<?>[] {ActionLogDataBase.class, AWSKinesis.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            type.getField("isInitializing").setBoolean(null, false);
        }
    }

    private static void resetSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                resetSingletons(file, pkg + name + ".");
            } else if (name.endsWith("_.class")) {
                Class<?> type = Class.forName(pkg + name.substring(0, name.length() - 6));
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals("instance_")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
