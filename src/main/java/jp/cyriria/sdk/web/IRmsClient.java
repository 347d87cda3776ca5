package jp.cyriria.sdk.web;

/**
 * Client of the RMS real-time server: channels are joined and their events listened to.
 */
public interface IRmsClient {

    boolean init(String serverUrl, String applicationId, String providerId, String guid);

    boolean connect();

    boolean disconnect();

    boolean join(String channel);

    boolean leave(String channel);

    boolean listen(String channel, String event, IRmsEventListener listener);

    boolean isInitialized();

    boolean isConnected();

    boolean hasJoined(String channel);

    boolean isListening(String channel, String event);
}
