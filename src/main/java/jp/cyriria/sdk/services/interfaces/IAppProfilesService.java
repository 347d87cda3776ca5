/*
 * Declares app profile calls: get reads one user's profile in an application, and getList reads
 * several by cyririaIds.
 */
package jp.cyriria.sdk.services.interfaces;

import java.util.List;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IAppProfilesService {

	public void get(final String cyririaId, final String appId,
			final ModelHttpResponseHandler<AppProfile> responseHandler);

	/**
	 * Answers with a list of AppProfile through ListHttpResponseHandler, not a single model.
	 */
	public void getList(final String[] cyririaIds, final String appId,
			final ListHttpResponseHandler<AppProfile> responseHandler);

	/**
	 * Updates the current user's profile in the current application.
	 */
	public void update(String level, String nickname, String profileURL, String avatarURL,
			String birthday, List<Param> params,
			final ModelHttpResponseHandler<AppProfile> responseHandler);

}
