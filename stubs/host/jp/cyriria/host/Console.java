package jp.cyriria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: a console that plays Unity's part (Unity is not rebuilt here). It starts the API
 * stand-in, launches the app under Robolectric, reads one Unity call a line, "<BridgeClass>.<method> [args...]", calls that
 * static method of jp.cyriria.sdk.unity.services, and prints each UnitySendMessage as
 * "<gameObject>.<method> <payload>" and each return value as "=> value". It also plays the
 * Android system's part: it starts the activities the code asks for.
 * Arguments: words, or "quoted text" ("" is empty); a String[] argument is comma-separated.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private static final String BRIDGE = "jp.cyriria.sdk.unity.services.";
    private static final Object EOF = new Object();

    /** A command of the console's other parts (a page, the push service, ...), by its word. */
    public interface HostCommand {
        void run(Console console, List<String> args) throws Exception;
    }

    static final Map<String, HostCommand> HOST = new HashMap<String, HostCommand>();
    static {
        HOST.put("rms.publish", RmsServer.PUBLISH);
        HOST.put("push", new PushConsole());
        ActionLogCommands.install(HOST);
        HOST.putAll(AccountRoutes.commands());
        HOST.put("page", new PageCommands());
    }

    private final BlockingQueue<Object> lines = new LinkedBlockingQueue<Object>();
    private final BlockingQueue<String> output = new LinkedBlockingQueue<String>();
    protected final List<ActivityController<? extends Activity>> activities =
            new ArrayList<ActivityController<? extends Activity>>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        UnityPlayer.listener = new UnityPlayer.MessageListener() {
            @Override
            public void onMessage(String gameObject, String method, String payload) {
                output.add(gameObject + "." + method + " " + payload);
            }
        };
        ApiServer.start();
        RmsServer.start();
        GooglePlayBilling.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        System.out.println("ready: " + launch.getComponent().getClassName());

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add(EOF);
            }
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            Object next = lines.poll(50, TimeUnit.MILLISECONDS);
            pump();
            if (next == EOF) {
                break;
            } else if (next != null && ((String) next).trim().length() > 0) {
                try {
                    call(((String) next).trim());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                settle();
            }
        }
        settle();
    }

    /** One console line: a host command, or a call of a static method of the Unity bridge. */
    protected void call(String line) throws Exception {
        List<String> words = split(line);
        String target = words.remove(0);
        if (HOST.containsKey(target)) {
            HOST.get(target).run(this, words);
            return;
        }
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("expected <BridgeClass>.<method>: " + target);
        }
        Class<?> bridge = Class.forName(BRIDGE + target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : bridge.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == words.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(words.get(i), types[i]);
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    output.add("=> " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + words.size() + " argument(s)");
    }

    /** A typed word: numbers, true/false, and comma-separated lists for array parameters. */
    static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == String[].class) {
            return word.length() == 0 ? new String[0] : word.split(",");
        } else if (type == int[].class) {
            String[] parts = (String[]) convert(word, String[].class);
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i]);
            }
            return values;
        }
        return word;
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /** Runs the main looper's work, starts what the code asked for and prints what Unity got. */
    protected void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(intent);
        }
        PushConsole.startServices();
        String message;
        while ((message = output.poll()) != null) {
            System.out.println(message);
        }
    }

    /** Pumps until 1.5 seconds pass with nothing printed or asked of the API, at most 30 seconds. */
    protected void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end
                && System.currentTimeMillis() - Math.max(quietSince, ApiServer.lastRequest) < 1500) {
            Thread.sleep(50);
            if (!output.isEmpty()) {
                quietSince = System.currentTimeMillis();
            }
            pump();
        }
    }

    @SuppressWarnings("unchecked")
    protected void start(Intent intent) {
        // An intent with no explicit component is only reported; Android resolves an implicit
        // intent to a matching activity, and startActivity throws ActivityNotFoundException when
        // none matches.
        if (intent.getComponent() == null) {
            System.out.println("not started (no activity here): " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // setup() creates, starts and resumes the new activity while the earlier ones stay
            // resumed; on Android, starting a full-screen activity pauses and then stops the one
            // below it.
            activities.add(Robolectric.buildActivity(type, intent).setup());
            System.out.println("started: " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("error: " + e);
        }
    }
}
