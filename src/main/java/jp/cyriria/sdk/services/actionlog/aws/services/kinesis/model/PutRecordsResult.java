package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

import java.util.List;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: a Kinesis PutRecords answer, one entry per request record, in request order.
 */
public class PutRecordsResult {

    private final Integer failedRecordCount;
    private final List<PutRecordsResultEntry> records;

    public PutRecordsResult(Integer failedRecordCount, List<PutRecordsResultEntry> records) {
        this.failedRecordCount = failedRecordCount;
        this.records = records;
    }

    public Integer getFailedRecordCount() {
        return failedRecordCount;
    }

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "{FailedRecordCount: " + failedRecordCount + ", Records: " + records.size() + "}";
    }
}
