/*
 * Shows and fetches four kinds of agreement text (use policy, trade law, currency, privacy
 * policy), with SharedPreferences as a per-type cache in front of the web agreement service. The
 * show methods and the get methods both look in the cache first through getFromCache. On a miss
 * they fetch, store the result with saveIntoCache, then either render it into an HTML template for
 * webViewService or hand it to the caller's handler. The static checkCache compares stored
 * revisions with those in a Session and clears the text of any type whose revision went up, which
 * forces the next request for that type to refetch.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.IOException;
import java.io.InputStream;

import jp.cyriria.sdk.models.Agreement;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.interfaces.IAgreementService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Agreement texts are cached per type in the "CYRIRIA_BRIDGE_PREFERENCE"
 * preferences as a revision, a title and a body.
 */
@EBean(scope=Scope.Singleton)
public class AgreementService implements IAgreementService {

    private static final String TAG = "AgreementService";

    /**
     * Type keys sent to the web agreement service and used to pick preference keys; the cache
     * methods treat any string other than the first three as the privacy policy.
     */
    private static final String TYPE_USEPOLICY = "usepolicy";
    private static final String TYPE_TRADELAW = "tradelaw";
    private static final String TYPE_CURRENCY = "currency";
    private static final String TYPE_PRIVACYPOLICY = "privacypolicy";

    /**
     * Each type owns three keys, its revision, title and body; the revision can outlive the text,
     * since checkCache removes only title and body.
     */
    private static final String PREFERENCES_AGREEMENT_USEPOLICYREV = "usepolicy_rev";
    private static final String PREFERENCES_AGREEMENT_USEPOLICYTITLE = "usepolicy_title";
    private static final String PREFERENCES_AGREEMENT_USEPOLICYBODY = "usepolicy_body";
    private static final String PREFERENCES_AGREEMENT_TRADELAWREV = "tradelaw_rev";
    private static final String PREFERENCES_AGREEMENT_TRADELAWTITLE = "tradelaw_title";
    private static final String PREFERENCES_AGREEMENT_TRADELAWBODY = "tradelaw_body";
    private static final String PREFERENCES_AGREEMENT_CURRENCYREV = "currency_rev";
    private static final String PREFERENCES_AGREEMENT_CURRENCYTITLE = "currency_title";
    private static final String PREFERENCES_AGREEMENT_CURRENCYBODY = "currency_body";
    private static final String PREFERENCES_AGREEMENT_PRIVACYPOLICYREV = "privacypolicy_rev";
    private static final String PREFERENCES_AGREEMENT_PRIVACYPOLICYTITLE = "privacypolicy_title";
    private static final String PREFERENCES_AGREEMENT_PRIVACYPOLICYBODY = "privacypolicy_body";

    @Bean
    WebViewService webViewService;

    @RootContext
    protected Context context;

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    jp.cyriria.sdk.web.services.AgreementService agreementService;

    /**
     * Both are set by showWebView on every render and kept in public fields instead of being
     * passed to webViewService.
     */
    public AgreementHandler agreementHandler;
    public boolean useWebView = false;

    /**
     * Checks all four types independently, and a missing stored revision reads as 0. Example:
     * stored usepolicy_rev 3 and session.usepolicyRev 4 stores 4 and removes the cached title and
     * body, while a session revision of 3 or lower leaves the entry alone. All changes go out in
     * one commit at the end.
     */
    public static void checkCache(Context context, Session session){

        SharedPreferences settings = context.getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int rev = settings.getInt(PREFERENCES_AGREEMENT_USEPOLICYREV, 0);
        if (rev < session.usepolicyRev) {
            editor.putInt(PREFERENCES_AGREEMENT_USEPOLICYREV, session.usepolicyRev);
            editor.remove(PREFERENCES_AGREEMENT_USEPOLICYTITLE);
            editor.remove(PREFERENCES_AGREEMENT_USEPOLICYBODY);
        }
        rev = settings.getInt(PREFERENCES_AGREEMENT_TRADELAWREV, 0);
        if (rev < session.tradelawRev) {
            editor.putInt(PREFERENCES_AGREEMENT_TRADELAWREV, session.tradelawRev);
            editor.remove(PREFERENCES_AGREEMENT_TRADELAWTITLE);
            editor.remove(PREFERENCES_AGREEMENT_TRADELAWBODY);
        }
        rev = settings.getInt(PREFERENCES_AGREEMENT_CURRENCYREV, 0);
        if (rev < session.currencyRev) {
            editor.putInt(PREFERENCES_AGREEMENT_CURRENCYREV, session.currencyRev);
            editor.remove(PREFERENCES_AGREEMENT_CURRENCYTITLE);
            editor.remove(PREFERENCES_AGREEMENT_CURRENCYBODY);
        }
        rev = settings.getInt(PREFERENCES_AGREEMENT_PRIVACYPOLICYREV, 0);
        if (rev < session.privacypolicyRev) {
            editor.putInt(PREFERENCES_AGREEMENT_PRIVACYPOLICYREV, session.privacypolicyRev);
            editor.remove(PREFERENCES_AGREEMENT_PRIVACYPOLICYTITLE);
            editor.remove(PREFERENCES_AGREEMENT_PRIVACYPOLICYBODY);
        }
        editor.commit();
    }

