/*
 * connect builds an AndroidAsync handshake request that carries every header added before it, and
 * on success keeps the connected client, routes its disconnect, error, JSON, string and event
 * reports to the caller's IOCallback, and only then calls onConnect; a failed connect reaches
 * onError instead. emit packs its arguments into one JSONArray and, like disconnect, works through
 * the kept client, so both need a connect that has completed.
 */
package io.socket;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.EventEmitter;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;
import com.koushikdutta.async.util.HashList;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for io.socket.SocketIO of the Java socket.io client that RmsClient is written against
 * (not served by Maven Central): the members RmsClient calls, handing on to AndroidAsync 1.4.1's
 * socket.io client (socket.io 0.9 protocol). The headers go with the handshake request; every
 * event the server emits reaches IOCallback.on, as in that client.
 */
public class SocketIO {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private SocketIOClient client;

    public SocketIO(String url) throws MalformedURLException {
        new URL(url);
        this.url = url;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void connect(final IOCallback callback) {
        SocketIORequest request = new SocketIORequest(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient connected) {
                if (ex != null) {
                    callback.onError(new SocketIOException("connect failed: " + ex));
                    return;
                }
                client = connected;
                hear(connected, callback);
                callback.onConnect();
            }
        });
    }

    /** Hands the client's reports on to the callback. */
    private static void hear(SocketIOClient connected, final IOCallback callback) {
        connected.setDisconnectCallback(new DisconnectCallback() {
            @Override
            public void onDisconnect(Exception e) {
                callback.onDisconnect();
            }
        });
        connected.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String error) {
                callback.onError(new SocketIOException(error));
            }
        });
        connected.setJSONCallback(new JSONCallback() {
            @Override
            public void onJSON(JSONObject json, Acknowledge acknowledge) {
                callback.onMessage(json, null);
            }
        });
        connected.setStringCallback(new StringCallback() {
            @Override
            public void onString(String string, Acknowledge acknowledge) {
                callback.onMessage(string, null);
            }
        });
        // AndroidAsync hands an event only to listeners of its name; this listener table gives
        // every name one listener, which passes the event on to callback.on.
        try {
            Field callbacks = EventEmitter.class.getDeclaredField("callbacks");
            callbacks.setAccessible(true);
            callbacks.set(connected, new HashList<EventCallback>() {
                @Override
                public synchronized ArrayList<EventCallback> get(final String event) {
                    ArrayList<EventCallback> all = new ArrayList<EventCallback>();
                    all.add(new EventCallback() {
                        @Override
                        public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
                            Object[] args = new Object[arguments.length()];
                            for (int i = 0; i < args.length; i++) {
                                args[i] = arguments.opt(i);
                            }
                            callback.on(event, null, args);
                        }
                    });
                    return all;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("AndroidAsync's socket.io client changed", e);
        }
    }

    public void emit(String event, Object... args) {
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.put(arg);
        }
        client.emit(event, arguments);
    }

    public void disconnect() {
        client.disconnect();
    }
}
