/*
 * Singleton friend-list service that delegates each call to UserFriendService and returns nothing,
 * delivering results through the given response handler. get, add and remove act on the current
 * user by taking the guid from the platform, while getList takes the guid from its caller, so it
 * can list the friends of any guid passed in.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.services.interfaces.IFriendService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.UserFriendService;

@EBean(scope = Scope.Singleton)
public class FriendService implements IFriendService {

	// implements IFriendService

	private static final String TAG = FriendService.class.getSimpleName();

	/**
	 * Supplies the current user's guid for get, add and remove.
	 */
	@Bean(Platform.class)
	IPlatform platform;

	@Bean
	UserFriendService userfriendService;

	public FriendService() {
	}

	@Override
	public void getList(String guid, int limit, int offset,
			String filter,
			final ListHttpResponseHandler<UserFriend> responseHandler) {
		Log.i(TAG, "getFriends");
		// Unlike the other methods, the guid here is passed through from the caller unchanged
		// rather than read from the platform.
		this.userfriendService.getList(guid, limit, offset,
				filter, responseHandler);
	}

	@Override
	public void get(String friendId,
			final ModelHttpResponseHandler<UserFriend> responseHandler) {
		Log.i(TAG, "getFriend");
		this.userfriendService.get(this.platform.getGuid(), friendId,
				responseHandler);
	}

	@Override
	public void add(String friendId,
			final ModelHttpResponseHandler<UserFriend> responseHandler) {
		Log.i(TAG, "addFriend");
		this.userfriendService.create(this.platform.getGuid(),
				friendId, responseHandler);
	}

	@Override
	public void remove(final String friendId,
			final ModelHttpResponseHandler<Delete> responseHandler) {
		Log.i(TAG, "deleteFriend");
		// Removal answers with a Delete model rather than a UserFriend.
		this.userfriendService.delete(this.platform.getGuid(),
				friendId, responseHandler);
	}
}
