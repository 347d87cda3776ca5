package jp.cyriria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The push service's part of the start (GCM and ADM are not rebuilt here), and the Android
 * system's part for services: startServices runs each service the app started, as the system
 * would. Console command: push <message> [payload] [type] [sound] ("" leaves an extra out)
 * delivers a message to the app the way it registered (ADM, else GCM), as those services do, and
 * prints the notification the app shows.
 */
public class PushConsole implements Console.HostCommand {

    @Override
    public void run(Console console, List<String> args) throws Exception {
        String[] names = {"message", "payload", "type", "sound"};
        Intent intent = new Intent();
        for (int i = 0; i < args.size() && i < names.length; i++) {
            if (args.get(i).length() > 0) {
                intent.putExtra(names[i], args.get(i));
            }
        }
        if (deliver(RuntimeEnvironment.getApplication(), intent) == null) {
            System.out.println("error: the app has not registered for push messages");
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        System.out.println(notification == null ? "no notification" : describe(notification));
    }

    /**
     * Sends the message's extras to the app as ADM does when the app holds an ADM registration
     * id, else as GCM does when it holds a GCM one; answers the protocol, or null when neither.
     */
    public static String deliver(Application app, Intent message) {
        String pkg = app.getPackageName();
        message.setPackage(pkg).addCategory(pkg);
        if (new ADM(app).getRegistrationId() != null) {
            app.sendBroadcast(message.setAction("com.amazon.device.messaging.intent.RECEIVE"));
            return "ADM";
        } else if (GCMRegistrar.getRegistrationId(app).length() > 0) {
            app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"),
                    pkg + ".permission.C2D_MESSAGE");
            return "GCM";
        }
        return null;
    }

    /** Runs each service the app started until it stops itself (at most 20 seconds). */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a binding to the store's billing, which its stand-in answers
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent)
                        .create().startCommand(0, 1);
                System.out.println("started: " + type.getSimpleName());
                long end = System.currentTimeMillis() + 20000;
                while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                service.destroy();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** The notification as "notification: title / text" and its style, sound, defaults and payload. */
    static String describe(Notification n) {
        String template = n.extras.getString(Notification.EXTRA_TEMPLATE);
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        return "notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + (template == null ? "" : " style=" + template.substring(template.lastIndexOf('$') + 1))
                + (n.sound == null ? "" : " sound=" + n.sound)
                + ((n.defaults & Notification.DEFAULT_SOUND) != 0 ? " default-sound" : "")
                + ((n.defaults & Notification.DEFAULT_VIBRATE) != 0 ? " vibrate" : "")
                + " payload=" + content.getStringExtra("payload");
    }
}
