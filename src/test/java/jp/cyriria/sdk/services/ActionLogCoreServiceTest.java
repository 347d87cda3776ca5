/*
 * Tests the action-log service: logs are stored as rows in a local database (aldb), and
 * sendLumpActionLog posts them to the action-log URL, deleting rows only after the server accepts
 * them. It also holds static helpers that the Kinesis and Unity tests import: await drives the
 * main looper, typesOf filters the posts the host recorded, volleyThreads counts request-queue
 * threads, and startWithKinesis prepares a Kinesis session. The host keeps every post in
 * ActionLogRoutes.installed across tests, so tests that read those posts use a random user id and
 * filter by it.
 */
package jp.cyriria.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import jp.cyriria.host.ActionLogRoutes;
import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.services.actionlog.AWSKinesis;
import jp.cyriria.sdk.unity.services.AuthorizationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLogCoreServiceTest {

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds from the first check. The assertion fails the test once the
        // deadline passes while the condition is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs callbacks posted to it, such as Volley responses, which
            // are delivered on the main thread. The sleep gives background threads time to make
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The log types that posts (action-log URL or Kinesis records) carried for this user. */
    public static List<String> typesOf(List<JSONObject> posts, String uid) throws Exception {
        List<String> types = new ArrayList<String>();
        for (JSONObject post : posts) {
            JSONArray logs = post.getJSONArray("log");
            // The uid test sits in the loop condition, so a post for any other user adds nothing.
            // For example, a post with uid "u2" yields no types when uid is "u1".
            for (int i = 0; uid.equals(post.getString("uid")) && i < logs.length(); i++) {
                types.add(logs.getJSONObject(i).getString("type"));
            }
        }
        return types;
    }

    /** Live network threads of Volley's request queues; each queue starts four. */
    public static long volleyThreads() {
        // Counts live threads that are Volley NetworkDispatchers. Callers compare the count before
        // and after a send, so a rise of at most four means a single new request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    public static ActionLogCoreService_ core() {
        // The generated singleton accessor, bound to the Robolectric application.
        return ActionLogCoreService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /** A fresh start with useKinesis, a signed-in user and a Kinesis session for this user id. */
    public static ActionLogCoreService_ startWithKinesis(String uid) throws Exception {
        // The order matters: start the host and the app, then reset the singletons so that
        // Platform is built fresh and the useKinesis flag set on it takes effect. Authorization
        // must report DidAuthorize before the user id is set, and the method returns only after
        // AWSKinesis has finished initializing.
        ApiServer.start();
        TestApp.start();
        TestApp.resetSingletons();
        Platform_.getInstance_(RuntimeEnvironment.getApplication()).config.useKinesis = true;
        AuthorizationService.authorizeWithDevice("ja");
        assertTrue(TestApp.next().startsWith("AuthorizationHandler.DidAuthorize "));
        ActionLogCoreService_ core = core();
        core.setUserId(uid);
        await(() -> !AWSKinesis.isInitializing);
        return core;
    }

    /**
     * Unlike startWithKinesis, this keeps the existing singletons and the default transport to the
     * action-log URL.
     */
    private static ActionLogCoreService_ startWithUser(String uid) throws Exception {
        ApiServer.start();
        TestApp.start();
        ActionLogCoreService_ core = core();
        core.setUserId(uid);
        return core;
    }

    @Test
    public void withoutAUserIdNothingIsSentAndTheRowsStay() throws Exception {
        // With a null user id, logTap still stores rows, but sendLumpActionLog neither starts
        // sending nor removes rows. Once a user id is set, the same stored rows go out, the
        // session start among them.
        ActionLogCoreService_ core = startWithUser(null);
        core.logTap("a", "b");
        int rows = core.aldb.getAll().size();
        core.sendLumpActionLog();
        assertEquals(false, core.isSending);
        assertEquals(rows, core.aldb.getAll().size());

        String uid = "u" + UUID.randomUUID();
        core.setUserId(uid);
        core.sendLumpActionLog();
        await(() -> core.aldb.getAll().isEmpty());
        assertEquals(Arrays.asList("bridge::session::start", "tap"),
                typesOf(ActionLogRoutes.installed.actionLogs, uid));
    }

    @Test
    public void rowsAreDeletedOnlyWhenTheServerTakesThem() throws Exception {
        ActionLogCoreService_ core = startWithUser("u1");
        // The fake answers in order: 500 for the first request, 200 for the second.
        FakeServer fake = new FakeServer().answer(500, "{}").answer(200, "{}");
        core.platform.config.actionLogUrl = fake.url() + "/actionlog";
        core.sendLumpActionLog();
        // After the failed post, sending has finished and the single stored row is still there,
        // ready for the retry.
        await(() -> fake.requests.size() == 1 && !core.isSending);
        assertEquals(1, core.aldb.getAll().size());
        core.sendLumpActionLog();
        await(() -> core.aldb.getAll().isEmpty());
        assertEquals(Arrays.asList("POST /actionlog null", "POST /actionlog null"), fake.requests);
        fake.stop();
    }

    @Test
    public void logsAreSentInBatchesOf1000() throws Exception {
        String uid = "u" + UUID.randomUUID();
        ActionLogCoreService_ core = startWithUser(uid);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The loop inserts 2,499 rows. Together with the one session-start row stored for the user
        // that makes 2,500, which must go out as batches of 1,000, 1,000 and 500.
        for (int i = 1; i < 2500; i++) {
            core.aldb.insertDB("tap", "{}", ts);
        }
        long threads = volleyThreads();
        core.sendLumpActionLog();
        await(() -> core.aldb.getAll().isEmpty());
        // All batches go through one request queue, so at most four dispatcher threads appear.
        assertTrue(volleyThreads() - threads <= 4); // one request queue for all batches
        List<Integer> sizes = new ArrayList<Integer>();
        for (JSONObject post : ActionLogRoutes.installed.actionLogs) {
            if (post.getString("uid").equals(uid)) {
                sizes.add(post.getJSONArray("log").length());
            }
        }
        // Batches may reach the host in any order, so the sizes are sorted before comparing.
        Collections.sort(sizes);
        assertEquals(Arrays.asList(500, 1000, 1000), sizes);
    }

    @Test
    public void aRecordOf30KBIsRefused() throws Exception {
        ActionLogCoreService_ core = startWithUser("u1");
        // {"ts":"<10 digits>","type":"big","params":{"text":"<text>"}} is 53 bytes and the text
        HashMap<String, String> parameters = new HashMap<String, String>();
        // A text of 30 × 1024 − 53 = 30,667 characters makes the record exactly 30,720 bytes. It
        // is refused with IllegalArgumentException and not stored, so only the earlier row
        // remains.
        parameters.put("text", new String(new char[30 * 1024 - 53]).replace('\0', 'x'));
        try {
            core.logEvent("big", parameters);
            fail("a record of 30 KB was stored");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, core.aldb.getAll().size());
        }
        // One character less gives 30,719 bytes, which is stored.
        parameters.put("text", parameters.get("text").substring(1));
        core.logEvent("big", parameters);
        assertEquals(2, core.aldb.getAll().size());
    }

    @Test
    public void rowsOlderThanAWeekArePrunedOnEachSave() throws Exception {
        ActionLogCoreService_ core = startWithUser("u1");
        long now = System.currentTimeMillis() / 1000;
        // One row is 8 days old and one is 6 days old. Saving the tap prunes rows older than a
        // week, so only the first is removed.
        core.aldb.insertDB("old", "{}", String.valueOf(now - 8 * 24 * 3600));
        core.aldb.insertDB("recent", "{}", String.valueOf(now - 6 * 24 * 3600));
        core.logTap("a", "b");
        List<String> types = new ArrayList<String>();
        for (HashMap<String, String> row : core.aldb.getAll()) {
            types.add(row.get("type_name"));
        }
        // Rows come back in insertion order, with the session-start row stored before the inserted
        // ones.
        assertEquals(Arrays.asList("bridge::session::start", "recent", "tap"), types);
    }
}
