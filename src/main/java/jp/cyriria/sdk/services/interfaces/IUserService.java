/*
 * Looks up users by guid. get answers with one User, and getList answers with a list for an array
 * of guids, each through its handler.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IUserService {

	public void get(String guid, ModelHttpResponseHandler<User> responseHandler);

	public void getList(String[] guids, ListHttpResponseHandler<User> responseHandler);

}
