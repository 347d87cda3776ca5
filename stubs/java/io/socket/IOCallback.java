package io.socket;

import org.json.JSONObject;

/**
 * Stand-in for io.socket.IOCallback of the Java socket.io client that RmsClient is written against
 * (not served by Maven Central): what the stand-in SocketIO reports, as AndroidAsync's socket.io
 * client reports it.
 */
public interface IOCallback {

    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    /** Every event the server emits, by name, with its arguments (a JSON object as JSONObject). */
    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
