package jp.cyriria.sdk.services.actionlog.aws;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: an error answer from an AWS service, with the service's error code.
 */
public class AmazonServiceException extends RuntimeException {

    private final String errorCode;

    public AmazonServiceException(String errorCode, String message) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    /**
     * The error type the service answered, e.g. "ResourceNotFoundException".
     */
    public String getErrorCode() {
        return errorCode;
    }
}
