package jp.cyriria.host;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.cyriria.sdk.models.internal.PlatformConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the action-log server, the platform's identity token endpoint, AWS STS and AWS
 * Kinesis (none of them is rebuilt here): routes of the API stand-in. The action-log URL keeps the
 * logs it gets; the identity endpoint issues a token to the session's user; STS's
 * AssumeRoleWithWebIdentity turns a token it issued into temporary credentials; Kinesis PutRecords
 * takes records signed with those credentials and keeps them per stream. Signatures are not
 * checked (AWS is not rebuilt).
 */
public class ActionLogRoutes {
    /** The routes of the running API stand-in. */
    public static ActionLogRoutes installed;

    /** What the action-log URL got: each post's decoded Data (app_id, uid, ..., log). */
    public final List<JSONObject> actionLogs = new CopyOnWriteArrayList<JSONObject>();
    /** The account's Kinesis streams by name, each with the records it got (their decoded Data). */
    public final Map<String, List<JSONObject>> streams = new ConcurrentHashMap<String, List<JSONObject>>();
    /** How long the STS credentials it issues last, in seconds. */
    public volatile int credentialSeconds = 3600;
    /** Credentials STS issued: session token to {access key, expiry in ms}. */
    public final Map<String, Object[]> credentials = new ConcurrentHashMap<String, Object[]>();

    private final Map<String, Long> identityTokens = new ConcurrentHashMap<String, Long>();

