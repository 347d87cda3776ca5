/*
 * Tests how server JSON becomes SDK objects: an SYError from a throwable and an optional response
 * body, a Session from one session object, and a ModelList from a total count plus an array of
 * model objects. Each test parses the shared SESSION text into its own JSONObject, so the edits
 * one test makes do not reach the others.
 */
package jp.cyriria.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import jp.cyriria.sdk.models.internal.ApplicationError;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** How errors and models are read from what the server answers. */
public class ModelRulesTest {
    /**
     * A complete session answer with every key Session reads. The three store and token fields are
     * JSON null, and the four *_rev values are 1 to 4, so the test that reads privacypolicyRev as
     * 4 proves each revision comes from its own key.
     */
    static final String SESSION = "{\"session_id\":\"s1\",\"guid\":\"g1\",\"app_id\":\"kawa\","
            + "\"platform\":\"android\",\"exp_date\":\"2030-01-01\",\"store\":\"GooglePlay\","
            + "\"lang\":\"ja\",\"store_app_id\":null,\"store_key\":null,\"country\":\"jp\","
            + "\"reset_token\":\"r1\",\"identity_token\":null,\"identity_token_duration\":900,"
            + "\"usepolicy_rev\":1,\"tradelaw_rev\":2,\"currency_rev\":3,\"privacypolicy_rev\":4}";

    @Test
    public void errorFromServerBody() throws Exception {
        Throwable cause = new IOException("404");
        JSONObject body = new JSONObject("{\"error\":{\"code\":10100,\"message\":\"no user\"}}");
        // With a body, the code and message come from the body's "error" object rather than from
        // the cause, whose message here is "404". The cause and the body are still kept as given.
        SYError error = new SYError(cause, body);
        assertEquals(10100, error.getCode());
        assertEquals("no user", error.getMessage());
        assertSame(cause, error.getError());
        assertSame(body, error.getJsonObject());
        // toString yields JSON carrying the same code and message, so it can be parsed back as
        // shown.
        JSONObject sent = new JSONObject(error.toString());
        assertEquals(10100, sent.getInt("code"));
        assertEquals("no user", sent.getString("message"));
    }

    @Test
    public void errorFromBareThrowable() {
        // Without a body, the code falls back to ApplicationError.NETWORK_ERROR and the message is
        // the throwable's own message.
        SYError error = new SYError(new IOException("connection refused"), null);
        assertEquals(ApplicationError.NETWORK_ERROR, error.getCode());
        assertEquals("connection refused", error.getMessage());
        // Building a second error from the first one's throwable and null body gives the same code
        // and message.
        SYError again = new SYError(error.getError(), error.getJsonObject());
        assertEquals(error.getCode(), again.getCode());
        assertEquals(error.getMessage(), again.getMessage());
    }

    @Test
    public void sessionMapsJsonNullsOfFourFields() throws Exception {
        JSONObject data = new JSONObject(SESSION);
        // lang gets JSON null here, while store_app_id, store_key and identity_token are already
        // null in SESSION.
        data.put("lang", JSONObject.NULL);
        Session session = new Session(data);
        assertEquals("s1", session.sessionId);
        assertNull(session.storeAppId);
        assertNull(session.storeKey);
        assertNull(session.identityToken);
        // The three nullable fields become Java null, but lang comes through as the four-character
        // string "null".
        assertEquals("null", session.lang);
        assertEquals(4, session.privacypolicyRev);
        // The model's toString equals the serialized input, null values included.
        assertEquals(data.toString(), session.toString());
    }

    @Test(expected = JSONException.class)
    public void sessionWithoutAKeyIsRefused() throws Exception {
        JSONObject data = new JSONObject(SESSION);
        // Any required key that is missing, here one of the revisions, makes the constructor throw
        // JSONException.
        data.remove("usepolicy_rev");
        new Session(data);
    }

    @Test
    public void modelListReadsTotalAndEachModel() throws Exception {
        JSONObject data = new JSONObject("{\"total_count\":5,\"list\":[" + SESSION + "]}");
        // The element class is passed in so that ModelList can build one Session from each object
        // in "list".
        ModelList<Session> list = new ModelList<Session>(Session.class, data);
        assertEquals(5, list.getTotalCount());
        assertEquals("g1", list.getModel(0).guid);
        assertEquals(data.toString(), list.toString());

        ModelList<Session> empty = new ModelList<Session>(Session.class,
                new JSONObject("{\"total_count\":0,\"list\":[]}"));
        assertTrue(empty.getList().isEmpty());
    }

    @Test
    public void modelListWrapsABadModel() throws Exception {
        try {
            // An empty object fails inside Session's constructor. ModelList creates its elements
            // reflectively, so the JSONException arrives wrapped in InvocationTargetException and
            // is read back through getCause.
            new ModelList<Session>(Session.class, new JSONObject("{\"total_count\":1,\"list\":[{}]}"));
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        try {
            // A missing total_count is reported as a plain JSONException, not wrapped.
            new ModelList<Session>(Session.class, new JSONObject("{\"list\":[]}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
