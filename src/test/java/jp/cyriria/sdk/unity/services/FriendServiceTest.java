/*
 * Tests the friend bridge against the test host, switching the current user by signing in with
 * different uiids. One test adds, reads and removes a friend and expects 10100 once the friend is
 * gone or for a guid with no user. The other checks that getList pages by count and offset and
 * filters by status.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import jp.cyriria.sdk.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendServiceTest {
    @Test
    public void addGetAndRemoveAFriend() throws Exception {
        // friend signs in first, then the second sign-in makes another user current; that user
        // sends the request, which starts out pending.
        String friend = Unity.signIn(UUID.randomUUID().toString());
        Unity.signIn(UUID.randomUUID().toString());
        FriendService.add(friend);
        assertEquals("pending", answer("FriendHandler.DidAdd").getString("status"));
        FriendService.get(friend);
        assertEquals(friend, answer("FriendHandler.DidGet").getString("target_guid"));
        FriendService.remove(friend);
        assertTrue(answer("FriendHandler.DidRemove").getBoolean("result"));
        FriendService.get(friend);
        assertEquals(10100, TestApp.failure("FriendHandler"));
        FriendService.add("nobody");
        assertEquals(10100, TestApp.failure("FriendHandler"));
    }

    @Test
    public void theListComesInPagesAndByStatus() throws Exception {
        // me is kept so the same user can be made current again later by signing in with it.
        String me = UUID.randomUUID().toString();
        String guid = Unity.signIn(me);
        // a adds guid here, so when guid adds a back that pair is the one the accepted filter
        // returns.
        String a = Unity.signIn(UUID.randomUUID().toString());
        FriendService.add(guid);
        answer("FriendHandler.DidAdd");
        String b = Unity.signIn(UUID.randomUUID().toString());
        String c = Unity.signIn(UUID.randomUUID().toString());
        Unity.signIn(me);
        for (String friend : new String[] {a, b, c}) {
            FriendService.add(friend);
            answer("FriendHandler.DidAdd");
        }
        // Count 2 from offset 0 gives a and b out of 3; offset 2 gives the remaining c; an empty
        // status applies no filter.
        FriendService.getList(guid, 2, 0, "");
        assertEquals(a + "," + b, targets(answer("FriendHandler.DidGetList"), 3));
        FriendService.getList(guid, 2, 2, "");
        assertEquals(c, targets(answer("FriendHandler.DidGetList"), 3));
        FriendService.getList(guid, 10, 0, "accepted");
        assertEquals(a, targets(answer("FriendHandler.DidGetList"), 1));
    }

    /**
     * Joins the page's target guids with commas, and checks total_count, which counts every match,
     * not just the ones in this page.
     */
    private static String targets(JSONObject page, int total) throws Exception {
        assertEquals(total, page.getInt("total_count"));
        JSONArray list = page.getJSONArray("list");
        StringBuilder guids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            guids.append(i > 0 ? "," : "").append(list.getJSONObject(i).getString("target_guid"));
        }
        return guids.toString();
    }
}
