/*
 * In this stub, the constructor registers each account route with the given ApiServer, and each
 * handler reads and writes the plain per-user maps that ApiServer holds, so other routes see the
 * changes. The static publish method and the console's Publish and Player commands reach the most
 * recently constructed instance through a static field, so that instance must exist before they
 * run. publish and Player lock the ApiServer object while they change shared data.
 */
package jp.cyriria.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform API server's account data endpoints (part of ApiServer): terms,
 * agreement documents, age verification, user and app profiles, friendships, inherit codes and
 * the debug user removal. What they store lives in the user records of ApiServer ("terms",
 * "birthmonth", "nickname", "avatar_url", "app_profiles", "friends", "inherit_code",
 * "inherit_password"); the agreement documents' revisions are ApiServer's *Rev fields, which each
 * new session carries. A user changes only their own data (else 403, code 10103); a user, code or
 * friendship that does not exist gives 404, code 10100; a bad parameter gives 400, code 10001.
 */
public class AccountRoutes {
    private static AccountRoutes installed;

    private final ApiServer api;
    /** The agreement documents' title and body by type; ApiServer holds their revisions. */
    private final Map<String, String[]> agreements = new HashMap<String, String[]>();

    AccountRoutes(final ApiServer api) {
        this.api = api;
        installed = this;
        agreements.put("usepolicy", new String[] {"Terms of use", "These terms govern the use of the app."});
        agreements.put("tradelaw", new String[] {"Specified commercial transactions", "Seller: the app's publisher."});
        agreements.put("currency", new String[] {"Payment services notice", "Paid coins are prepaid means of payment."});
        agreements.put("privacypolicy", new String[] {"Privacy policy", "We keep your account data to run the app."});

        api.route("GET", "/v1/users/{guid}/terms", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return terms(user(r.path.group(1)), r.param("app_id"));
            }
        });
        api.route("PUT", "/v1/users/{guid}/terms", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                map(user, "terms").put(r.param("app_id"), Boolean.TRUE);
                return terms(user, r.param("app_id"));
            }
        });
        api.route("GET", "/v1/agreement/{type}", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String type = r.path.group(1);
                String[] text = agreements.get(type);
                if (text == null) {
                    throw new ApiServer.ApiException(404, 10100, "no such agreement: " + type);
                }
                return new JSONObject().put("type", type).put("rev", rev(type, false))
                        .put("title", text[0]).put("body", text[1]);
            }
        });
        api.route("GET", "/v1/users/{guid}/ageverification", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = user(r.path.group(1));
                if (user.get("birthmonth") == null) {
                    throw new ApiServer.ApiException(404, 10100, "age not verified yet");
                }
                return new JSONObject().put("guid", user.get("guid")).put("birthmonth", user.get("birthmonth"));
            }
        });
        api.route("POST", "/v1/users/{guid}/ageverification", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                if (!r.param("birthmonth").matches("[0-9]{4}-(0[1-9]|1[0-2])")) {
                    throw new ApiServer.ApiException(400, 10001, "birthmonth is not yyyy-MM");
                }
                user.put("birthmonth", r.param("birthmonth"));
                return new JSONObject().put("guid", user.get("guid")).put("birthmonth", user.get("birthmonth"));
            }
        });
        api.route("GET", "/v1/profiles/{guid}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return profile(user(r.path.group(1)));
            }
        });
        api.route("GET", "/v1/profiles/", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                List<Object> list = new ArrayList<Object>();
                for (String guid : guids(r)) {
                    list.add(profile(api.usersByGuid.get(guid)));
                }
                return page(list, 0, list.size());
            }
        });
        api.route("GET", "/v1/apps/{appId}/profiles/{guid}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return appProfile(user(r.path.group(2)), r.path.group(1));
            }
        });
        api.route("GET", "/v1/apps/{appId}/profiles", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                List<Object> list = new ArrayList<Object>();
                for (String guid : guids(r)) {
                    list.add(appProfile(api.usersByGuid.get(guid), r.path.group(1)));
                }
                return page(list, 0, list.size());
            }
        });
        api.route("PUT", "/v1/apps/{appId}/profiles/{guid}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                if (!r.user.get("guid").equals(r.path.group(2))) {
                    throw new ApiServer.ApiException(403, 10103, "not your profile");
                }
                // params are merged by key, so an update that sends no entry for a key keeps it
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                try {
                    JSONArray list = new JSONArray(r.params.containsKey("params") ? r.params.get("params") : "[]");
                    for (int i = 0; i < list.length(); i++) {
                        params.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i).getString("value"));
                    }
                } catch (JSONException e) {
                    throw new ApiServer.ApiException(400, 10001, "invalid parameters: params");
                }
                Map<String, Object> profile = map(map(r.user, "app_profiles"), r.path.group(1));
                for (String key : new String[] {"level", "nickname", "url", "avatar_url", "birthday"}) {
                    if (r.params.containsKey(key)) {
                        profile.put(key, r.params.get(key));
                    }
                }
                map(profile, "params").putAll(params);
                return appProfile(r.user, r.path.group(1));
            }
        });
        api.route("POST", "/v1/users/{guid}/friendships", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                Map<String, Object> target = user(r.param("target_guid"));
                if (target == user) {
                    throw new ApiServer.ApiException(400, 10001, "invalid parameters: target_guid");
                }
                return befriend(user, target);
            }
        });
        api.route("GET", "/v1/users/{guid}/friendships", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = user(r.path.group(1));
                int limit = number(r, "limit");
                int offset = number(r, "offset");
                String filter = r.params.get("filter");
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, Object> friend : map(user, "friends").entrySet()) {
                    if (filter == null || filter.length() == 0 || filter.equals(friend.getValue())) {
                        list.add(friendship(user, friend.getKey()));
                    }
                }
                return page(list, offset, limit);
            }
        });
        api.route("GET", "/v1/users/{guid}/friendships/{friendId}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                return friendship(user(r.path.group(1)), r.path.group(2));
            }
        });
        api.route("DELETE", "/v1/users/{guid}/friendships/{friendId}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                friendship(user, r.path.group(2));
                map(user, "friends").remove(r.path.group(2));
                map(user(r.path.group(2)), "friends").remove(user.get("guid"));
                return new JSONObject().put("result", true);
            }
        });
        api.route("POST", "/v1/users/{guid}/inheritcodes", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                String password = r.param("password");
                user.put("inherit_code", UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase());
                user.put("inherit_password", password);
                return inheritCode(user);
            }
        });
        api.route("PUT", "/v1/users/{guid}/inheritcodes/{code}", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                Map<String, Object> user = own(r);
                String password = r.param("password");
                if (!r.path.group(2).equals(user.get("inherit_code"))) {
                    throw new ApiServer.ApiException(404, 10100, "no such inherit code");
                }
                user.put("inherit_password", password);
                return inheritCode(user);
            }
        });
        api.route("GET", "/v1/debugs/removeuser", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String guid = (String) r.user.get("guid");
                api.usersByGuid.remove(guid);
                api.guidByUiid.values().removeAll(Collections.singleton(guid));
                api.guidBySession.values().removeAll(Collections.singleton(guid));
                for (Map<String, Object> user : api.usersByGuid.values()) {
                    map(user, "friends").remove(guid);
                }
                return new JSONObject().put("status", "removed").put("guid", guid);
            }
        });
    }

    /** Publishes a new text of an agreement document under the next revision. */
    public static void publish(String type, String title, String body) {
        synchronized (installed.api) {
            if (!installed.agreements.containsKey(type)) {
                throw new IllegalArgumentException("no such agreement: " + type);
            }
            installed.agreements.put(type, new String[] {title, body});
            installed.rev(type, true);
        }
    }

    /** The console's commands of this part: publish, player. */
    static Map<String, Console.HostCommand> commands() {
        Map<String, Console.HostCommand> commands = new HashMap<String, Console.HostCommand>();
        commands.put("publish", new Publish());
        commands.put("player", new Player());
        return commands;
    }

    /** The console's "publish <type> <title> <body>": the server publishes a new revision. */
    static class Publish implements Console.HostCommand {
        public void run(Console console, List<String> args) throws Exception {
            ApiServer.start();
            publish(args.get(0), args.get(1), args.get(2));
            System.out.println("published: " + args.get(0) + " rev " + installed.rev(args.get(0), false));
        }
    }

    /**
     * The console's "player [guid...]": another device signs in as a new user, who asks the given
     * users for friendship.
     */
    static class Player implements Console.HostCommand {
        public void run(Console console, List<String> args) throws Exception {
            ApiServer api = ApiServer.start();
            synchronized (api) {
                Map<String, Object> player = api.usersByGuid.get(api.newUser(UUID.randomUUID().toString()));
                for (String guid : args) {
                    befriend(player, installed.user(guid));
                }
                System.out.println("player: " + player.get("guid"));
            }
        }
    }

    /** user asks target for friendship; answering target's own request makes both accepted. */
    private static JSONObject befriend(Map<String, Object> user, Map<String, Object> target) throws Exception {
        Map<String, Object> friends = map(user, "friends");
        String guid = (String) target.get("guid");
        if (!friends.containsKey(guid)) {
            Map<String, Object> theirs = map(target, "friends");
            boolean mutual = theirs.containsKey(user.get("guid"));
            friends.put(guid, mutual ? "accepted" : "pending");
            if (mutual) {
                theirs.put((String) user.get("guid"), "accepted");
            }
        }
        return friendship(user, guid);
    }

    /** The revision of a type, which bump first moves up by one. */
    private int rev(String type, boolean bump) {
        int step = bump ? 1 : 0;
        if (type.equals("usepolicy")) {
            return api.usepolicyRev += step;
        } else if (type.equals("tradelaw")) {
            return api.tradelawRev += step;
        } else if (type.equals("currency")) {
            return api.currencyRev += step;
        }
        return api.privacypolicyRev += step;
    }

    private Map<String, Object> user(String guid) throws ApiServer.ApiException {
        Map<String, Object> user = api.usersByGuid.get(guid);
        if (user == null) {
            throw new ApiServer.ApiException(404, 10100, "no such user: " + guid);
        }
        return user;
    }

    /** The session's user, when the path's first group names them. */
    private static Map<String, Object> own(ApiServer.Request r) throws ApiServer.ApiException {
        if (!r.user.get("guid").equals(r.path.group(1))) {
            throw new ApiServer.ApiException(403, 10103, "not your user: " + r.path.group(1));
        }
        return r.user;
    }

    /** The map kept under key in record, made on first use. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> record, String key) {
        if (!(record.get(key) instanceof Map)) {
            record.put(key, new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) record.get(key);
    }

    /** The existing users among the comma-separated "guids". */
    private List<String> guids(ApiServer.Request r) {
        List<String> guids = new ArrayList<String>();
        String value = r.params.get("guids");
        for (String guid : value == null ? new String[0] : value.split(",")) {
            if (api.usersByGuid.containsKey(guid) && !guids.contains(guid)) {
                guids.add(guid);
            }
        }
        return guids;
    }

    private static int number(ApiServer.Request r, String name) throws ApiServer.ApiException {
        try {
            int value = Integer.parseInt(r.param(name));
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ApiServer.ApiException(400, 10001, "invalid parameters: " + name);
    }

    /** {"total_count": all, "list": up to limit of them from offset}. */
    private static JSONObject page(List<Object> all, int offset, int limit) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("total_count", all.size()).put("list", list);
    }

    private static JSONObject terms(Map<String, Object> user, String appId) throws JSONException {
        return new JSONObject().put("guid", user.get("guid")).put("app_id", appId)
                .put("app", map(user, "terms").containsKey(appId));
    }

    private static JSONObject profile(Map<String, Object> user) throws JSONException {
        return new JSONObject().put("guid", user.get("guid"))
                .put("nickname", text(user.get("nickname"))).put("avatar_url", text(user.get("avatar_url")));
    }

    private static JSONObject appProfile(Map<String, Object> user, String appId) throws JSONException {
        Map<String, Object> profile = map(map(user, "app_profiles"), appId);
        JSONObject answer = new JSONObject().put("guid", user.get("guid")).put("app_id", appId);
        for (String key : new String[] {"level", "nickname", "url", "avatar_url", "birthday"}) {
            answer.put(key, text(profile.get(key)));
        }
        JSONArray params = new JSONArray();
        for (Map.Entry<String, Object> param : map(profile, "params").entrySet()) {
            params.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
        }
        return answer.put("params", params);
    }

    private static JSONObject friendship(Map<String, Object> user, String friendId) throws Exception {
        Object status = map(user, "friends").get(friendId);
        if (status == null) {
            throw new ApiServer.ApiException(404, 10100, "no friendship with " + friendId);
        }
        return new JSONObject().put("guid", user.get("guid")).put("target_guid", friendId)
                .put("status", status);
    }

    private static JSONObject inheritCode(Map<String, Object> user) throws JSONException {
        return new JSONObject().put("guid", user.get("guid")).put("inherit_code", user.get("inherit_code"))
                .put("exp_date", JSONObject.NULL);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
