/*
 * Passes app-profile requests from Unity to AppProfilesService_. Each public method wraps its work
 * in a ServiceCommand given to callInThread. Inside execute it takes UnityPlayer.currentActivity,
 * gets the AppProfilesService_ instance for it and starts the request. Results come back only
 * through didSuccess (tagged DidGet, DidGetList or DidUpdate) or through didFail, all under
 * HANDLER. update first builds Param objects from its JSON list and fails before any request if
 * that parsing throws.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.AppProfilesService_;
import jp.cyriria.sdk.utilities.Tools;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProfilesService  extends Service {

    /**
     * Handler name given to every didFail and didSuccess call in this class, so all profile
     * results are routed under one name.
     */
    private static final String HANDLER = "AppProfilesHandler";

    private static final String TAG = "Unity" + AppProfilesService.class.getSimpleName();

    /**
     * Fetches one profile by guid for appId. Being void, it hands back the AppProfile only through
     * the DidGet success callback or a failure.
     */
    public static void get(final String guid, final String appId) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                // The activity is read when the command runs, not when get is called, so the
                // instance comes from whichever activity is current then.
                Activity activity = UnityPlayer.currentActivity;
                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);
                service.get(guid, appId, new ModelHttpResponseHandler<AppProfile>()
                {
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onSuccess( AppProfile result )
                    {
                        didSuccess( HANDLER, "DidGet", result );
                    }
                });
            }
        });
    }

    /**
     * Same flow as get but for several uids at once. The array is passed on as given and the
     * ModelList result is reported as DidGetList.
     */
    public static void getList(final String[] uids, final String appId) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);
                service.getList(uids, appId, new ListHttpResponseHandler<AppProfile>()
                {
                    @Override
                    public void onFailure( SYError error )
                    {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onSuccess(ModelList<AppProfile> result )
                    {
                        didSuccess( HANDLER, "DidGetList", result );
                    }
                });
            }
        });
    }

    public static void update(
        final String level,
        final String nickname,
        final String url,
        final String avatarUrl,
        final String birthday,
        final String paramListJson
    ) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Log.i(TAG, "update->params:" + paramListJson);
                Activity activity = UnityPlayer.currentActivity;
                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);

                // params stays empty when the JSON array is empty, so "[]" still leads to an
                // update call with no params.
                List<Param> params = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(paramListJson);
                    if(jsonArray != null && jsonArray.length() > 0) {
                        for(int idx = 0; idx < jsonArray.length(); idx++) {
                            // getJSONObject throws JSONException for a non-object element, so
                            // "[1]" aborts the whole update in the catch below.
                            JSONObject obj = jsonArray.getJSONObject(idx);
                            Param param = new Param(obj);
                            // Each param's data is replaced with a fresh empty JSONObject before
                            // it is added.
                            param.setData(new JSONObject());
                            params.add(param);
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    // The error payload names the field paramList and carries the exception text.
                    // Returning here means service.update is never called with a partial list.
                    SYError error = ApplicationError.invalidParametersError(ApplicationError.generatePayload("paramList", Tools.storeExceptionToString(e)));
                    didFail(HANDLER, error);
                    return;
                }

                // Only reached after every element parsed. The profile fields go through unchanged
                // alongside the built params.
                service.update(level, nickname, url, avatarUrl, birthday, params, new ModelHttpResponseHandler<AppProfile>() {
                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                    @Override
                    public void onSuccess(AppProfile result) {
                        didSuccess(HANDLER, "DidUpdate", result);
                    }
                });

            }
        });
    }

}
