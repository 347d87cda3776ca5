package jp.cyriria.sdk.services.actionlog.aws.auth;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: temporary credentials (access key, secret key, session token) from STS.
 */
public class BasicSessionCredentials {

    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAWSAccessKeyId() {
        return accessKey;
    }

    public String getAWSSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
