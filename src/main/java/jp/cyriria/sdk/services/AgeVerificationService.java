/*
 * Checks and records the user's age verification using the platform's guid. verify asks the web
 * service and maps the result to verified, not verified or failure. register first validates the
 * birth month against "yyyy-MM". It calls the web service only when the value is valid, and
 * otherwise reports an invalid-parameters error to the same handler.
 */
package jp.cyriria.sdk.services;

import android.annotation.SuppressLint;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.interfaces.IAgeVerificationService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class AgeVerificationService implements IAgeVerificationService {

	private static final String TAG = "AgeVerificationService";

	@Bean
	jp.cyriria.sdk.web.services.AgeVerificationService ageVerificationService;

	@Bean(Platform.class)
	IPlatform platform;

	@Override
	public void verify(final AgeVerificationHandler handler) {
		// The guid is read on every call, so verification always applies to whichever user the
		// platform holds at that moment.
		ageVerificationService.get(platform.getGuid(),
				new ModelHttpResponseHandler<AgeVerification>() {

					@Override
					public void onSuccess(AgeVerification model) {
						Log.i(TAG, "verify is successful");
						handler.onVerified(model);
					}

					@Override
					public void onFailure(SYError error) {
						// Only a non-null error with code NOT_FOUND means "not verified"; a null
						// error is passed to onFailure as null.
						if (error == null || error.getCode() != ApplicationError.NOT_FOUND) {
							handler.onFailure(error);
						} else {
							handler.onNotVerified();
						}
					}
				});
	}

	@Override
	public void register(String birthmonth,
			ModelHttpResponseHandler<AgeVerification> responseHandler) {

		// An invalid value fails locally without any network call, and the handler receives an
		// error naming the birthmonth field.
		if (checkBirthmonthFormat(birthmonth)) {
			ageVerificationService.create(platform.getGuid(), birthmonth,
					responseHandler);
		} else {
			JSONObject payload = ApplicationError
					.generatePayload("birthmonth",
							"birthmonth format is invalid! it should be \"yyyy-MM\"");
			responseHandler.onFailure(ApplicationError
					.invalidParametersError(payload));
		}
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkBirthmonthFormat(String birthmonth) {
		// Stays false if parsing throws, so any exception counts as an invalid format.
		boolean result = false;
		String format = "yyyy-MM";

		try {
			// Strict, and the whole value must be read, so "2000-13" or "2000-01x" fail. A null or
			// unparsable value gives false.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			dateFormat.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			// For example, "2000-01" parses to the end and passes, while "2000-1" fails because
			// non-lenient parsing with "MM" does not accept it and the index does not reach the
			// end.
			result = dateFormat.parse(birthmonth, position) != null && position.getIndex() == birthmonth.length();
		} catch(Exception e) {}

		return result;
	}
}
