/*
 * Handle for one named channel on a Worker. Each call queues the matching join, leave or listener
 * registration on that worker's connection.
 */
package jp.cyriria.socketio.rms;

public class Channel
{
	private final String channel;
	private final Worker worker;

	Channel(String channel, Worker worker)
	{
		this.channel = channel;
		this.worker = worker;
	}

	public void join()
	{
		worker.joinTo(channel);
	}

	public void leave()
	{
		worker.leaveFrom(channel);
	}

	public void registerEvent(String eventName, Callback callback)
	{
		worker.registerEvent(channel, eventName, callback);
	}

	@Override
	public String toString() { return channel + " in " + worker.toString(); }
}
