/*
 * Lets page JavaScript control background music, voice and sound effects, and read or write their
 * settings. Each call is logged and forwarded to the injected SoundService. getConfig returns its
 * results through a named JavaScript callback.
 */
package jp.cyriria.sdk.js;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.SoundService;

import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class SoundJs extends ServiceJs {
    @Bean
    SoundService service;

    public SoundJs(Context context) {
        super(context);
    }

    @JavascriptInterface
    public void playBgm(String name){
        Log.d("SoundJs", "playBgm: " + name);
        service.playBgm(name);
    }

    @JavascriptInterface
    public void stopBgm() {
        Log.d("SoundJs", "stopBgm");
        service.stopBgm();
    }

    @JavascriptInterface
    public void playVc(String name){
        Log.d("SoundJs", "playVc: " + name);
        service.playVc(name);
    }

    @JavascriptInterface
    public void stopVc() {
        Log.d("SoundJs", "stopVc");
        service.stopVc();
    }

    @JavascriptInterface
    public void playSe(String name){
        Log.d("SoundJs", "playSe: " + name);
        service.playSe(name);
    }

    @JavascriptInterface
    public void getConfig(String successCallbackName){
        Log.d("SoundJs", "getConfig: " + successCallbackName);
        // If a put throws, the object built so far still goes to the callback, without the
        // remaining keys.
        JSONObject obj = new JSONObject();
        try {
            obj.put("bgmEnabled", service.getBgmEnabled());
            obj.put("vcEnabled", service.getVcEnabled());
            obj.put("seEnabled", service.getSeEnabled());
            obj.put("bgmVolume", service.getBgmVolume());
            obj.put("vcVolume", service.getVcVolume());
            obj.put("seVolume", service.getSeVolume());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when the name is invalid, in which case ServiceJs.callback logs it and drops
        // it.
        callback(successCallbackName, obj);
    }

    @JavascriptInterface
    public void setConfig(String configStr){
        Log.d("SoundJs", "setConfig: " + configStr);
        try {
            JSONObject config = new JSONObject(configStr);
            // The setters run in order and stop at the first missing or mistyped key. If
            // "seEnabled" is missing, the bgm and vc flags are applied and the rest keep their old
            // values.
            service.setBgmEnabled(config.getBoolean("bgmEnabled"));
            service.setVcEnabled(config.getBoolean("vcEnabled"));
            service.setSeEnabled(config.getBoolean("seEnabled"));
            service.setBgmVolume((float)config.getDouble("bgmVolume"));
            service.setVcVolume((float) config.getDouble("vcVolume"));
            service.setSeVolume((float)config.getDouble("seVolume"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the current settings are saved and then reloaded
        // whatever happened above.
        service.saveConfig();
        service.loadConfig();
    }


}
