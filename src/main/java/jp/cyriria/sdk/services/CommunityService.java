/*
 * Opens the community site in a web view, logged in with the current session, and closes it again.
 * open stores the handler, marks useWebView, builds a login URL from the community base URL,
 * platform name, app id and session id, and passes it to WebViewService under id 8, which close
 * also uses.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.interfaces.ICommunityService;
import jp.cyriria.sdk.services.interfaces.IPlatform;

@EBean(scope = Scope.Singleton)
public class CommunityService implements ICommunityService {
    private static final String TAG = "CommunityService";

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    WebViewService webViewService;

    public OpenHandler openHandler;

    /**
     * Set by open; nothing in this class clears it.
     */
    public boolean useWebView = false;

    @Override
    public void open(final OpenHandler handler) {
        Log.i(TAG, "open");
        openHandler = handler;

        useWebView = true;
        // The session id travels in the exss parameter, so open relies on authorization having
        // stored a session first.
        String login_url = platform.getCommunityUrl() + "/login?pf=" + PlatformConfig.SDK_PLATFORM + "&app_id=" + platform.getApplicationId() + "&exss=" + platform.getSessionId();
        webViewService.open(8, login_url, new int[] {2, 5});
    }

    @Override
    public void close() {
        webViewService.close(8);
    }

}
