/*
 * Tests an inherit code that is created with one password and then given another, and checks that
 * another device takes over the user only with the new password.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;

import java.util.UUID;

import jp.cyriria.sdk.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InheritCodeServiceTest {
    @Test
    public void anotherDeviceSignsInWithTheCodeAndItsNewPassword() throws Exception {
        String guid = Unity.signIn(UUID.randomUUID().toString());
        InheritCodeService.createWithPassword("first");
        String code = answer("InheritCodeHandler.DidCreateWithPassword").getString("inherit_code");
        InheritCodeService.updatePassword(code, "second");
        assertEquals(code, answer("InheritCodeHandler.DidResetPassword").getString("inherit_code"));

        // A new uiid acts as another device: the old password fails with 10002 and the new one
        // signs in as the code's original guid.
        Unity.signIn(UUID.randomUUID().toString());
        AuthorizationService.authorizeWithCode(code, "first", "ja");
        assertEquals(10002, TestApp.failure("AuthorizationHandler"));
        AuthorizationService.authorizeWithCode(code, "second", "ja");
        assertEquals(guid, answer("AuthorizationHandler.DidAuthorize").getString("guid"));
    }
}
