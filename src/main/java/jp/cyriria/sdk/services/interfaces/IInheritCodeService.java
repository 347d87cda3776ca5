/*
 * Neither method returns a value; each answers through its ModelHttpResponseHandler with the
 * resulting InheritCode or a failure.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IInheritCodeService {

	public void createWithPassword(final String password,
			ModelHttpResponseHandler<InheritCode> responseHandler);

	public void updatePassword(final String inheritCode, final String password,
			ModelHttpResponseHandler<InheritCode> responseHandler);

}
