/*
 * Tests the agreement-document bridge against the test host. Each getter answers DidGet with its
 * own type. A fetched use policy is served again unchanged until a new sign-in brings a later
 * session. AccountRoutes.publish changes the server copy, so a cached answer can be told from a
 * fresh one.
 */
package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.TestApp.answer;
import static org.junit.Assert.assertEquals;

import java.util.UUID;

import jp.cyriria.host.AccountRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementServiceTest {
    @Test
    public void eachDocumentComesUnderItsType() throws Exception {
        Unity.signIn(UUID.randomUUID().toString());
        AgreementService.getTradeLaw();
        assertEquals("tradelaw", answer("AgreementHandler.DidGet").getString("type"));
        AgreementService.getCurrency();
        assertEquals("currency", answer("AgreementHandler.DidGet").getString("type"));
        AgreementService.getPrivacyPolicy();
        assertEquals("privacypolicy", answer("AgreementHandler.DidGet").getString("type"));
    }

    @Test
    public void aDocumentIsCachedUntilASessionCarriesANewerRevision() throws Exception {
        String uiid = UUID.randomUUID().toString();
        Unity.signIn(uiid);
        AgreementService.getUsePolicy();
        JSONObject fetched = answer("AgreementHandler.DidGet");
        // The server now holds a newer use policy, but the next get must still answer the earlier
        // copy byte for byte.
        AccountRoutes.publish("usepolicy", "Terms " + uiid, "New body");

        AgreementService.getUsePolicy();
        assertEquals(fetched.toString(), answer("AgreementHandler.DidGet").toString());

        // Signing in again brings a session that makes the next get refetch: the new title arrives
        // and the revision is one higher than the first.
        AuthorizationService.authorizeWithDevice("ja");
        answer("AuthorizationHandler.DidAuthorize");
        AgreementService.getUsePolicy();
        JSONObject next = answer("AgreementHandler.DidGet");
        assertEquals("Terms " + uiid, next.getString("title"));
        assertEquals(fetched.getInt("rev") + 1, next.getInt("rev"));
    }
}
