/*
 * Declares the agreement calls as four pairs, one per document: use policy, trade law, currency
 * and privacy policy. The show methods display a page and report its closing or a failure through
 * AgreementHandler.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Agreement;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IAgreementService {

	/**
	 * onClose is called when the shown agreement page is closed.
	 */
	public interface AgreementHandler {
		public void onClose();
		public void onFailure(SYError error);
	}

	public void showUsePolicy(final AgreementHandler agreementHandler);

	public void showTradeLaw(final AgreementHandler agreementHandler);

	public void showCurrency(final AgreementHandler agreementHandler);

	public void showPrivacyPolicy(final AgreementHandler agreementHandler);

	/**
	 * The get methods fetch the same documents without showing them, answering with an Agreement
	 * model.
	 */
	public void getUsePolicy(final ModelHttpResponseHandler<Agreement> responseHandler);

	public void getTradeLaw(final ModelHttpResponseHandler<Agreement> responseHandler);

	public void getCurrency(final ModelHttpResponseHandler<Agreement> responseHandler);

	public void getPrivacyPolicy(final ModelHttpResponseHandler<Agreement> responseHandler);

}
