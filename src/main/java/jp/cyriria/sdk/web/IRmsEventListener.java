package jp.cyriria.sdk.web;

/**
 * Listens to one event on one RMS channel.
 */
public interface IRmsEventListener {

    /**
     * Called with the event's arguments as the socket.io client delivered them.
     */
    void handle(Object... args);
}
