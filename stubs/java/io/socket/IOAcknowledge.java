package io.socket;

/**
 * Stand-in for io.socket.IOAcknowledge of the Java socket.io client that RmsClient is written
 * against (not served by Maven Central). Nothing here acknowledges a message, so it has no members;
 * the stand-in SocketIO hands callbacks null.
 */
public interface IOAcknowledge {
}
