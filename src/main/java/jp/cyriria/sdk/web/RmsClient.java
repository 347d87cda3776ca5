package jp.cyriria.sdk.web;

import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance. Its connection state, listeners and joined channels are shared by every
 * caller.
 */
@EBean(scope= Scope.Singleton)
public class RmsClient implements IRmsClient {

	private static String Tag = "RmsClient";
	protected String serverUrl;
	protected String applicationId;
	protected String providerId;
	protected String guid;
	protected boolean initialized;
	protected boolean connected;
	protected SocketIO socket;
	/**
	 * Keyed by the full event id from getEventId. Each id holds one listener, and listen refuses a
	 * second one for the same id.
	 */
	protected Map<String, IRmsEventListener> listeners;
	/**
	 * The keys are only channels the server confirmed with "join_done". Each value lists the event
	 * ids registered on that channel, so leaveCompleted can drop their listeners.
	 */
	protected Map<String, List<String>> mappingChannelsToEvents;

	/**
	 * Initialize the RMS client
	 * 
	 * @param serverUrl The RMS endpoint's address
	 * @param applicationId An ID that identifies the application
	 * @param providerId An ID that identifies the provider
	 * @param guid A one time identification of the player
	 * @return True when the method succeed, false otherwise
	 */
	public boolean init(String serverUrl, String applicationId, String providerId, String guid) {
		boolean successful = false;

		// reset() never clears initialized, so this runs once. Later calls return false and keep
		// the first URL, ids and guid.
		if(!initialized) {
			Log.d(Tag, "Initialization.");
			this.serverUrl = serverUrl;
			this.applicationId = applicationId;
			this.providerId = providerId;
			this.guid = guid;
			initialized = true;
			connected = false;
			// The socket's thread changes these too, so they take calls from two threads at once.
			listeners = new ConcurrentHashMap<String, IRmsEventListener>();
			mappingChannelsToEvents = new ConcurrentHashMap<String, List<String>>();
			successful = true;
		} else {
			Log.w(Tag, "Already initialized.");
		}

		return successful;
	}

	/**
	 * Asynchronous connect the RMS client to the server
	 * 
	 * @return True if the connection attempt was launched, false otherwise
	 */
	public boolean connect() {
		boolean successful = false;

		if(initialized) {
			// connected turns true only when onConnect fires. While an attempt is still pending,
			// this check passes again.
			if(!connected) {
				try {
					Log.d(Tag, "Try to establish a connection...");
					socket = new SocketIO(serverUrl);
					// The guid travels as the "uid" header of the handshake.
					socket.addHeader("uid", guid);
					socket.connect(createIOCallback());
					// True means only that the attempt started. The outcome arrives through
					// onConnect or onError.
					successful = true;
				}  catch (MalformedURLException mue) {
					Log.e(Tag, mue.getMessage());
				}
			} else {
				Log.w(Tag, "Connection already established.");
			}
		} else {
			Log.w(Tag, "Not initialized.");
		}

		return successful;
	}

	/**
	 * Close the connection to the server
	 * 
	 * @return True if the connection was closed, false otherwise
	 */
	public boolean disconnect() {
		boolean successful = false;

		if(connected) {
			Log.d(Tag, "Try to terminate the connection...");
			socket.disconnect();
			// State is cleared here without waiting for the callback. onDisconnect also calls
			// reset, which then runs on already empty maps.
			reset();
			successful = true;
		} else {
			Log.w(Tag, "Connection not established.");
		}

		return successful;
	}

	/**
	 * Try to join a channel asynchronously
	 * 
	 * @param channel The channel 
	 * @return True if the join attempt was launched, false otherwise
	 */
	public boolean join(String channel) {
		boolean successful = false;

		if(connected) {
			// A channel counts as joined only after "join_done" arrives. A second join sent before
			// that reply is not refused.
			if(!hasJoined(channel)) {
				Log.d(Tag, "Join channel " + channel);
				socket.emit("join", getChannel(channel));
				successful = true;
			} else {
				Log.w(Tag, "Already joined channel " + channel);
			}
		} else {
			Log.w(Tag, "Connection not established");
		}

		return successful;
	}

	/**
	 * Try to leave a channel asynchronously
	 * 
	 * @param channel The channel you want to leave
	 * @return True if the leave attempt was launched, false otherwise
	 */
	public boolean leave(String channel) {
		boolean successful = false;

		if(connected) {
			if(hasJoined(channel)) {
				Log.d(Tag, "Leave channel " + channel);
				socket.emit("leave", getChannel(channel));
				successful = true;
			} else {
				Log.w(Tag, "Can not leave not joined channel " + channel);
			}
		} else {
			Log.w(Tag, "Connection not established");
		}

		return successful;
	}

	/**
	 * Listen an event on channel
	 * 
	 * @param channel A channel to which the client has joined
	 * @param event The event name
	 * @param listener The listener that will listen the fired event
	 * @return True if the method succeed, false otherwise
	 */
	public boolean listen(String channel, String event, IRmsEventListener listener) {
		boolean successful = false;

		if(connected) {
			if(hasJoined(channel)) {
				if(!isListening(channel, event)) {
					Log.d(Tag, "Listen event " + event + " on channel " + channel);
					// hasJoined was checked above, so this list is non-null.
					List<String> eventIds = mappingChannelsToEvents.get(channel);
					String eventId = getEventId(channel, event);
					// The id is stored in both maps so leaveCompleted can remove the channel's
					// listeners together.
					listeners.put(eventId, listener);
					eventIds.add(eventId);
					successful = true;
				} else {
					Log.w(Tag, "Already listening the event");
				}
			} else {
				Log.w(Tag, "Channel not joined");
			}
		} else {
			Log.w(Tag, "Connection not established");
		}

		return successful;
	}

