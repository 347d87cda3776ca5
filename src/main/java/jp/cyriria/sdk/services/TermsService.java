/*
 * Reads and records the user's agreement to this app's terms through the web-side terms service,
 * and shows the usage policy page in a web view. Status and agreement calls send guid, application
 * id and the platform string android. showTerms builds its URL from platform's base URL and
 * application id.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.ITermsService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Terms Service
 */
@EBean(scope = Scope.Singleton)
public class TermsService implements ITermsService{

	private final static String TAG = "TermsService";

	@Bean
	jp.cyriria.sdk.web.services.TermsService termService;
	
	@Bean(Platform.class)
	IPlatform platform;
	
	@Bean
	WebViewService webViewService;
	
	/**
	 * Public flag set true by showTerms; nothing in this class sets it back to false.
	 */
	public boolean useWebView = false;

	private static final String PLATFORM = "android";
	
	@Override 
	public void getStatus(ModelHttpResponseHandler<Terms> responseHandler) {
        Log.i(TAG, "getStatus");
		
		String guid = platform.getGuid();
		String appId = platform.getApplicationId();
		termService.get(guid, appId, PLATFORM, responseHandler);
	}
	

	@Override 
	public void agree(ModelHttpResponseHandler<Terms> responseHandler) {
		Log.i(TAG, "agree");
		
		String guid = platform.getGuid();
		String appId = platform.getApplicationId();
		termService.update(guid, appId, PLATFORM, responseHandler);
	}

	@Override 
	public void showTerms() {		
		Log.i(TAG, "showTerms");
		useWebView = true;
		// For example base URL B and app id 12 give B/agreement/usepolicy?app_id=12.
		String url = this.platform.getBaseUrl() + "/agreement/usepolicy" + "?app_id=" + this.platform.getApplicationId();
		this.webViewService.open(6, url,
				new int[]{2, 5});
	}
	
}
