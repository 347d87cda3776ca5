/*
 * Checks the Signature Version 4 Authorization header that AmazonKinesisClient builds for a
 * Kinesis request body with session credentials. It uses a fixed timestamp, so the credential
 * scope date and the signature are reproducible.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis;

import static org.junit.Assert.assertEquals;

import jp.cyriria.sdk.services.actionlog.aws.auth.BasicSessionCredentials;

import org.junit.Test;

public class AmazonKinesisClientTest {
    @Test
    public void signsWithSignatureVersion4() {
        AmazonKinesisClient client = new AmazonKinesisClient(new BasicSessionCredentials(
                "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", "TOKENEXAMPLE"));
        String body = "{\"StreamName\":\"bridge-sb-active\",\"Records\":[{\"Data\":\"eyJ1aWQiOiJ1MSJ9\","
                + "\"PartitionKey\":\"u1\"}]}";
        // x-amz-security-token is among the signed headers because the credentials carry a session
        // token.
        String headers = "SignedHeaders=content-type;host;x-amz-date;x-amz-security-token;x-amz-target";
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/ap-northeast-1/kinesis/aws4_request, "
                + headers + ", Signature=371f7f886a174fa662d47a99f2d8a10bd96f0607c143fbf5dfd416b83c3bb5a6",
                client.authorization("20150830T123600Z", "kinesis.ap-northeast-1.amazonaws.com", body));
        // The same body and time with a host in another region change both the scope and the
        // signature.
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-west-2/kinesis/aws4_request, "
                + headers + ", Signature=d7d1145beb95d4429fbfe0b1d45e889be663fb9f4a3679ca6206908f4ea2480c",
                client.authorization("20150830T123600Z", "kinesis.us-west-2.amazonaws.com", body));
    }
}