	/**
	 * Determines whether the RMS client is initialized
	 * 
	 * @return True when the client is initialized, false otherwise
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Determines whether the RMS client is connected
	 * 
	 * @return True when the client is connected, false otherwise
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Determines whether the channel is opened
	 * 
	 * @param channel The channel
	 * @return True when the client as already joined the channel, false otherwise
	 */
	public boolean hasJoined(String channel)
	{
		return mappingChannelsToEvents.containsKey(channel);
	}

	/**
	 * Determines whether the client is listening a particular event
	 * 
	 * @param channel The channel of the targeted event
	 * @param event The targeted event name
	 * @return True when the client is listening, false otherwise
	 */
	public boolean isListening(String channel, String event)
	{
		String eventId = getEventId(channel, event);
		return listeners.containsKey(eventId);
	}	

	/**
	 * Create on the current RmsClient the IOCallback callback. 
	 * This is where all the "internal" logic is handled
	 * 
	 * @return The IOCallback callback
	 */
	protected IOCallback createIOCallback() {
		return new IOCallback() {

			@Override
			public void onMessage(JSONObject json, IOAcknowledge ack) {
				try {
					Log.d(Tag, "Server said:" + json.toString(2));
				} catch (JSONException e) {
					Log.d(Tag, e.getMessage());
				}
			}

			@Override
			public void onMessage(String data, IOAcknowledge ack) {
				Log.d(Tag, "Server said: " + data);
			}

			@Override
			public void onError(SocketIOException socketIOException) {
				Log.e(Tag, socketIOException.getMessage());
			}

			@Override
			public void onDisconnect() {
				Log.d(Tag, "Connection terminated.");
				reset();
			}

			@Override
			public void onConnect() {
				Log.d(Tag, "Connection established.");
				connected = true;
			}

			@Override
			public void on(String eventId, IOAcknowledge ack, Object... args) {
				// "join_done" and "leave_done" are handled here and never reach a listener. Every
				// other name is looked up as a full event id.
				if("join_done".equals(eventId)) {
					Log.d(Tag, "Joined channel");
					joinCompleted(args);
					Log.d(Tag, "Joined done channel");
				} else if("leave_done".equals(eventId)) {
					Log.d(Tag, "Leaved channel");
					leaveCompleted(args);
				} else {
					// The server's event name must match getEventId exactly, e.g.
					// "app.prov.lobby.chat". Any other name is dropped with a warning.
					IRmsEventListener listener = listeners.get(eventId);
					if(listener != null) {
						Log.d(Tag, "Listener found for " + eventId);
						listener.handle(args);
					} else {
						Log.w(Tag, "No listener found for " + eventId);
					}
				}
			}
		};
	}

	/**
	 * Internal callback triggered on successfully completed join
	 * 
	 * @param args Informations about joined
	 */
	protected void joinCompleted(Object... args) {
		try {
			// Expects args[0] to be a JSONObject with a "room" string. A missing argument, a wrong
			// type or a missing key is only logged.
			JSONObject data = (JSONObject) args[0];
			String room = data.getString("room");
			// split takes a regex, so the dot is quoted. The channel is the last segment: room
			// "app.prov.lobby" gives "lobby".
			String[] segments = room.split(Pattern.quote("."));
			String channel = segments[segments.length - 1];
			// A channel already joined keeps its list, and with it the ids of its listeners.
			if(!hasJoined(channel)) {
				mappingChannelsToEvents.put(channel, new CopyOnWriteArrayList<String>());
			}
		} catch(Exception e) {
			Log.e(Tag, e.getMessage());
		}
	}

	/**
	 * Internal callback triggered on successfully completed leave
	 * 
	 * @param args Informations about leave
	 */
	protected void leaveCompleted(Object... args) {
		try {
			JSONObject data = (JSONObject) args[0];
			String room = data.getString("room");
			Log.d(Tag, room);
			String[] segments = room.split(Pattern.quote("."));
			String channel = segments[segments.length - 1];

			// If the channel was never recorded, get returns null and size() throws. The catch
			// logs it and nothing is removed.
			List<String> eventIds = mappingChannelsToEvents.get(channel);
			if(eventIds.size() > 0) {
				for(String evtId: eventIds) {
					listeners.remove(evtId);
				}
			}
			mappingChannelsToEvents.remove(channel);
		} catch(Exception e) {
			Log.e(Tag, e.getMessage());
		}
	}

	/**
	 * Internal method used to build a channel object 
	 * 
	 * @param channel The format channel string
	 * @return The channel object
	 */
	protected JSONObject getChannel(String channel) {
		// A failed put is only logged. The object is still returned, possibly without that key.
		JSONObject object = new JSONObject();
		try {
			object.put("app_id", applicationId);
			object.put("provider_id", providerId);
			object.put("channel", channel);
		} catch(JSONException e) {
			Log.w(Tag, e.getMessage());
		}
		return object;
	}

	/**
	 * Internal method used to get a unique event id 
	 * 
	 * @param channel The channel where the event is fired
	 * @param event The event name that follow fired
	 * @return The unique event identifier
	 */
	protected String getEventId(String channel, String event) {
		// Example: ("app", "prov", "lobby", "chat") gives "app.prov.lobby.chat". A null part
		// becomes "null".
		return new StringBuilder(String.valueOf(applicationId))
		.append(".")
		.append(providerId)
		.append(".")
		.append(channel)
		.append(".")
		.append(event)
		.toString();
	}

	/**
	 * Internal method used to reset all client data and internal variables 
	 */
	protected void reset() {
		// initialized stays true, so connect can be called again without init.
		connected = false;
		listeners.clear();
		mappingChannelsToEvents.clear();
	}
}
