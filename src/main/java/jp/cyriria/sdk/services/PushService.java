/*
 * Registers the device for push messages and reports the resulting token to the server. register
 * stores the caller's handler and passes it to either the ADM or the GCM service. asyncRegister
 * then sends a registration id through pushTokensService on its own thread and delivers the
 * server's reply to whichever handler register stored last. If register was never called, the
 * reply is only logged.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IPushService;
import jp.cyriria.sdk.services.push.ADMService;
import jp.cyriria.sdk.services.push.GCMService;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.PushTokensService;

@EBean(scope = Scope.Singleton)
public class PushService implements IPushService
{
    /**
     * Read when the server replies, not when asyncRegister is called, so a later register call
     * redirects results still in flight.
     */
    public IPushService.RegisterHandler registerHandler;
    @RootContext
    protected Context context;
    @Bean(HttpClient.class)
    HttpClient client;
    @Bean(GCMService.class)
    IPushService gcm;
    @Bean(ADMService.class)
    IPushService adm;
    @Bean(Platform.class)
    Platform platform;
    @Bean
    PushTokensService pushTokensService;
    private static final String TAG = "PushService";
    
    public void register(RegisterHandler handler) {
        this.registerHandler = handler;
        // ADM is used only when the store is exactly "amazon" and the ADM class can be loaded;
        // every other case, including an amazon build without that class, goes to GCM.
        if (platform.getStore().equals("amazon") && isADMAvailable())
            adm.register(handler);
        else
            gcm.register(handler);
    }
    
    /**
     * Detects the ADM library by loading its class by name; a ClassNotFoundException makes it
     * return false and logs a verbose message.
     */
    public static boolean isADMAvailable(){
        boolean ret = true;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
        } catch (ClassNotFoundException e) {
            ret = false;
            Log.v(TAG, "This is a normal Android Device NOT Kindle.");
        }
        
        return ret;
    }
    
    /**
     * Each call starts a new thread that sends the platform's guid and credential with
     * registrationId. Looper.prepare gives that thread a message queue, and both callbacks call
     * quitSafely on it, which ends Looper.loop so the thread can finish.
     */
    public void asyncRegister(final String registrationId) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                pushTokensService.create(platform.getGuid(), platform.getCredential(), registrationId,
                        new ModelHttpResponseHandler<PushToken>() {
                            @Override
                            public void onSuccess(PushToken model) {
                                Log.i(TAG, "init is successful");
                                if (registerHandler != null) {
                                    registerHandler.onRegister(model);
                                }
                                Looper.myLooper().quitSafely();
                            }
                            
                            @Override
                            public void onFailure(SYError error) {
                                Log.i(TAG, "init is failure");
                                if (registerHandler != null) {
                                    registerHandler.onFailure(error);
                                }
                                Looper.myLooper().quitSafely();
                            }
                        });
                // Runs the queue until the answer's callback quits the looper.
                Looper.loop();
            }
        });
        thread.start();
    }

}
