/*
 * Subclasses the SDK push-message service for this app and returns no big-picture image for any
 * incoming message.
 */
package jp.cyriria.kawa;

import android.graphics.Bitmap;

import jp.cyriria.sdk.services.CyririaGCMIntentService;

import org.json.JSONObject;

/**
 * GCMに向け、PUSHの着信を待つ
 *
 */
public class GCMIntentService extends CyririaGCMIntentService {

    @Override
    protected Bitmap getBigpictureImage(JSONObject msg){
        // プロジェクト毎の通知用Bitmapを返す
        return null;
    }
}
