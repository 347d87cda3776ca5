package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

import java.nio.ByteBuffer;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: one record of a PutRecords request, its data blob and partition key.
 */
public class PutRecordsRequestEntry {

    private ByteBuffer data;
    private String partitionKey;

    /**
     * The bytes sent are those between the buffer's position and limit.
     */
    public PutRecordsRequestEntry withData(ByteBuffer data) {
        this.data = data;
        return this;
    }

    public PutRecordsRequestEntry withPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }

    public ByteBuffer getData() {
        return data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }
}
