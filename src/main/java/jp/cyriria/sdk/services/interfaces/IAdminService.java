package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IAdminService {

	/**
	 * Debug only: deletes the current user.
	 */
	public void deleteUser(final ModelHttpResponseHandler<Status> handler);

}
