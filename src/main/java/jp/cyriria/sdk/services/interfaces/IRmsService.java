package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.socketio.rms.Callback;

/**
 * Real-time channels. Each call returns false when the client cannot connect.
 */
public interface IRmsService {

	public boolean joinTo(final String organization);

	public boolean leaveFrom(final String organization);

	public boolean registerEvent(final String organization, final String event,
			final Callback function);

}