    /**
     * Each show method only logs and forwards its type key to show.
     */
    @Override
    public void showUsePolicy(final AgreementHandler agreementHandler) {
        Log.i(TAG, "showUsePolicy");
        show(TYPE_USEPOLICY, agreementHandler);
    }

    @Override
    public void showTradeLaw(final AgreementHandler agreementHandler) {
        Log.i(TAG, "showTradeLaw");
        show(TYPE_TRADELAW, agreementHandler);
    }

    @Override
    public void showCurrency(final AgreementHandler agreementHandler) {
        Log.i(TAG, "showCurrency");
        show(TYPE_CURRENCY, agreementHandler);
    }

    @Override
    public void showPrivacyPolicy(final AgreementHandler agreementHandler) {
        Log.i(TAG, "showPrivacyPolicy");
        show(TYPE_PRIVACYPOLICY, agreementHandler);
    }

    /**
     * On a cache hit the page opens at once, before this method returns; on a miss the fetched
     * agreement is cached before rendering, so a second call for the same type uses the cache.
     * Only a failure reaches the handler directly; on success the handler is passed on to
     * showWebView.
     */
    private void show(final String type, final AgreementHandler handler) {
        Agreement model = getFromCache(type);
        if (model == null){
            agreementService.get(type, new ModelHttpResponseHandler<Agreement>() {
                @Override
                public void onSuccess(Agreement agreement) {
                    saveIntoCache(type, agreement);
                    showWebView(agreement, handler);
                }

                @Override
                public void onFailure(SYError error) {
                    handler.onFailure(error);
                }
            });
        } else {
            showWebView(model, handler);
        }
    }

    private void showWebView(Agreement agreement, AgreementHandler agreementHandler){

        this.agreementHandler = agreementHandler;
        useWebView = true;

        // Fills the raw template in order: CSS first, then title, then body, using String.replace
        // so every occurrence of each placeholder is substituted. Because each step runs on the
        // output of the one before, a %TITLE% inside the CSS or a %BODY% inside the title would
        // also be replaced.
        String template = LoadData("agreement_template");
        String css = LoadData("template");
        String data = template.replace("%CSS%", css);
        data = data.replace("%TITLE%", agreement.title);
        // Newlines become HTML line breaks so the body keeps its line layout, e.g. "A\nB" becomes
        // "A<br>B".
        String body = agreement.body.replace("\n", "<br>");
        data = data.replace("%BODY%", body);
        webViewService.openWithData(9, data);
    }

    /**
     * Unlike the show methods, these return the agreement model itself to the caller's handler.
     */
    @Override
    public void getUsePolicy(final ModelHttpResponseHandler<Agreement> responseHandler) {
        Log.i(TAG, "getUsePolicy");
        getTitleAndBody(TYPE_USEPOLICY, responseHandler);
    }

    @Override
    public void getTradeLaw(final ModelHttpResponseHandler<Agreement> responseHandler) {
        Log.i(TAG, "getTradeLaw");
        getTitleAndBody(TYPE_TRADELAW, responseHandler);
    }

    @Override
    public void getCurrency(final ModelHttpResponseHandler<Agreement> responseHandler) {
        Log.i(TAG, "getCurrency");
        getTitleAndBody(TYPE_CURRENCY, responseHandler);
    }

    @Override
    public void getPrivacyPolicy(final ModelHttpResponseHandler<Agreement> responseHandler) {
        Log.i(TAG, "getPrivacyPolicy");
        getTitleAndBody(TYPE_PRIVACYPOLICY, responseHandler);
    }

