package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: the answer for one record of a PutRecords request.
 */
public class PutRecordsResultEntry {

    private final String errorCode;

    public PutRecordsResultEntry(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Null when the record was stored, otherwise e.g. "ProvisionedThroughputExceededException".
     */
    public String getErrorCode() {
        return errorCode;
    }
}
