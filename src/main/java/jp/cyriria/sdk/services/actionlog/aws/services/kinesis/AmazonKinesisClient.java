/*
 * Sends Kinesis PutRecords calls over HttpURLConnection, blocking until the answer arrives. The
 * constructor fixes the session credentials and a default endpoint, which setEndpoint may replace.
 * putRecords turns the request into JSON and takes one UTC timestamp. It gets an Authorization
 * header from authorization, posts, then maps the answer through resultFrom, or through errorFor
 * on a non-2xx status. The signature covers the exact body, host, date, token and target values,
 * so each one sent must be the same string that was signed.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.cyriria.sdk.services.actionlog.aws.AmazonServiceException;
import jp.cyriria.sdk.services.actionlog.aws.auth.BasicSessionCredentials;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequest;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequestEntry;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResult;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResultEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers. putRecords makes a real Kinesis PutRecords call (JSON 1.1 protocol over
 * HttpURLConnection), signed with AWS Signature Version 4 for the service "kinesis".
 */
public class AmazonKinesisClient {

    /**
     * Selects the PutRecords operation; it is both sent as X-Amz-Target and written into the
     * canonical request.
     */
    private static final String TARGET = "Kinesis_20131202.PutRecords";
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    /**
     * Lower-case header names, sorted and joined by ';'. They must agree with the canonical
     * request in authorization and with the headers putRecords sets, so adding a signed header
     * means changing all three.
     */
    private static final String SIGNED_HEADERS = "content-type;host;x-amz-date;x-amz-security-token;x-amz-target";
    private static final String DEFAULT_REGION = "ap-northeast-1";
    private static final Pattern REGION_HOST = Pattern.compile("^kinesis\\.([a-z0-9-]+)\\.amazonaws\\.com");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The session token goes both into a header and into the signature; the secret key goes only
     * into the signing key.
     */
    private final BasicSessionCredentials credentials;

    // Always of the form scheme://host[:port]/
    private URL endpoint;

    public AmazonKinesisClient(BasicSessionCredentials credentials) {
        this.credentials = credentials;
        setEndpoint("kinesis." + DEFAULT_REGION + ".amazonaws.com");
    }

    /**
     * Takes a host such as "kinesis.ap-northeast-1.amazonaws.com" (sent over https) or a URL such
     * as "http://127.0.0.1:8080". Any path is dropped: requests go to "/".
     */
    public void setEndpoint(String endpoint) {
        try {
            // A bare host gets https. The URL is then rebuilt from protocol, host and port alone,
            // so path and query are dropped, and a missing port (-1) stays absent.
            URL url = new URL(endpoint.contains("://") ? endpoint : "https://" + endpoint);
            this.endpoint = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad endpoint: " + endpoint, e);
        }
    }

