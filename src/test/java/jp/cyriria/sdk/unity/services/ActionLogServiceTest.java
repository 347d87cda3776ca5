/*
 * Tests the static Unity-facing ActionLogService. Its calls store rows in the shared core
 * service's database, and those rows are sent either to the action-log URL or over Kinesis. It
 * also checks how the application's lifecycle drives sending: going to the background stops the
 * send timer, and coming back sends at once.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.await;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.core;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.startWithKinesis;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.typesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import jp.cyriria.host.ActionLogRoutes;
import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.unity.activities.AbstractUnityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActionLogServiceTest {

    @Test
    public void unityLogsAreStoredThenSentToTheActionLogUrl() throws Exception {
        ApiServer.start();
        TestApp.start();
        String uid = "u" + UUID.randomUUID();
        // Setting the user id stores a session-start row. With the tap and the event, that makes
        // the three rows checked below.
        ActionLogService.setUserId(uid);
        ActionLogService.logTap("a", "b");
        ActionLogService.logEvent("stage_clear", "{\"stage\":\"1-3\",\"score\":1200}");
        assertEquals(3, core().aldb.getAll().size());
        // logBoot stores its own row and triggers a send, after which the database is empty.
        ActionLogService.logBoot();
        await(() -> core().aldb.getAll().isEmpty());
        assertEquals(Arrays.asList("bridge::session::start", "tap", "stage_clear", "app::boot"),
                typesOf(ActionLogRoutes.installed.actionLogs, uid));
        for (JSONObject post : ActionLogRoutes.installed.actionLogs) {
            if (post.getString("uid").equals(uid)) {
                // Index 2 is the stage_clear entry, whose params were passed in as a JSON string.
                JSONObject params = post.getJSONArray("log").getJSONObject(2).getJSONObject("params");
                assertEquals("kawa", post.getString("app_id"));
                assertEquals("1-3", params.get("stage"));
                // The number 1200 arrives as the string "1200".
                assertEquals("1200", params.get("score"));
            }
        }
    }

    @Test
    public void theSameOverKinesisWithUseKinesis() throws Exception {
        String uid = "u" + UUID.randomUUID();
        // useKinesis is set here, so the same calls reach the active Kinesis stream instead of the
        // action-log URL.
        startWithKinesis(uid);
        ActionLogService.logTap("a", "b");
        ActionLogService.logBoot();
        await(() -> core().aldb.getAll().isEmpty());
        assertEquals(Arrays.asList("bridge::session::start", "tap", "app::boot"),
                typesOf(ActionLogRoutes.installed.streams.get("bridge-sb-active"), uid));
    }

    @Test
    public void leavingStopsTheTimerAndReturningSendsAtOnce() throws Exception {
        ApiServer.start();
        // The singletons are reset before the activity is built, so the application starts its own
        // timer.
        TestApp.resetSingletons();
        ActivityController<AbstractUnityActivity> activity =
                Robolectric.buildActivity(AbstractUnityActivity.class).setup();
        AbstractApplication app = (AbstractApplication) activity.get().getApplication();
        // actionLogTimer is private, so it is read through reflection.
        Field timer = AbstractApplication.class.getDeclaredField("actionLogTimer");
        timer.setAccessible(true);
        String uid = "u" + UUID.randomUUID();
        ActionLogService.setUserId(uid);
        ActionLogService.logTap("a", "b");

        // Pausing and stopping puts the app in the background, which clears the timer and logs the
        // session end.
        activity.pause().stop();
        assertTrue(app.isApplicationInBackground());
        assertNull(timer.get(app));
        // Coming back creates a new timer and sends right away. The host sees the old session's
        // start, tap and end, then the new session's start.
        activity.restart().resume();
        assertNotNull(timer.get(app));
        await(() -> core().aldb.getAll().isEmpty());
        assertEquals(Arrays.asList("bridge::session::start", "tap", "bridge::session::end",
                "bridge::session::start"), typesOf(ActionLogRoutes.installed.actionLogs, uid));
    }
}
