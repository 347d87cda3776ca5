/*
 * Wires AppProfilesService's two dependencies and holds one shared instance. getInstance_ creates
 * it from the application context on the first call and returns the same object afterwards. init_
 * fetches the web profile service and the platform from their own getInstance_ methods, and
 * afterSetContentView_ forwards to both only when the stored context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AppProfilesService_ extends AppProfilesService {
    private Context context_;

    private AppProfilesService_(Context context) {
        this.context_ = context;
        this.init_();
    }

    public void afterSetContentView_() {
        if (this.context_ instanceof Activity) {
            ((jp.cyriria.sdk.web.services.AppProfilesService_) this.appProfilesService).afterSetContentView_();
            ((Platform_) this.platform).afterSetContentView_();
        }
    }

    /**
     * Returns null whenever the stored context is not an Activity.
     */
    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = (Activity)this.context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if (this.context_ instanceof Activity) {
            Activity activity = (Activity)this.context_;
        }

        this.appProfilesService = jp.cyriria.sdk.web.services.AppProfilesService_.getInstance_(this.context_);
        this.platform = Platform_.getInstance_(this.context_);
    }

    public static AppProfilesService_ getInstance_(Context context) {
        if(instance_ == null) {
            instance_ = new AppProfilesService_(context.getApplicationContext());
        }

        return instance_;
    }

    public void rebind(Context context) {

    }

    private static AppProfilesService_ instance_;
}
