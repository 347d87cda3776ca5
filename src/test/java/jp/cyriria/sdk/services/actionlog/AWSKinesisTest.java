/*
 * Tests the Kinesis transport used when useKinesis is on. It covers new credentials when the
 * current ones are near expiry, the fallback to the standby stream, deleting only the rows whose
 * records were accepted, two back-to-back sends, and size-based chunking and trimming of the
 * database. It reuses the helpers of ActionLogCoreServiceTest, and ActionLogRoutes on the host
 * records the issued credentials and the records received on each stream.
 */
package jp.cyriria.sdk.services.actionlog;

import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.await;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.startWithKinesis;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.typesOf;
import static jp.cyriria.sdk.services.ActionLogCoreServiceTest.volleyThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.cyriria.host.ActionLogRoutes;
import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.services.ActionLogCoreService_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AWSKinesisTest {

    @Test
    public void credentialsNearExpiryStartANewSessionAndTheNextCallSends() throws Exception {
        String uid = "u" + UUID.randomUUID();
        ApiServer.start();
        ActionLogRoutes aws = ActionLogRoutes.installed;
        aws.credentialSeconds = 300; // under the ten minutes needsNewSession keeps in hand
        long threads = volleyThreads();
        try {
            ActionLogCoreService_ core = startWithKinesis(uid);
            // Credentials fetched so far, all with the short 300-second lifetime.
            int issued = aws.credentials.size();
            // Credentials issued from now on last an hour and need no further renewal.
            aws.credentialSeconds = 3600;
            core.logTap("a", "b");
            // This send only fetches a new session. One more credential is issued, nothing reaches
            // the stream for this user, and both stored rows (session start and tap) remain.
            core.sendLumpActionLog();
            await(() -> !AWSKinesis.isInitializing);
            assertEquals(issued + 1, aws.credentials.size());
            assertTrue(volleyThreads() - threads <= 4); // one request queue for both fetches
            assertTrue(typesOf(aws.streams.get("bridge-sb-active"), uid).isEmpty());
            assertEquals(2, core.aldb.getAll().size());

            // The next send uses the fresh credentials and delivers both rows.
            core.sendLumpActionLog();
            await(() -> core.aldb.getAll().isEmpty());
            assertEquals(Arrays.asList("bridge::session::start", "tap"),
                    typesOf(aws.streams.get("bridge-sb-active"), uid));
        } finally {
            // The credential lifetime belongs to the shared host and is reset even if the test
            // fails.
            aws.credentialSeconds = 3600;
        }
    }

    @Test
    public void aStreamNotFoundSendsToTheStandbyStream() throws Exception {
        String uid = "u" + UUID.randomUUID();
        ActionLogCoreService_ core = startWithKinesis(uid);
        ActionLogRoutes aws = ActionLogRoutes.installed;
        // With the active stream gone, the host reports it as not found, and the records must
        // arrive on the standby stream.
        List<JSONObject> active = aws.streams.remove("bridge-sb-active");
        try {
            core.sendLumpActionLog();
            await(() -> core.aldb.getAll().isEmpty());
            assertEquals(Arrays.asList("bridge::session::start"),
                    typesOf(aws.streams.get("bridge-sb-standby"), uid));
        } finally {
            // The active stream is put back for the later tests.
            aws.streams.put("bridge-sb-active", active);
        }
    }

    @Test
    public void onlyTheRowsOfAcceptedRecordsAreDeleted() throws Exception {
        ActionLogCoreService_ core = startWithKinesis("u1");
        // The rows stored at startup are cleared, so only the two events below are sent.
        core.aldb.deleteDB();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("text", new String(new char[20000]).replace('\0', 'x'));
        core.logEvent("first", parameters); // each a record of its own: together over 30 KB
        core.logEvent("second", parameters);
        // The answer marks the first of the two records as failed and the second as accepted.
        // Results follow the order of the records in the request.
        FakeServer fake = new FakeServer().answer(200, "{\"FailedRecordCount\":1,\"Records\":["
                + "{\"ErrorCode\":\"ProvisionedThroughputExceededException\",\"ErrorMessage\":\"slow down\"},"
                + "{\"SequenceNumber\":\"1\",\"ShardId\":\"shardId-000000000000\"}]}");
        // Kinesis calls go to the fake instead of the host.
        AWSKinesis.getInstance(core).kinesisClient.setEndpoint(fake.url());
        core.sendLumpActionLog();
        // One request carried both records, and only the row of the failed record ("first") stays.
        await(() -> core.aldb.getAll().size() == 1);
        assertEquals("first", core.aldb.getAll().get(0).get("type_name"));
        assertEquals(Arrays.asList("POST / null"), fake.requests);
        fake.stop();
    }

    /** Live threads that AWSKinesis started. */
    private static long kinesisThreads() {
        // Counts threads whose stack includes a frame from a nested or anonymous class of
        // AWSKinesis.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(AWSKinesis.class.getName() + "$"))).count();
    }

    @Test
    public void twoSendsInARowSendEachRowOnceAndTheirThreadsEnd() throws Exception {
        String uid = "u" + UUID.randomUUID();
        ActionLogCoreService_ core = startWithKinesis(uid);
        core.logTap("a", "b");
        // The second send starts while the first may still be running. Each row must still arrive
        // exactly once, and every Kinesis thread must end.
        core.sendLumpActionLog();
        core.sendLumpActionLog();
        await(() -> core.aldb.getAll().isEmpty() && kinesisThreads() == 0);
        assertEquals(Arrays.asList("bridge::session::start", "tap"),
                typesOf(ActionLogRoutes.installed.streams.get("bridge-sb-active"), uid));
    }

    @Test
    public void recordsAreChunkedUnderTheLimitAndTheDatabaseTrimmedToItsOwn() throws Exception {
        ActionLogCoreService_ core = startWithKinesis("u1");
        core.aldb.deleteDB();
        String text = new String(new char[20000]).replace('\0', 'x');
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        long size = 0;
        for (int i = 0; i < 3; i++) {
            // Each row holds about 20,000 characters. size keeps the value returned by the last
            // insert.
            size = core.aldb.insertDB("big", text, ts);
        }
        // Any two rows together exceed 30 KB, so each row forms its own chunk. With a 10,000-byte
        // limit, each row alone is larger than the limit and still forms a chunk of one.
        for (long limit : new long[] {30 * 1024L, 10000L}) { // a record over the limit is a chunk of its own
            List<Integer> chunks = new ArrayList<Integer>();
            for (List<HashMap<String, String>> chunk : core.aldb.getListWithLimit(limit)) {
                chunks.add(chunk.size());
            }
            assertEquals(Arrays.asList(1, 1, 1), chunks);
        }

        for (int i = 0; i < 30; i++) {
            size = core.aldb.insertDB("big", text, ts);
        }
        // With 33 rows stored, trimming to half of size must remove some rows but not all, leaving
        // between 1 and 19.
        core.aldb.deleteToLimit(size / 2);
        int rows = core.aldb.getAll().size();
        assertTrue(String.valueOf(rows), rows > 0 && rows < 20);
    }
}
