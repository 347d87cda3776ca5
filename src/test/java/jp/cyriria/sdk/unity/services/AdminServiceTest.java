/*
 * Tests AdminService.deleteUser through the Unity bridge: outside production it deletes the
 * signed-in user, and the next device authorization creates a new user. In production mode it
 * refuses, and no handler message is sent. answer waits for the named handler message and returns
 * its JSON.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.UUID;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.Platform_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminServiceTest {
    @Test
    public void aDeletedUserIsGoneAndTheNextStartMakesANewOne() throws Exception {
        String guid = Unity.signIn(UUID.randomUUID().toString());
        AdminService.deleteUser();
        assertEquals(guid, answer("AdminHandler.DidDeleteUser").getString("guid"));
        // The host no longer knows the guid.
        assertNull(ApiServer.start().user(guid));

        TestApp.start();
        Platform.init();
        // A fresh start and device authorization must yield a different guid.
        AuthorizationService.authorizeWithDevice("ja");
        assertNotEquals(guid, answer("AuthorizationHandler.DidAuthorize").getString("guid"));
    }

    @Test
    public void productionRefusesToDelete() throws Exception {
        String guid = Unity.signIn(UUID.randomUUID().toString());
        Field config = jp.cyriria.sdk.services.Platform.class.getDeclaredField("config");
        config.setAccessible(true);
        // a mode read at run time, as from the resources, not the interned constant
        ((PlatformConfig) config.get(Platform_.getInstance_(RuntimeEnvironment.getApplication())))
                .bridgeMode = new String("production");
        AdminService.deleteUser();
        // The later get is answered normally, which shows the bridge went on working after the
        // refused delete.
        UserService.get(guid);
        answer("UserHandler.DidGet");
        // The pause leaves time for any late delete answer to arrive.
        Thread.sleep(500);
        assertNotNull(ApiServer.start().user(guid));
        // The user still exists, and no DidDeleteUser message is waiting.
        assertTrue(TestApp.messages.isEmpty());
    }
}
