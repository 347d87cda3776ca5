package jp.cyriria.sdk.web;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request after an I/O error up to a fixed number of times, waiting between tries.
 */
public class CustomHttpRequestRetryHandler implements HttpRequestRetryHandler {
    private static final String TAG = "CustomHttpRequestRetryHandler";

    private final int retry;
    private final int retrySleepTime;

    /**
     * @param retry          how many times a failed request is tried again
     * @param retrySleepTime milliseconds to wait before each new try
     */
    public CustomHttpRequestRetryHandler(final int retry, final int retrySleepTime) {
        this.retry = retry;
        this.retrySleepTime = retrySleepTime;
    }

    @Override
    public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
        // executionCount counts the tries made so far, the failed one included.
        if (exception == null || executionCount > retry) {
            return false;
        }
        Log.d(TAG, "retry " + executionCount + "/" + retry + " after " + exception);
        try {
            Thread.sleep(retrySleepTime);
        } catch (InterruptedException e) {
            // The request was cancelled while waiting; no more tries.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
