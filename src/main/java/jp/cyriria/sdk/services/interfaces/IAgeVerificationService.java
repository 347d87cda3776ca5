package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IAgeVerificationService {

	/**
	 * onNotVerified means the user has not registered a birth month yet; it is not a failure.
	 */
	public interface AgeVerificationHandler {
		public void onVerified(AgeVerification ageVerification);
		public void onNotVerified();
		public void onFailure(SYError error);
	}

	public void verify(final AgeVerificationHandler handler);

	/**
	 * birthmonth has the form "yyyy-MM".
	 */
	public void register(String birthmonth,
			ModelHttpResponseHandler<AgeVerification> responseHandler);

}
