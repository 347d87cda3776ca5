package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;

public interface IPushService {

	/**
	 * onRegister delivers the PushToken stored on the server.
	 */
	public interface RegisterHandler {
		public void onRegister(PushToken pushToken);
		public void onFailure(SYError error);
	}

	public void register(RegisterHandler handler);

}
