package jp.cyriria.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.js.SoundJs;
import jp.cyriria.sdk.js.WebViewJs;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.TermsService_;
import jp.cyriria.sdk.services.WebViewService_;
import jp.cyriria.sdk.unity.services.AgreementService;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.CommunityService;
import jp.cyriria.sdk.unity.services.Platform;
import jp.cyriria.sdk.unity.services.TermsService;
import jp.cyriria.sdk.web.HttpClient_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The web view screen the code asked for, started as Android would. */
    public static WebViewActivity page() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no web view was opened");
    }

    /** The page navigates to url; true when the app took the navigation. */
    public static boolean go(WebViewActivity page, String url) {
        return shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
    }

    /** The user goes through the page: the stand-in does its effect and redirects to its return URL. */
    public static boolean follow(WebViewActivity page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getIntent().getStringExtra("url"))
                .openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return go(page, connection.getHeaderField("Location"));
    }



    @Test
    public void webSignInEndsWithDeviceSignInAtItsReturnUrlAndCanceledOnBack() throws Exception {
        TestApp.signIn();
        AuthorizationService.authorizeWithAccount("ja");
        WebViewActivity page = page();
        assertTrue(page.getIntent().getStringExtra("url").contains("/users/login?app_id=kawa&"));
        assertFalse(go(page, "http://127.0.0.1/users/login/next"));
        assertTrue(go(page, "enishsdk://usersloginaction"));
        assertTrue(page.isFinishing());
        assertTrue(TestApp.next().startsWith("AuthorizationHandler.DidAuthorize "));

        AuthorizationService.loginByTwitter("en");
        page = page();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(20004, TestApp.failure("AuthorizationHandler"));
    }

    @Test
    public void settingsReturnToTheCustomSchemeAndBackIsACanceledError() throws Exception {
        TestApp.signIn();
        AuthorizationService.accountSetting();
        WebViewActivity page = page();
        assertTrue(page.getIntent().getStringExtra("url").contains("&return_url=kawa://usersettingsaction&session_id="
                + Platform_.getInstance_(page).getSessionId()));
        assertTrue(go(page, "kawa://usersettingsaction"));
        assertEquals("AuthorizationHandler.DidAccountSetting {}", TestApp.next());

        AuthorizationService.accountSetting();
        page = page();
        page.onBackPressed();
        assertEquals(20004, TestApp.failure("AuthorizationHandler"));

        // a page's end reports to the flow started last (currentAuthType)
        AuthorizationService.accountSetting();
        page = page();
        AuthorizationService.loginByMailAddress("ja");
        page();
        assertTrue(go(page, "kawa://usersettingsaction"));
        assertTrue(TestApp.next().startsWith("AuthorizationHandler.DidAuthorize "));
    }

    @Test
    public void communityPageClosesByEventAndReportsItsClose() throws Exception {
        TestApp.signIn();
        CommunityService.open();
        WebViewActivity page = page();
        assertEquals(Platform_.getInstance_(page).getCommunityUrl()
                + "/login?pf=android&app_id=kawa&exss=" + Platform_.getInstance_(page).getSessionId(),
                page.getIntent().getStringExtra("url"));
        CommunityService.close();
        assertEquals("CommunityHandler.DidOpen {}", TestApp.next());
        assertTrue(page.isFinishing());

        // a page opened not closable stays on the back key; its script can close it
        WebViewService_.getInstance_(page).open(8, "http://127.0.0.1/community/top", new int[] {5}, false);
        page = page();
        page.onBackPressed();
        assertFalse(page.isFinishing());
        ((WebViewJs) shadowOf(page.webView).getJavascriptInterface("WebViewJs")).close(8);
        assertEquals("CommunityHandler.DidOpen {}", TestApp.next());
        assertTrue(page.isFinishing());
    }

    @Test
    public void agreementPageIsTheTemplateFilledAndReportsItsClose() throws Exception {
        TestApp.start();
        Platform.init();
        FakeServer fake = new FakeServer().answer(200,
                "{\"type\":\"usepolicy\",\"rev\":2,\"title\":\"Use policy\",\"body\":\"one\\ntwo\"}");
        HttpClient_.getInstance_(RuntimeEnvironment.getApplication()).setDefaultBaseUrl(fake.url());
        AgreementService.showUsePolicy();
        WebViewActivity page = page();
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>Use policy</title>") && html.contains("one<br>two")
                && !html.contains("%CSS%"));
        page.onBackPressed();
        assertEquals("AgreementHandler.DidClose {}", TestApp.next());
        fake.stop();
    }

    @Test
    public void soundConfigSetByAPageIsSavedAndReadBack() throws Exception {
        TestApp.start();
        Platform.init();
        TermsService.showTerms();
        WebViewActivity page = page();
        ((SoundJs) shadowOf(page.webView).getJavascriptInterface("SoundJs")).setConfig("{\"bgmEnabled\":false,"
                + "\"vcEnabled\":true,\"seEnabled\":false,\"bgmVolume\":0.5,\"vcVolume\":2,\"seVolume\":0.25}");
        page.onBackPressed();
        assertFalse(TermsService_.getInstance_(page).useWebView);

        TestApp.resetSingletons();
        TermsService.showTerms();
        page = page();
        SoundJs sound = (SoundJs) shadowOf(page.webView).getJavascriptInterface("SoundJs");
        sound.getConfig("app.onConfig");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:app.onConfig({\"bgmEnabled\":false,\"vcEnabled\":true,\"seEnabled\":false,"
                + "\"bgmVolume\":0.5,\"vcVolume\":1,\"seVolume\":0.25})", shadowOf(page.webView).getLastLoadedUrl());
    }
}