    // =====================================================================================
    // private methods
    // =====================================================================================
    private Agreement getFromCache(final String type){

        // Returns null unless both title and body are stored for the type, which covers a first
        // request as well as a type whose text checkCache has just cleared; the revision falls
        // back to 0 when absent.
        SharedPreferences settings = context.getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", Context.MODE_PRIVATE);

        String title = null;
        String body = null;
        int rev = 0;

        if(type.equals(TYPE_USEPOLICY)){
            title = settings.getString(PREFERENCES_AGREEMENT_USEPOLICYTITLE, null);
            body = settings.getString(PREFERENCES_AGREEMENT_USEPOLICYBODY, null);
            rev = settings.getInt(PREFERENCES_AGREEMENT_USEPOLICYREV, 0);
        } else if(type.equals(TYPE_TRADELAW)){
            title = settings.getString(PREFERENCES_AGREEMENT_TRADELAWTITLE, null);
            body = settings.getString(PREFERENCES_AGREEMENT_TRADELAWBODY, null);
            rev = settings.getInt(PREFERENCES_AGREEMENT_TRADELAWREV, 0);
        } else if(type.equals(TYPE_CURRENCY)){
            title = settings.getString(PREFERENCES_AGREEMENT_CURRENCYTITLE, null);
            body = settings.getString(PREFERENCES_AGREEMENT_CURRENCYBODY, null);
            rev = settings.getInt(PREFERENCES_AGREEMENT_CURRENCYREV, 0);
        } else {
            title = settings.getString(PREFERENCES_AGREEMENT_PRIVACYPOLICYTITLE, null);
            body = settings.getString(PREFERENCES_AGREEMENT_PRIVACYPOLICYBODY, null);
            rev = settings.getInt(PREFERENCES_AGREEMENT_PRIVACYPOLICYREV, 0);
        }

        Agreement model = null;

        // The cached fields are packed into a JSONObject with type, rev, title and body keys and
        // passed to the Agreement constructor; a JSONException is only printed and leaves null, so
        // the caller fetches again.
        if (title != null && body != null){
            JSONObject data = new JSONObject();
            try {
                data.put("type", type);
                data.put("rev", rev);
                data.put("title", title);
                data.put("body", body);
                model = new Agreement(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Same cache-then-fetch flow as show, but the agreement goes to the caller's handler instead
     * of a web view. A cache hit calls onSuccess before this method returns; a miss calls it later
     * from the web callback, after the cache has been written.
     */
    private void getTitleAndBody(final String type, final ModelHttpResponseHandler<Agreement> responseHandler){

        Agreement model = getFromCache(type);
        if (model == null){
            agreementService.get(type, new ModelHttpResponseHandler<Agreement>() {
                @Override
                public void onSuccess(Agreement agreement) {
                    saveIntoCache(type, agreement);
                    responseHandler.onSuccess(agreement);
                }

                @Override
                public void onFailure(SYError error) {
                    responseHandler.onFailure(error);
                }
            });
        } else {
            responseHandler.onSuccess(model);
        }
    }

    /**
     * Writes title, body and revision together, so the stored revision becomes the fetched
     * agreement's rev and replaces any value checkCache wrote; commit writes synchronously before
     * the caller's handler or the web view runs.
     */
    private void saveIntoCache(String type, Agreement agreement){

        SharedPreferences settings = context.getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if(type.equals(TYPE_USEPOLICY)){
            editor.putString(PREFERENCES_AGREEMENT_USEPOLICYTITLE, agreement.title);
            editor.putString(PREFERENCES_AGREEMENT_USEPOLICYBODY, agreement.body);
            editor.putInt(PREFERENCES_AGREEMENT_USEPOLICYREV, agreement.rev);
        } else if(type.equals(TYPE_TRADELAW)){
            editor.putString(PREFERENCES_AGREEMENT_TRADELAWTITLE, agreement.title);
            editor.putString(PREFERENCES_AGREEMENT_TRADELAWBODY, agreement.body);
            editor.putInt(PREFERENCES_AGREEMENT_TRADELAWREV, agreement.rev);
        } else if(type.equals(TYPE_CURRENCY)){
            editor.putString(PREFERENCES_AGREEMENT_CURRENCYTITLE, agreement.title);
            editor.putString(PREFERENCES_AGREEMENT_CURRENCYBODY, agreement.body);
            editor.putInt(PREFERENCES_AGREEMENT_CURRENCYREV, agreement.rev);
        } else {
            editor.putString(PREFERENCES_AGREEMENT_PRIVACYPOLICYTITLE, agreement.title);
            editor.putString(PREFERENCES_AGREEMENT_PRIVACYPOLICYBODY, agreement.body);
            editor.putInt(PREFERENCES_AGREEMENT_PRIVACYPOLICYREV, agreement.rev);
        }

        editor.commit();
    }

    /**
     * Looks up a raw resource by name in the app's package and reads it in one read sized by
     * available(), decoding the bytes with the platform default charset. An IOException is printed
     * and yields an empty string, so a failed template read leaves nothing to substitute into.
     */
    private String LoadData(String inFile) {
        String tContents = "";

        try {
            int id = context.getResources().getIdentifier(inFile, "raw", context.getPackageName());
            InputStream stream = context.getResources().openRawResource(id);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return tContents;
    }
}
