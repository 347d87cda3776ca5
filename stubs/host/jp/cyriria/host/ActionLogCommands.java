package jp.cyriria.host;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stands in for the user and the Android system around the app's lifecycle (the console's part):
 * "pause" leaves the app (the launcher activity is paused and stopped), "resume" returns to it
 * (restarted and resumed), and "actionlogs" prints what the action-log and Kinesis stand-ins got.
 */
class ActionLogCommands {

    static void install(Map<String, Console.HostCommand> host) {
        host.put("pause", new Console.HostCommand() {
            public void run(Console console, List<String> args) {
                // Only the launcher activity is paused and stopped here, whichever activity is on
                // top, and any other started activity stays resumed; Android pauses and stops the
                // foreground activity when the user leaves the app.
                launcher(console).pause().stop();
                System.out.println("paused: " + launcher(console).get().getClass().getSimpleName());
            }
        });
        host.put("resume", new Console.HostCommand() {
            public void run(Console console, List<String> args) {
                launcher(console).restart().resume();
                System.out.println("resumed: " + launcher(console).get().getClass().getSimpleName());
            }
        });
        host.put("actionlogs", new Console.HostCommand() {
            public void run(Console console, List<String> args) throws Exception {
                for (JSONObject data : ActionLogRoutes.installed.actionLogs) {
                    print("actionlog", data);
                }
                for (Map.Entry<String, List<JSONObject>> stream : ActionLogRoutes.installed.streams.entrySet()) {
                    for (JSONObject data : stream.getValue()) {
                        print("kinesis " + stream.getKey(), data);
                    }
                }
            }
        });
    }

    private static void print(String where, JSONObject data) throws Exception {
        JSONArray logs = data.getJSONArray("log");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            System.out.println(where + " " + data.getString("uid") + " " + log.getString("type") + " "
                    + log.getJSONObject("params"));
        }
    }

    // The controller of the activity the launch intent names.
    private static ActivityController<? extends Activity> launcher(Console console) {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName();
        for (ActivityController<? extends Activity> controller : console.activities) {
            if (controller.get().getClass().getName().equals(name)) {
                return controller;
            }
        }
        throw new IllegalStateException("the launcher activity is not running");
    }
}
