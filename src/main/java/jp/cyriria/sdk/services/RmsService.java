/*
 * Wraps a Client that joins, leaves and listens to named organizations, turning connection
 * failures into a false return. init builds the client once from the platform's application id,
 * provider id and a debug flag. platform must already be set when init runs, and all three
 * operations use the client it created.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IRmsService;
import jp.cyriria.socketio.rms.Callback;
import jp.cyriria.socketio.rms.Client;
import jp.cyriria.socketio.rms.ClientEnvironment;

@EBean(scope = Scope.Singleton)
public class RmsService implements IRmsService {
    private static final String TAG = "RmsService";
    @Bean(Platform.class)
    IPlatform platform;
    protected Client client;

    @AfterInject
    protected void init(){
        Log.i(TAG, "init");
        // Debug is on for every bridge mode except Platform.MODE_PRODUCTION.
        boolean isDebug = !platform.getBridgeMode().equals(Platform.MODE_PRODUCTION);
        client = new Client(new ClientEnvironment(
                platform.getApplicationId(),
                platform.getProviderId(),
                isDebug
                ));
    }
    /**
     * Returns true when the client call returns normally, and false after printing the stack trace
     * of a ConnectFailException; other exceptions propagate. leaveFrom and registerEvent follow
     * the same pattern.
     */
    public boolean joinTo(final String organization) {
        Log.i(TAG, "joinTo");
        boolean ret;
        try {
            this.client.joinTo(organization);
            ret = true;
        } catch (Client.ConnectFailException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    public boolean leaveFrom(final String organization) {
        Log.i(TAG, "leaveFrom");
        boolean ret;
        try {
            this.client.leaveFrom(organization);
            ret = true;
        } catch (Client.ConnectFailException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    public boolean registerEvent(final String organization, final String event, final Callback function) {
        Log.i(TAG, "registerEvent");
        boolean ret;
        try {
            this.client.registerEvent(organization, event, function);
            ret = true;
        } catch (Client.ConnectFailException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