    ActionLogRoutes(ApiServer api) {
        installed = this;
        for (String[] names : new String[][] {PlatformConfig.kinesisStreamNameList_develop,
                PlatformConfig.kinesisStreamNameList_sandbox, PlatformConfig.kinesisStreamNameList_production}) {
            for (String name : names) {
                streams.put(name, new CopyOnWriteArrayList<JSONObject>());
            }
        }
        api.route("POST", "/actionlog", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                JSONObject data = data(new JSONObject(r.body), "Data");
                actionLogs.add(data);
                return new JSONObject().put("SequenceNumber", String.valueOf(actionLogs.size()))
                        .put("ShardId", "shardId-000000000000");
            }
        });
        api.route("POST", "/v1/users/identitytoken", true, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                if (!r.user.containsKey("identity_id")) {
                    r.user.put("identity_id", "ap-northeast-1:" + UUID.randomUUID());
                }
                int duration = 900;
                String token = UUID.randomUUID().toString().replace("-", "");
                identityTokens.put(token, System.currentTimeMillis() + duration * 1000L);
                return new JSONObject().put("identity_id", r.user.get("identity_id"))
                        .put("identity_token", token).put("identity_token_duration", duration);
            }
        });
        api.route("POST", "/sts", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                if (!"AssumeRoleWithWebIdentity".equals(r.params.get("Action"))) {
                    throw stsError("InvalidAction", "Could not find operation " + r.params.get("Action"));
                }
                for (String name : new String[] {"RoleArn", "RoleSessionName", "WebIdentityToken"}) {
                    if (r.params.get(name) == null || r.params.get(name).isEmpty()) {
                        throw stsError("MissingParameter", "The request must contain the parameter " + name);
                    }
                }
                Long expiry = identityTokens.get(r.params.get("WebIdentityToken"));
                if (expiry == null) {
                    throw stsError("InvalidIdentityToken", "Couldn't verify the web identity token");
                } else if (expiry < System.currentTimeMillis()) {
                    throw stsError("ExpiredTokenException", "Token is expired");
                }
                String accessKey = "ASIA" + random(16).toUpperCase(Locale.US);
                String secretKey = random(40);
                String sessionToken = random(64);
                // The request's DurationSeconds is ignored here and credentialSeconds is used
                // instead; STS honours DurationSeconds when it is given and uses 3600 seconds only
                // when it is absent.
                long expires = System.currentTimeMillis() + credentialSeconds * 1000L;
                credentials.put(sessionToken, new Object[] {accessKey, expires});
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Only the assumed role's Arn and the credentials are returned; STS also answers
                // with AssumedRoleId, SubjectFromWebIdentityToken, Provider, Audience and a
                // ResponseMetadata RequestId.
                return "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                        + "<AssumeRoleWithWebIdentityResult><AssumedRoleUser><Arn>"
                        + r.params.get("RoleArn").replace(":iam:", ":sts:").replace(":role/", ":assumed-role/")
                        + "/" + r.params.get("RoleSessionName") + "</Arn></AssumedRoleUser><Credentials>"
                        + "<SessionToken>" + sessionToken + "</SessionToken>"
                        + "<SecretAccessKey>" + secretKey + "</SecretAccessKey>"
                        + "<Expiration>" + format.format(new Date(expires)) + "</Expiration>"
                        + "<AccessKeyId>" + accessKey + "</AccessKeyId>"
                        + "</Credentials></AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>";
            }
        });
        api.route("POST", "/", false, new ApiServer.Route() {
            public Object answer(ApiServer.Request r) throws Exception {
                // Only PutRecords is served here; any other Kinesis operation, PutRecord included,
                // gets UnknownOperationException.
                if (!"Kinesis_20131202.PutRecords".equals(r.headers.getFirst("X-Amz-Target"))) {
                    throw kinesisError("UnknownOperationException", null);
                }
                Object[] credential = credentials.get(String.valueOf(r.headers.getFirst("X-Amz-Security-Token")));
                if (credential == null || !String.valueOf(r.headers.getFirst("Authorization"))
                        .contains("Credential=" + credential[0] + "/")) {
                    throw kinesisError("UnrecognizedClientException",
                            "The security token included in the request is invalid.");
                } else if ((Long) credential[1] < System.currentTimeMillis()) {
                    throw kinesisError("ExpiredTokenException", "The security token included in the request is expired");
                }
                JSONObject request = new JSONObject(r.body);
                List<JSONObject> stream = streams.get(request.getString("StreamName"));
                if (stream == null) {
                    throw kinesisError("ResourceNotFoundException", "Stream " + request.getString("StreamName")
                            + " under account 000000000000 not found.");
                }
                JSONArray records = request.getJSONArray("Records");
                JSONArray answers = new JSONArray();
                // Every record is accepted and FailedRecordCount is always 0, however many records
                // come; Kinesis rejects a request of more than 500 records and can fail single
                // records.
                for (int i = 0; i < records.length(); i++) {
                    stream.add(data(records.getJSONObject(i), "Data"));
                    // PartitionKey is ignored: every record goes to one shard and its sequence
                    // number is the stream's record count (a stream's third record gets "3");
                    // Kinesis spreads records over shards by partition key.
                    answers.put(new JSONObject().put("SequenceNumber", String.valueOf(stream.size()))
                            .put("ShardId", "shardId-000000000000"));
                }
                return new JSONObject().put("FailedRecordCount", 0).put("Records", answers);
            }
        });
    }

    // The Base64 field's JSON, as the SDK writes it (app_id, uid, ..., log).
    private static JSONObject data(JSONObject request, String field) throws Exception {
        try {
            // Data must be Base64 of JSON text, else the answer is a 400 with this server's own
            // error body; Kinesis stores any bytes as a record's data.
            return new JSONObject(new String(Base64.getMimeDecoder().decode(request.getString(field)), "UTF-8"));
        } catch (JSONException | IllegalArgumentException e) {
            throw new ApiServer.ApiException(400, 10001, "invalid parameters: " + field);
        }
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(UUID.randomUUID().toString().replace("-", ""));
        }
        return text.substring(0, length);
    }

    private static ApiServer.ApiException stsError(String code, String message) {
        ApiServer.ApiException e = new ApiServer.ApiException(400, 0, message);
        e.body = "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type>"
                + "<Code>" + code + "</Code><Message>" + message + "</Message></Error>"
                + "<RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
        return e;
    }

    private static ApiServer.ApiException kinesisError(String code, String message) throws JSONException {
        ApiServer.ApiException e = new ApiServer.ApiException(400, 0, message);
        e.body = new JSONObject().put("__type", code).putOpt("message", message).toString();
        return e;
    }
}
