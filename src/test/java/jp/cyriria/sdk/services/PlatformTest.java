/*
 * Tests Platform configuration: the values the Unity bridge exposes after init, how loadConfig
 * builds URLs from string resources (region, bridgeMode, apiBaseUrl), that the SDK revision only
 * moves forward, and how the uiid persists in shared preferences. The with helper builds a context
 * whose resources answer only the given keys. loadConfig reads it through
 * AbstractApplication.context, and because the map is captured by reference, later edits to it
 * show up on the next loadConfig.
 */
package jp.cyriria.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.models.internal.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void bridgeInitThenPlatformValues() throws Exception {
        TestApp.start();
        // The fully qualified name selects the Unity bridge class, since Platform in this package
        // is the service class.
        jp.cyriria.sdk.unity.services.Platform.init();
        assertEquals("GooglePlay", jp.cyriria.sdk.unity.services.Platform.getStore());
        assertEquals("1.0.0", jp.cyriria.sdk.unity.services.Platform.getAppVersion());
        // The country is the default locale's country, lowercased.
        assertEquals(Locale.getDefault().getCountry().toLowerCase(Locale.getDefault()),
                jp.cyriria.sdk.unity.services.Platform.getCountry());
        // Before any authorization there is no guid and no session.
        assertNull(jp.cyriria.sdk.unity.services.Platform.getGuid());
        assertNull(jp.cyriria.sdk.unity.services.Platform.getSession());
        // init has already stored a uiid in the SDK's private preferences.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences(
                Platform.PREFERENCESKEY, Context.MODE_PRIVATE).getString("uiid", null));
    }

    @Test
    public void configDefaultsAndRegionTable() throws Exception {
        TestApp.start();
        Platform platform = Platform_.getInstance_(RuntimeEnvironment.getApplication());
        // With the test app's own resources, the API base URL points at the local host.
        assertEquals("http://127.0.0.1:18080", platform.getApiBaseUrl());

        Map<String, String> keys = new HashMap<String, String>();
        keys.put("region", "jp");
        keys.put("bridgeMode", "production");
        // loadConfig reads from AbstractApplication.context, so swapping it here changes what the
        // next loadConfig sees.
        AbstractApplication.context = with(keys);
        platform.loadConfig();
        assertEquals("GooglePlay", platform.getStore());
        assertEquals("https://api-jp.example", platform.getApiBaseUrl());
        assertEquals("http://community.example", platform.getCommunityUrl());
        assertEquals(PlatformConfig.kinesisStreamNameList_production, platform.getKinesisStreamNameList());

        // Without bridgeMode, the mode falls back to MODE_DEVELOP, and region kr then picks the
        // develop URL for that region.
        keys.remove("bridgeMode");
        keys.put("region", "kr");
        platform.loadConfig();
        assertEquals(Platform.MODE_DEVELOP, platform.getBridgeMode());
        assertEquals("http://api-devkr.example", platform.getApiBaseUrl());

        keys.put("region", "us");
        // An explicit apiBaseUrl overrides the URL from the region table. baseUrl is not among the
        // keys and comes back null.
        keys.put("apiBaseUrl", "http://127.0.0.1:1");
        platform.loadConfig();
        assertEquals("http://127.0.0.1:1", platform.getApiBaseUrl());
        assertNull(platform.getBaseUrl());
    }

    @Test
    public void sdkRevisionOnlyMovesForward() throws Exception {
        TestApp.start();
        Platform platform = Platform_.getInstance_(RuntimeEnvironment.getApplication());
        String before = PlatformConfig.SDK_REVISION;
        // An older revision is ignored.
        platform.setSdkRevision("0.0.1");
        assertEquals(before, PlatformConfig.SDK_REVISION);
        platform.setSdkRevision("999.0.0");
        assertEquals("999.0.0", PlatformConfig.SDK_REVISION);
        // A newer revision also reaches the client's default request parameters as "sdkrev".
        assertEquals("999.0.0", platform.client.getDefaultParameters().get("sdkrev"));
        // SDK_REVISION is static, so it is restored for the tests that follow.
        PlatformConfig.SDK_REVISION = before;
    }

    @Test
    public void uiidIsKeptAcrossStartsUntilDestroyed() throws Exception {
        TestApp.start();
        Context app = RuntimeEnvironment.getApplication();
        Platform first = Platform_.getInstance_(app);
        String uiid = first.getCredential().uiid;
        // The first start creates the uiid and sets no additionalUiid.
        assertNull(first.getCredential().additionalUiid);

        // Resetting the singletons simulates a new start: the uiid is read back from preferences,
        // and additionalUiid is now set.
        TestApp.resetSingletons();
        Platform second = Platform_.getInstance_(app);
        assertEquals(uiid, second.getCredential().uiid);
        assertNotNull(second.getCredential().additionalUiid);

        // After destroyCredential, the next start creates a different uiid.
        second.destroyCredential();
        TestApp.resetSingletons();
        assertNotEquals(uiid, Platform_.getInstance_(app).getCredential().uiid);
    }

    /** The app's context with its string resources replaced by these keys alone. */
    private static Context with(final Map<String, String> keys) {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        @SuppressWarnings("deprecation")
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(),
                real.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Each known key is given its hashCode as a resource id, and 0 (not found) is
                // returned for any other name. getString maps an id back by comparing hashCodes
                // and throws NotFoundException for ids it does not know.
                return keys.containsKey(name) ? name.hashCode() : 0;
            }

            @Override
            public String getString(int id) {
                for (String key : keys.keySet()) {
                    if (key.hashCode() == id) {
                        return keys.get(key);
                    }
                }
                throw new Resources.NotFoundException();
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
