/*
 * Checks reading one user's profile and several users' profiles through UserService, including
 * guids that are unknown.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;

import java.util.UUID;

import jp.cyriria.sdk.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
    @Test
    public void profilesOfOneAndOfSeveralUsers() throws Exception {
        // Two sign-ins with different uiids create two users. The second sign-in remains the
        // session, so the calls below run as guid.
        String other = Unity.signIn(UUID.randomUUID().toString());
        String guid = Unity.signIn(UUID.randomUUID().toString());
        UserService.get(other);
        assertEquals(other, answer("UserHandler.DidGet").getString("guid"));

        // "nobody" is dropped, so total_count is 2, and the remaining guids come back in the order
        // they were asked for.
        UserService.getList(new String[] {guid, other, "nobody"});
        JSONObject list = answer("UserHandler.DidGetList");
        assertEquals(2, list.getInt("total_count"));
        assertEquals(guid, list.getJSONArray("list").getJSONObject(0).getString("guid"));
        assertEquals(other, list.getJSONArray("list").getJSONObject(1).getString("guid"));

        // A single unknown guid fails with code 10100.
        UserService.get("nobody");
        assertEquals(10100, TestApp.failure("UserHandler"));
    }
}
