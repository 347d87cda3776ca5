/*
 * Signs in a new user and checks that the terms status for the app reads false until
 * TermsService.agree is called, after which it reads true. It also checks that the agreement
 * answer names the signed-in guid.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsServiceTest {
    @Test
    public void aNewUserHasNotAgreedUntilAgreeing() throws Exception {
        // A random uiid makes the sign-in create a new user, so no earlier agreement can carry
        // over.
        String guid = Unity.signIn(UUID.randomUUID().toString());
        TermsService.getStatus();
        assertFalse(answer("TermsHandler.DidGetStatus").getBoolean("app"));
        TermsService.agree();
        assertEquals(guid, answer("TermsHandler.DidAgree").getString("guid"));
        TermsService.getStatus();
        assertTrue(answer("TermsHandler.DidGetStatus").getBoolean("app"));
    }
}
