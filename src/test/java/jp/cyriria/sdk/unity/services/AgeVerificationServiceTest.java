/*
 * Tests the age-verification bridge against a signed-in user. The user reports as not verified
 * until a birth month is registered, and then the month is answered back. A month with a slash is
 * refused with code 20002 and is never sent. A server error code reaches the failure handler
 * unchanged.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.web.HttpClient_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeVerificationServiceTest {
    @Test
    public void aUserIsNotVerifiedUntilRegisteringABirthMonth() throws Exception {
        String guid = Unity.signIn(UUID.randomUUID().toString());
        AgeVerificationService.verify();
        // The message name is followed by a space and nothing more, so this callback carries no
        // payload.
        assertEquals("AgeVerificationHandler.OnNotVerified ", TestApp.next());
        AgeVerificationService.register("2001-04");
        assertEquals(guid, answer("AgeVerificationHandler.DidRegister").getString("guid"));
        AgeVerificationService.verify();
        assertEquals("2001-04", answer("AgeVerificationHandler.OnVerified").getString("birthmonth"));
    }

    @Test
    public void aMalformedMonthIsNotSentAndOtherErrorsAreFailures() throws Exception {
        TestApp.start();
        Platform.init();
        FakeServer fake = new FakeServer().answer(500, "{\"error\":{\"code\":10500,\"message\":\"down\"}}");
        HttpClient_.getInstance_(RuntimeEnvironment.getApplication()).setDefaultBaseUrl(fake.url());
        // The slash form is refused on the device: the payload names the bad birthmonth field and
        // the fake server logs no request.
        AgeVerificationService.register("2001/04");
        JSONObject error = answer("AgeVerificationHandler.DidFail");
        assertEquals(20002, error.getInt("code"));
        assertTrue(error.getJSONObject("payload").has("birthmonth"));
        assertTrue(fake.requests.isEmpty());

        // This call does reach the fake, and the code 10500 from its 500 answer is what the
        // failure handler reports.
        AgeVerificationService.verify();
        assertEquals(10500, TestApp.failure("AgeVerificationHandler"));
        fake.stop();
    }
}
