/*
 * Holds one Socket.IO connection to a URL and runs all work on it through a single background
 * thread. The constructor starts the TaskRunner and queues the connect task first. Tasks run one
 * at a time in queue order, and connect blocks until a connection succeeds. Because of this, later
 * join, leave and listener tasks find socket already assigned. The package-private methods only
 * enqueue tasks.
 */
package jp.cyriria.socketio.rms;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Worker
{
	private final String url;
	private SocketIOClient socket;
	private final TaskRunner runner;

	public Worker(final String url)
	{
		this.url = url;
		// The runner waits one second between polls, so each queued task starts at least a second
		// after the one before it.
		this.runner = new TaskRunner(1);
		this.runner.start();
		this.runner.push(
			new Task()
			{
				@Override
				public void execute()
				{
					connect();
				}
			});
	}

	private void connect()
	{
		connect(1);
	}

	/**
	 * After each failure it sleeps retryDuration seconds and retries with the duration doubled,
	 * giving waits of 1, 2, 4 and 8 seconds and so on, with no limit on attempts.
	 */
	private void connect(final int retryDuration)
	{
		SocketIORequest request = new SocketIORequest(url);
		System.out.println("Connecting to " + url);
		try
		{
			// get() blocks the runner thread until the connection future completes. No other task
			// runs meanwhile, and a failed connection surfaces here as an exception.
			socket = SocketIOClient.connect(
				AsyncHttpClient.getDefaultInstance(),
				request, new ConnectCallback()
				{
					@Override
					public void onConnectCompleted(Exception ex, SocketIOClient client) {}
				}).get();
		}
		catch(Exception e)
		{
			System.out.printf("Reconnecting after %d sec\n", retryDuration * 2);
			long delay = retryDuration * 1000;
			try { Thread.sleep(delay); } catch(InterruptedException ie) {}
			connect(retryDuration * 2);
		}
	}

	void joinTo(final String channel)
	{
		emitChannelEvent(channel, "join");
	}

	void leaveFrom(final String channel)
	{
		emitChannelEvent(channel, "leave");
	}

	private void emitChannelEvent(final String channel, final String eventName)
	{
		this.runner.push(
			new Task()
			{
				@Override
				public void execute()
				{
					try
					{
						// The payload is a one-element array holding a channel field. Joining
						// "room" emits "join" with [{"channel":"room"}].
						socket.emit(eventName, new JSONArray().put(new JSONObject().put("channel", channel)));
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
	}

	void registerEvent(final String channel, final String eventName, final Callback callback)
	{
		this.runner.push(
			new Task()
			{
				@Override
				public void execute()
				{
					// Server events are namespaced as channel.eventName, for example
					// "room.message".
					socket.on(channel + "." + eventName,
						new EventCallback()
						{
							@Override
							public void onEvent(JSONArray args, Acknowledge ack)
							{
								try
								{
									// Only the first argument is used. It is reparsed from its
									// string form into a JSONObject, and a JSONException is
									// printed rather than passed to the callback.
									callback.onEvent(new JSONObject(args.get(0).toString()));
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
				}
			});
	}

	@Override
	public String toString() { return url; }

	private interface Task
	{
		void execute();
	}

	private class TaskRunner extends Thread
	{
		private final int intervalSeconds;
		private final Queue<Task> taskQueue;

		TaskRunner(int intervalSeconds)
		{
			this.intervalSeconds = intervalSeconds;
			this.taskQueue = new ConcurrentLinkedQueue<Task>();
		}

		void push(Task task)
		{
			// Offering to a ConcurrentLinkedQueue lets any thread push tasks while the runner
			// thread polls.
			taskQueue.offer(task);
		}

		private void executeHeadProcess()
		{
			Task task = taskQueue.poll();
			// At most one task runs per pass. An empty queue just moves on to the sleep.
			if(task != null) task.execute();
		}

		@Override
		public void run()
		{
			// The loop never ends. An interrupt is only printed, and the thread keeps polling.
			while(true)
			{
				executeHeadProcess();
				try
				{
					System.out.printf("TasksNum: %d\n", taskQueue.size());
					sleep(intervalSeconds * 1000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
