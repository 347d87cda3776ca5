/*
 * Thin layer over the web app-profile service. get and getList pass their arguments straight
 * through, while update takes only the profile fields and fills in the ids from platform.getGuid()
 * and platform.getApplicationId(). Each call logs its name first, and results and errors go
 * straight to the caller's handler.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.List;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.services.interfaces.IAppProfilesService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

@EBean(scope=Scope.Singleton)
public class AppProfilesService implements IAppProfilesService {

    private static final String TAG = "AppProfilesService";

    @Bean
    jp.cyriria.sdk.web.services.AppProfilesService appProfilesService;

    @Bean(Platform.class)
    IPlatform platform;

    /**
     * Reads the profile of any given cyririaId for the given app. Arguments pass through unchanged.
     */
    @Override
    public void get(final String cyririaId, final String appId, final ModelHttpResponseHandler<AppProfile> responseHandler) {
        Log.i(TAG, "getAppProfile");
        appProfilesService.get(cyririaId, appId, responseHandler);
    }

    @Override
    public void getList(final String[] cyririaIds, final String appId, final ListHttpResponseHandler<AppProfile> responseHandler) {
        Log.i(TAG, "getAppProfile List");
        appProfilesService.getList(cyririaIds, appId, responseHandler);
    }

    /**
     * Unlike get, update cannot target another id: its first two arguments always come from
     * platform, read at call time, so they follow whatever the platform holds when update runs.
     */
    @Override
    public void update(String level, String nickname, String profileURL, String avatarURL, String birthday, List<Param> params, final ModelHttpResponseHandler<AppProfile> responseHandler){
        Log.i(TAG, "updateAppProfile");
        appProfilesService.update(platform.getGuid(), platform.getApplicationId(), level, nickname, profileURL, avatarURL, birthday, params, responseHandler);
    }

}
