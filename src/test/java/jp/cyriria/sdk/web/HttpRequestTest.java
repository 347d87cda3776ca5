/*
 * Checks that an HttpRequest's query string is form-encoded: a space becomes "+", "&" and "=" are
 * escaped, non-ASCII text becomes percent-encoded UTF-8 bytes, and a parameter whose value is null
 * is left out.
 */
package jp.cyriria.sdk.web;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HttpRequestTest {
    @Test
    public void querystringIsFormEncoded() {
        // A LinkedHashMap keeps the insertion order, which fixes the order of pairs in the
        // expected string.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("friend id", "a&b=c");
        parameters.put("lang", "日本");
        parameters.put("skipped", null);
        HttpRequest request = new HttpRequest(HttpClient.HttpMethod.DELETE, "http://h", "/p",
                parameters, new LinkedHashMap<String, String>(), null);
        assertEquals("friend+id=a%26b%3Dc&lang=%E6%97%A5%E6%9C%AC", request.getQuerystring());
    }
}
