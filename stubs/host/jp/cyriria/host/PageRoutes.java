package jp.cyriria.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.cyriria.host.ApiServer.ApiException;

import org.json.JSONObject;

/**
 * Stand-in for the platform's web pages that the app opens in its web view (sign-in, settings,
 * SNS sign-in and connect, terms, community). Robolectric's web view loads nothing, so a GET of a
 * page answers the way the page ends for a user who goes through it: it does the page's
 * server-side effect with the form fields typed in (sent as query fields) and redirects to the
 * return_url it was given. The terms and community pages have no return_url and answer HTML.
 */
class PageRoutes {

    /** A page's answer: a redirect to location, or an HTML page. */
    static class Page {
        final String location;
        final String html;

        Page(String location, String html) {
            this.location = location;
            this.html = html;
        }

        void send(HttpExchange exchange) throws IOException {
            byte[] bytes = html == null ? new byte[0] : html.getBytes("UTF-8");
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(location != null ? 302 : 200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private final ApiServer api;

    PageRoutes(final ApiServer api) {
        this.api = api;
        // Account and mail address sign-in: the account whose mail address and password the user
        // typed in (set on the settings page) becomes this device's account.
        ApiServer.Route signIn = new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> account = null;
                for (Map<String, Object> user : api.usersByGuid.values()) {
                    if (r.param("mail_address").equals(user.get("mail_address"))) {
                        account = user;
                    }
                }
                if (account == null || !r.param("password").equals(account.get("password"))) {
                    throw new ApiException(400, 10002, "wrong mail address or password");
                }
                api.guidByUiid.put(r.param("uiid"), (String) account.get("guid"));
                return new Page(r.param("return_url"), null);
            }
        };
        api.route("GET", "/users/login", false, signIn);
        api.route("GET", "/users/enishlogin", false, signIn);
        // SNS sign-in: the user with the provider account typed in (external_uid) connected
        // becomes this device's account; else this device's own account, with the provider
        // connected.
        api.route("GET", "/externals/loginby/{provider}", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String provider = r.path.group(1);
                String uid = r.params.get("external_uid");
                String guid = null;
                for (Map<String, Object> user : api.usersByGuid.values()) {
                    JSONObject external = externals(user).get(provider);
                    if (external != null && external.getString("external_uid").equals(uid)) {
                        guid = (String) user.get("guid");
                    }
                }
                if (guid == null) {
                    guid = api.guidByUiid.get(r.param("uiid"));
                    guid = guid == null || !api.usersByGuid.containsKey(guid) ? api.newUser(r.param("uiid")) : guid;
                    connect(api.usersByGuid.get(guid), provider, r);
                }
                api.guidByUiid.put(r.param("uiid"), guid);
                return new Page(r.param("return_url"), null);
            }
        });
        // Settings: the mail address and password typed in are kept for the session's user.
        api.route("GET", "/users/settings", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = sessionUser(r.param("session_id"));
                for (String field : new String[] {"mail_address", "password"}) {
                    if (r.params.containsKey(field)) {
                        user.put(field, r.param(field));
                    }
                }
                return new Page(r.param("return_url"), null);
            }
        });
        // SNS connect: the provider is connected for the session's user.
        api.route("GET", "/externals/connectto/{provider}", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                connect(sessionUser(r.param("session_id")), r.path.group(1), r);
                return new Page(r.param("return_url"), null);
            }
        });
        api.route("GET", "/agreement/usepolicy", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return new Page(null, "<html><body><h1>Terms of use (" + r.param("app_id") + ", rev "
                        + api.usepolicyRev + ")</h1></body></html>");
            }
        });
        api.route("GET", "/community/login", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = sessionUser(r.param("exss"));
                return new Page(null, "<html><body><h1>Community of " + r.param("app_id") + "</h1><p>"
                        + user.get("guid") + "</p></body></html>");
            }
        });
    }

    private Map<String, Object> sessionUser(String sessionId) throws ApiException {
        String guid = api.guidBySession.get(sessionId);
        if (guid == null || !api.usersByGuid.containsKey(guid)) {
            throw new ApiException(401, 10103, "not authorized");
        }
        return api.usersByGuid.get(guid);
    }

    /** The connected SNS of a user by provider, as UserSNS reads each. */
    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> externals(Map<String, Object> user) {
        if (!user.containsKey("externals")) {
            user.put("externals", new HashMap<String, JSONObject>());
        }
        return (Map<String, JSONObject>) user.get("externals");
    }

    /** Connects the provider account typed in (external_uid, nickname), else one named after the user. */
    private static void connect(Map<String, Object> user, String provider, ApiServer.Request r) throws Exception {
        String uid = r.params.get("external_uid");
        uid = uid == null || uid.length() == 0 ? provider + "-" + user.get("guid") : uid;
        String nickname = r.params.get("nickname");
        JSONObject tokens = new JSONObject().put("access_token", UUID.randomUUID().toString());
        JSONObject external = new JSONObject();
        external.put("guid", user.get("guid"));
        external.put("provider", provider);
        external.put("external_uid", uid);
        external.put("nickname", nickname == null ? provider + " user " + uid : nickname);
        external.put("profile", new JSONObject().put("id", uid).put("name", nickname == null ? uid : nickname));
        external.put("credential", new JSONObject().put("tokens", tokens)
                .put("signature", Integer.toHexString(tokens.toString().hashCode())).toString());
        externals(user).put(provider, external);
    }
}
