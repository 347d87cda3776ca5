package jp.cyriria.host;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the platform's API server (the game, sign-in and billing server is not rebuilt
 * here): a small in-memory HTTP server on this machine. It keeps what requests create (users by
 * uiid, sessions and the data of later endpoints) and computes every answer from the request and
 * that state. Errors are {"error":{"code":N,"message":"..."}}; a request that needs a session and
 * carries an unknown CYRIRIA_SESSID gets 401.
 */
public class ApiServer implements HttpHandler {
    private static ApiServer running;

    /** When the last request came, so that the console waits while the app is talking. */
    static volatile long lastRequest;

    /** One route: a method, a path pattern and what it answers. */
    interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A failed request: the HTTP status and the error code and message of the body. */
    static class ApiException extends Exception {
        final int status;
        final int code;
        String body; // a whole body of another shape (AWS's errors), else null

        ApiException(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** What a route gets: the path's groups, the query and form fields, the session's user. */
    static class Request {
        String method;
        Matcher path;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> user;
        String sessionId;
        String body;
        Headers headers;

        String param(String name) throws ApiException {
            String value = params.get(name);
            if (value == null || value.length() == 0) {
                throw new ApiException(400, 10001, "invalid parameters: " + name);
            }
            return value;
        }
    }

    private final List<Object[]> routes = new ArrayList<Object[]>();
    private HttpServer server;

    final Map<String, Map<String, Object>> usersByGuid = new HashMap<String, Map<String, Object>>();
    final Map<String, String> guidByUiid = new HashMap<String, String>();
    final Map<String, String> guidBySession = new HashMap<String, String>();
    int usepolicyRev = 1;
    int tradelawRev = 1;
    int currencyRev = 1;
    int privacypolicyRev = 1;

    /** Starts the server once for this process, where the app's apiBaseUrl points, and returns it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            ApiServer api = new ApiServer();
            Context app = RuntimeEnvironment.getApplication();
            URL url = new URL(app.getString(app.getResources().getIdentifier("apiBaseUrl", "string",
                    app.getPackageName())));
            api.server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            api.server.createContext("/", api);
            api.server.start();
            running = api;
        }
        return running;
    }

    ApiServer() {
        route("GET", "/v1/authenticates/withDevice", false, new Route() {
            public Object answer(Request r) throws Exception {
                String guid = guidByUiid.get(r.param("uiid"));
                if (guid == null || !usersByGuid.containsKey(guid)) {
                    throw new ApiException(404, 10100, "no user for this device");
                }
                return newSession(guid, r);
            }
        });
        route("POST", "/v1/authenticates/withNewDevice", false, new Route() {
            public Object answer(Request r) throws Exception {
                return newSession(newUser(r.param("uiid")), r);
            }
        });
        route("POST", "/v1/authenticates/withCode", false, new Route() {
            public Object answer(Request r) throws Exception {
                Map<String, Object> owner = null;
                for (Map<String, Object> user : usersByGuid.values()) {
                    if (r.param("code").equals(user.get("inherit_code"))) {
                        owner = user;
                    }
                }
                if (owner == null) {
                    throw new ApiException(404, 10100, "no such inherit code");
                }
                if (!r.param("password").equals(owner.get("inherit_password"))) {
                    throw new ApiException(400, 10002, "wrong password");
                }
                String guid = (String) owner.get("guid");
                guidByUiid.put(r.param("uiid"), guid);
                return newSession(guid, r);
            }
        });
        route("POST", "/v1/authenticates/resetGuid", false, new Route() {
            public Object answer(Request r) throws Exception {
                String guid = guidByUiid.get(r.param("uiid"));
                Map<String, Object> user = guid == null ? null : usersByGuid.get(guid);
                if (user == null || !r.param("reset_token").equals(user.get("reset_token"))) {
                    throw new ApiException(400, 10002, "invalid reset token");
                }
                usersByGuid.remove(guid);
                return newSession(newUser(r.param("uiid")), r);
            }
        });
        new PushRoutes(this);
        new ActionLogRoutes(this);
        new AccountRoutes(this);
        new PurchaseRoutes(this);
        new PageRoutes(this);
        new SnsWalletRoutes(this);
    }

    /** Adds a route; path groups are written as {name} and match one path segment. */
    void route(String method, String path, boolean needsSession, Route route) {
        Pattern pattern = Pattern.compile(path.replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)"));
        routes.add(new Object[] {method, pattern, needsSession, route});
    }

    String newUser(String uiid) {
        String guid = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("guid", guid);
        user.put("reset_token", UUID.randomUUID().toString());
        usersByGuid.put(guid, user);
        guidByUiid.put(uiid, guid);
        return guid;
    }

    JSONObject newSession(String guid, Request r) throws JSONException {
        Map<String, Object> user = usersByGuid.get(guid);
        String sessionId = UUID.randomUUID().toString();
        guidBySession.put(sessionId, guid);
        JSONObject session = new JSONObject();
        session.put("session_id", sessionId);
        session.put("guid", guid);
        session.put("app_id", value(r.params.get("app_id")));
        session.put("platform", value(r.params.get("platform")));
        session.put("exp_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new java.util.Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        session.put("store", value(r.params.get("store")));
        session.put("lang", value(r.params.get("lang")));
        session.put("store_app_id", JSONObject.NULL);
        session.put("store_key", JSONObject.NULL);
        session.put("country", value(r.params.get("country")));
        session.put("reset_token", user.get("reset_token"));
        session.put("identity_token", JSONObject.NULL);
        session.put("identity_token_duration", 900);
        session.put("usepolicy_rev", usepolicyRev);
        session.put("tradelaw_rev", tradelawRev);
        session.put("currency_rev", currencyRev);
        session.put("privacypolicy_rev", privacypolicyRev);
        return session;
    }

    private static Object value(String text) {
        return text == null ? JSONObject.NULL : text;
    }

    /** The stored record of a user, which tests may read and set. */
    public synchronized Map<String, Object> user(String guid) {
        return usersByGuid.get(guid);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        int status = 200;
        String body;
        try {
            Object answer;
            synchronized (this) {
                answer = dispatch(exchange);
            }
            if (answer instanceof PageRoutes.Page) {
                ((PageRoutes.Page) answer).send(exchange);
                return;
            }
            body = answer.toString();
        } catch (ApiException e) {
            status = e.status;
            body = e.body != null ? e.body : error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(500, e.toString());
        }
        byte[] bytes = body.getBytes("UTF-8");
        // Every answer is labeled JSON here, including the XML bodies of the STS route and its
        // errors, which STS itself sends as text/xml.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        readForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        request.headers = exchange.getRequestHeaders();
        if (!String.valueOf(request.headers.getFirst("Content-Type")).contains("json")) {
            readForm(request.body, request.params);
        }
        String path = exchange.getRequestURI().getPath();
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(request.method) && matcher.matches()) {
                request.path = matcher;
                request.sessionId = exchange.getRequestHeaders().getFirst("CYRIRIA_SESSID");
                String guid = request.sessionId == null ? null : guidBySession.get(request.sessionId);
                request.user = guid == null ? null : usersByGuid.get(guid);
                if ((Boolean) route[2] && request.user == null) {
                    throw new ApiException(401, 10103, "not authorized");
                }
                return ((Route) route[3]).answer(request);
            }
        }
        throw new ApiException(404, 10100, "no such endpoint: " + request.method + " " + path);
    }

    private static String error(int code, String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("message", message);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
