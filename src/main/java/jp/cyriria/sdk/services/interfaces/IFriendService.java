package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IFriendService {

	/**
	 * Lists the friends of the given guid; the other calls act on the current user.
	 */
	public void getList(String guid, int limit, int offset, String filter,
			final ListHttpResponseHandler<UserFriend> responseHandler);

	public void get(String friendId,
			final ModelHttpResponseHandler<UserFriend> responseHandler);

	public void add(String friendId,
			final ModelHttpResponseHandler<UserFriend> responseHandler);

	public void remove(final String friendId,
			final ModelHttpResponseHandler<Delete> responseHandler);

}
