/*
 * Contract for terms of service: getStatus and agree both report a Terms model through
 * ModelHttpResponseHandler, and showTerms is deprecated.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface ITermsService {
	
	@Deprecated
	public void showTerms();
	
	public void getStatus(
			final ModelHttpResponseHandler<Terms> responseHandler);
	
	public void agree(final ModelHttpResponseHandler<Terms> responseHandler);
	
}
