/*
 * Thin wrapper that logs, then forwards single and list user-profile lookups by guid to the
 * web-side user service, which reports on the given handler.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.services.interfaces.IUserService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * User Service
 */
@EBean(scope = Scope.Singleton)
public class UserService implements IUserService{

	private final static String TAG = "UserService";

	@Bean
	jp.cyriria.sdk.web.services.UserService userService;

	/**
	 * Passes guid through as given; the User arrives later on responseHandler.
	 */
	@Override 
	public void get(String guid, ModelHttpResponseHandler<User> responseHandler) {
        Log.i(TAG, "getProfile");
		
		userService.get(guid, responseHandler);
	}
	
	/**
	 * Hands the whole guid array to one getList call.
	 */
	@Override public void getList(String[] guids, 	ListHttpResponseHandler<User> responseHandler) {
        Log.i(TAG, "getProfileList");		
		userService.getList(guids, responseHandler);

	}
}
