package jp.cyriria.sdk.services.push;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.PushService_;
import jp.cyriria.sdk.services.interfaces.IPushService;

/**
 * Registers with ADM. A new registration id reaches CyririaADMMessageHandler, which sends it to the
 * server; an id ADM gave before is sent at once. CyririaADMMessageHandler reports registration
 * errors through GCMService's registerHandler, so the handler is kept there.
 */
@EBean(scope = Scope.Singleton)
public class ADMService implements IPushService
{
    @RootContext
    protected Context context;

    public void register(RegisterHandler handler) {
        GCMService_.getInstance_(context).registerHandler = handler;
        ADM adm = new ADM(context);
        if (adm.getRegistrationId() == null) {
            adm.startRegister();
        } else {
            PushService_.getInstance_(context).asyncRegister(adm.getRegistrationId());
        }
    }

}
