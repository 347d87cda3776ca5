package jp.cyriria.sdk.services.interfaces;

public interface ICommunityService {

	/**
	 * onClose is called when the opened community page is closed.
	 */
	public interface OpenHandler {
		public void onClose();
	}

	public void open(final OpenHandler handler);

	public void close();

}
