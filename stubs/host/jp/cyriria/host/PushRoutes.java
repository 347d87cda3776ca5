package jp.cyriria.host;

import java.util.Map;

import org.json.JSONObject;

/**
 * The API stand-in's push part: POST /v1/users/{guid}/pushtokens keeps the device's push token
 * (and its protocol, "ADM" or GCM when absent) in the user's record and answers it.
 */
class PushRoutes {
    PushRoutes(final ApiServer api) {
        api.route("POST", "/v1/users/{guid}/pushtokens", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                String guid = r.path.group(1);
                if (!guid.equals(r.user.get("guid"))) {
                    throw new ApiServer.ApiException(404, 10100, "no such user for this session: " + guid);
                }
                Map<String, Object> user = r.user;
                user.put("push_token", r.param("token"));
                user.put("push_uiid", r.param("uiid"));
                user.put("push_protocol", r.params.containsKey("protocol") ? r.params.get("protocol") : "GCM");
                return new JSONObject().put("guid", guid).put("token", user.get("push_token"));
            }
        });
    }
}