    /**
     * Sends the records and blocks for the answer.
     *
     * @throws AmazonServiceException when the service answers an error with a "__type"
     * @throws RuntimeException on network failure or an answer that is not Kinesis JSON
     */
    public PutRecordsResult putRecords(PutRecordsRequest request) {
        try {
            // The body string is built once: its SHA-256 is signed and the same string's UTF-8
            // bytes are sent, so the two cannot drift apart.
            String body = requestJson(request).toString();
            // One timestamp feeds both the X-Amz-Date header and the signing scope. Two separate
            // clock readings could differ across a second.
            String amzDate = amzDate(new Date());
            HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Both timeouts are 20 seconds; a timeout surfaces as an IOException and so as the
                // RuntimeException below.
                connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(20 * 1000);
                connection.setRequestProperty("Content-Type", CONTENT_TYPE);
                connection.setRequestProperty("X-Amz-Target", TARGET);
                connection.setRequestProperty("X-Amz-Date", amzDate);
                connection.setRequestProperty("X-Amz-Security-Token", credentials.getSessionToken());
                // The host passed here must equal the Host header HttpURLConnection writes,
                // because host is a signed header; hostHeader reproduces that rule for the port.
                connection.setRequestProperty("Authorization", authorization(amzDate, hostHeader(endpoint), body));
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(UTF8));
                out.close();

                int status = connection.getResponseCode();
                // For a status of 400 or more getInputStream throws, so the body is read from the
                // error stream instead. That stream can be null when there is no body, and the
                // answer is then empty.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String answer = in == null ? "" : readAll(in);
                // Any status outside 200-299, 3xx included, is an error. errorFor returns the
                // exception and it is thrown here; being a RuntimeException, it passes the
                // IOException and JSONException catches unchanged.
                if (status / 100 != 2) {
                    throw errorFor(status, answer);
                }
                return resultFrom(new JSONObject(answer));
            } finally {
                // Runs on every path, including the thrown errors.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new RuntimeException("Kinesis PutRecords failed: " + e, e);
        } catch (JSONException e) {
            throw new RuntimeException("Kinesis PutRecords answer unreadable: " + e, e);
        }
    }

    /**
     * The Authorization header value (Signature Version 4) for this client's PutRecords POST to
     * "/" on host, sent with the given X-Amz-Date ("yyyyMMdd'T'HHmmss'Z'") and body. The region
     * comes from a host "kinesis.REGION.amazonaws.com", else ap-northeast-1.
     */
    String authorization(String amzDate, String host, String body) {
        // The scope is date/region/service/terminator, e.g.
        // "yyyyMMdd/ap-northeast-1/kinesis/aws4_request"; the date is the first eight characters
        // of amzDate.
        String scope = amzDate.substring(0, 8) + "/" + region(host) + "/kinesis/aws4_request";
        // The parts, in order: method, path "/", an empty query line, and each signed header as
        // name:value with its own newline. Then come a blank line ending the headers, the signed
        // header list and the hex SHA-256 of the body. The values must match what putRecords sends
        // byte for byte.
        String canonicalRequest = "POST\n/\n\n"
                + "content-type:" + CONTENT_TYPE + "\n"
                + "host:" + host + "\n"
                + "x-amz-date:" + amzDate + "\n"
                + "x-amz-security-token:" + credentials.getSessionToken() + "\n"
                + "x-amz-target:" + TARGET + "\n"
                + "\n"
                + SIGNED_HEADERS + "\n"
                + hex(sha256(body));
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));

        // kSigning = HMAC(HMAC(HMAC(HMAC("AWS4" + secret, date), region), service), "aws4_request")
        byte[] key = ("AWS4" + credentials.getAWSSecretKey()).getBytes(UTF8);
        // Splitting the scope yields date, region, "kinesis" and "aws4_request" in that order, the
        // four HMAC rounds of the key chain. The region pattern admits no "/", so the count stays
        // four.
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return "AWS4-HMAC-SHA256 Credential=" + credentials.getAWSAccessKeyId() + "/" + scope
                + ", SignedHeaders=" + SIGNED_HEADERS
                + ", Signature=" + hex(hmac(key, stringToSign));
    }

    private static JSONObject requestJson(PutRecordsRequest request) throws JSONException {
        JSONArray records = new JSONArray();
        for (PutRecordsRequestEntry entry : request.getRecords()) {
            // duplicate() shares the bytes but keeps its own position, so reading here leaves the
            // caller's buffer untouched; only the bytes from position to limit are sent.
            ByteBuffer data = entry.getData().duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            JSONObject record = new JSONObject();
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
            record.put("Data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            record.put("PartitionKey", entry.getPartitionKey());
            records.put(record);
        }
        JSONObject json = new JSONObject();
        json.put("StreamName", request.getStreamName());
        json.put("Records", records);
        return json;
    }

    private static PutRecordsResult resultFrom(JSONObject json) throws JSONException {
        // A 2xx answer without a "Records" array throws JSONException, reported by putRecords as
        // unreadable.
        JSONArray records = json.getJSONArray("Records");
        List<PutRecordsResultEntry> entries = new ArrayList<PutRecordsResultEntry>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            // isNull is true for a missing key as well as for JSON null, so a stored record gets a
            // null error code.
            entries.add(new PutRecordsResultEntry(record.isNull("ErrorCode") ? null : record.getString("ErrorCode")));
        }
        // A missing FailedRecordCount reads as 0.
        return new PutRecordsResult(json.optInt("FailedRecordCount"), entries);
    }

    /**
     * {"__type":"...#ResourceNotFoundException","message":"..."} gives an AmazonServiceException
     * with code "ResourceNotFoundException"; any other error answer a plain RuntimeException.
     */
    private static RuntimeException errorFor(int status, String answer) {
        try {
            // An empty or non-JSON answer throws here and ends at the plain RuntimeException
            // below.
            JSONObject json = new JSONObject(answer);
            String type = json.optString("__type");
            if (!type.isEmpty()) {
                // The code is the text after the last '#'. Without a '#', lastIndexOf is -1 and
                // the whole type is kept. The message comes from "message", then "Message", then
                // empty text.
                return new AmazonServiceException(type.substring(type.lastIndexOf('#') + 1),
                        json.optString("message", json.optString("Message")));
            }
        } catch (JSONException e) {
            // not JSON: falls through
        }
        return new RuntimeException("Kinesis PutRecords HTTP " + status + ": " + answer);
    }

    private static String region(String host) {
        Matcher matcher = REGION_HOST.matcher(host);
        return matcher.find() ? matcher.group(1) : DEFAULT_REGION;
    }

    // The Host header HttpURLConnection sends: the port only when it is not the scheme's default.
    private static String hostHeader(URL url) {
        int port = url.getPort();
        return port == -1 || port == url.getDefaultPort() ? url.getHost() : url.getHost() + ":" + port;
    }

    private static String amzDate(Date date) {
        // A fresh formatter on each call, since SimpleDateFormat keeps mutable state. UTC and
        // Locale.US fix the zone and ASCII digits that signing expects.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed once fully read, and the bytes are decoded as UTF-8.
        in.close();
        return new String(out.toByteArray(), UTF8);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            // SHA-256 and HmacSHA256 are standard JCA algorithms, so a missing one becomes an
            // unchecked error rather than a checked throw.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lower-case hex digits, and the & 0xf masks undo sign
            // extension: -1 gives "ff", and 10 gives "0a" with its leading zero.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
