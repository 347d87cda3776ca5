package io.socket;

/**
 * Stand-in for io.socket.SocketIOException of the Java socket.io client that RmsClient is written
 * against (not served by Maven Central): a connection or server error.
 */
public class SocketIOException extends Exception {

    public SocketIOException(String message) {
        super(message);
    }
}
