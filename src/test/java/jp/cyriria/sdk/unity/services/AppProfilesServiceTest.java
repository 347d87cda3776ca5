/*
 * Tests the app-profile bridge. A profile written by update is read back unchanged by get, and it
 * is placed in getList in the order of the guids asked for. A params string that is not a JSON
 * array of key/value objects is refused with code 20002 and is not stored.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProfilesServiceTest {
    @Test
    public void anUpdateIsReadBackAloneAndInLists() throws Exception {
        // Two users sign in; the second stays current, so update writes its profile while other
        // has none.
        String other = Unity.signIn(UUID.randomUUID().toString());
        String guid = Unity.signIn(UUID.randomUUID().toString());
        AppProfilesService.update("3", "taro", "u", "a", "2001-04-01", "[{\"key\":\"team\",\"value\":\"red\"}]");
        JSONObject updated = answer("AppProfilesHandler.DidUpdate");
        assertEquals("taro", updated.getString("nickname"));
        assertEquals("red", updated.getJSONArray("params").getJSONObject(0).getString("value"));

        AppProfilesService.get(guid, "kawa");
        assertEquals(updated.toString(), answer("AppProfilesHandler.DidGet").toString());
        AppProfilesService.getList(new String[] {other, guid}, "kawa");
        JSONObject list = answer("AppProfilesHandler.DidGetList");
        // other never set a profile, so its level comes back as an empty string at index 0, and
        // the updated one follows at index 1.
        assertEquals("", list.getJSONArray("list").getJSONObject(0).getString("level"));
        assertEquals("3", list.getJSONArray("list").getJSONObject(1).getString("level"));
    }

    @Test
    public void aBadParamsListIsInvalidAndNotSent() throws Exception {
        String guid = Unity.signIn(UUID.randomUUID().toString());
        // An object instead of an array, an entry without a value, and an entry that is not an
        // object.
        for (String bad : new String[] {"{\"key\":\"team\"}", "[{\"key\":\"team\"}]", "[1]"}) {
            AppProfilesService.update("9", "jiro", "u", "a", "2001-04-01", bad);
            JSONObject error = answer("AppProfilesHandler.DidFail");
            assertEquals(20002, error.getInt("code"));
            assertTrue(error.getJSONObject("payload").has("paramList"));
        }
        // None of the bad updates was stored: the level is still empty, not 9.
        AppProfilesService.get(guid, "kawa");
        assertEquals("", answer("AppProfilesHandler.DidGet").getString("level"));
    }
}
