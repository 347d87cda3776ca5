package jp.cyriria.sdk.services.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.PushService_;
import jp.cyriria.sdk.services.interfaces.IPushService;

/**
 * Registers with GCM. A new registration id reaches the app's GCMIntentService, which sends it to
 * the server; an id GCM gave before is sent at once. Registration errors go to registerHandler.
 */
@EBean(scope = Scope.Singleton)
public class GCMService implements IPushService
{
    public IPushService.RegisterHandler registerHandler;
    @RootContext
    protected Context context;
    @Bean(Platform.class)
    Platform platform;

    public void register(RegisterHandler handler) {
        this.registerHandler = handler;
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals("")) {
            GCMRegistrar.register(context, platform.getGcmSenderId());
        } else {
            PushService_.getInstance_(context).asyncRegister(regId);
        }
    }

}
