package jp.cyriria.socketio.rms;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Channels of the RMS server for one environment. The Worker (one socket on its own thread) is
 * made on the first call, and one Channel per name on that Worker. A call only queues the work, so
 * it fails only when there is no server address to connect to.
 */
public class Client
{
	private static final String TAG = "RmsChannels";
	private final ClientEnvironment environment;
	private final Map<String, Channel> channels = new HashMap<String, Channel>();
	private Worker worker;

	public Client(ClientEnvironment environment)
	{
		this.environment = environment;
	}

	public void joinTo(String channel) throws ConnectFailException
	{
		getChannel(channel).join();
	}

	public void leaveFrom(String channel) throws ConnectFailException
	{
		getChannel(channel).leave();
	}

	public void registerEvent(String channel, String eventName, Callback callback) throws ConnectFailException
	{
		getChannel(channel).registerEvent(eventName, callback);
	}

	private synchronized Channel getChannel(String name) throws ConnectFailException
	{
		if(worker == null)
		{
			String url = environment.getServerUrl();
			try
			{
				new URL(url);
			}
			catch(MalformedURLException e)
			{
				throw new ConnectFailException("no RMS server address (rmsUrl) in " + environment, e);
			}
			worker = new Worker(url);
		}
		Channel channel = channels.get(name);
		if(channel == null)
		{
			channel = new Channel(name, worker);
			channels.put(name, channel);
		}
		if(environment.isDebug()) Log.d(TAG, channel.toString());
		return channel;
	}

	/**
	 * The client cannot connect to the RMS server.
	 */
	public static class ConnectFailException extends Exception
	{
		public ConnectFailException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
}
