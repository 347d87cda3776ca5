package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: a Kinesis PutRecords request, a stream name and its records.
 */
public class PutRecordsRequest {

    private String streamName;
    private List<PutRecordsRequestEntry> records = new ArrayList<PutRecordsRequestEntry>();

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }

    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records = new ArrayList<PutRecordsRequestEntry>(records);
        return this;
    }

    public String getStreamName() {
        return streamName;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }
}
