/*
 * Tests the purchase bridge against the test host and the billing installed by
 * GooglePlayBilling.install, whose paid flag decides whether a purchase goes through. Purchases
 * open PurchaseActivity, so the helpers run the main looper and start each activity the app asks
 * for while they wait for handler messages. The tests cover product lists, an answer surviving a
 * garbage collection, cancelled, paid, pending and forged purchases, refused products and stores,
 * and the other store billings chosen by the session's store field.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import jp.cyriria.host.ApiServer;
import jp.cyriria.host.GooglePlayBilling;
import jp.cyriria.sdk.FakeServer;
import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.services.purchase.GooglePlay_;
import jp.cyriria.sdk.unity.activities.PurchaseActivity;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.TransactionService_;
import jp.cyriria.stores.StoreBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity launched by startActivities, in order, so a test can check that the purchase
     * screen finished.
     */
    private final List<Activity> started = new ArrayList<Activity>();
    /**
     * Set by signIn, which every test here calls first.
     */
    private ApiServer api;
    private GooglePlayBilling billing;
    private String guid;

    /**
     * The host and TestApp start before billing is installed and Platform.init runs, and the guid
     * is read only after DidAuthorize has arrived.
     */
    private void signIn() throws Exception {
        api = ApiServer.start();
        TestApp.start();
        billing = GooglePlayBilling.install();
        Platform.init();
        AuthorizationService.authorizeWithDevice("ja");
        assertTrue(next().startsWith("AuthorizationHandler.DidAuthorize "));
        guid = Platform.getGuid();
    }

    /** Runs the main looper until the condition holds, starting the activities asked for. */
    private void until(Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 seconds, every 20 ms, idling the main looper before each check and
        // starting any newly asked-for activities after a failed one.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            startActivities();
        }
        fail("timed out");
    }

    /** Starts the activities the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private void startActivities() {
        Intent intent;
        // Drains every pending start intent; each activity is built through setup, so it runs its
        // create, start and resume steps.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                started.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName()), intent).setup().get());
            } catch (ClassNotFoundException e) {
                // An intent naming a class that cannot be loaded fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    private String next() throws Exception {
        // Like TestApp.next, but starts any asked-for activities while waiting.
        return TestApp.next(this::startActivities);
    }

    private JSONObject answer(String method) throws Exception {
        // Adds the PurchaseHandler prefix and starts activities while waiting.
        return TestApp.answer("PurchaseHandler." + method, this::startActivities);
    }

    private void useStore(String store) throws Exception {
        // Rewrites only the store field of the current session, which selects the billing that
        // later calls use.
        JSONObject session = new JSONObject(Platform.getSession()).put("store", store);
        Platform_.getInstance_(app).setSession(new Session(session));
    }

    @Test
    public void productListsComeFromTheServer() throws Exception {
        signIn();
        PurchaseService.getProductList();
        JSONObject list = answer("DidGetProductList");
        // The same host gives 3 products for getProductList and 4 for getAllProductList.
        assertEquals(3, list.getInt("total_count"));
        assertEquals("coin100", list.getJSONArray("list").getJSONObject(0).getString("product_id"));
        PurchaseService.getAllProductList();
        assertEquals(4, answer("DidGetProductList").getInt("total_count"));
    }

    /** loopj 1.4.4 holds a handler weakly: a collection before its answer is delivered must not lose it. */
    @Test
    public void anAnswerOutlivesACollectionBeforeItIsDelivered() throws Exception {
        signIn();
        PurchaseService.getProductList();
        // Forces a collection every 100 ms while the answer is outstanding, and stops once a
        // message is queued.
        until(() -> {
            Thread.sleep(100);
            System.gc();
            return TestApp.messages.peek() != null;
        });
        assertTrue(TestApp.messages.poll().startsWith("PurchaseHandler.DidGetProductList "));
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        signIn();
        // billing.paid is still false, so the store cancels: the test expects 21203 with the User
        // canceled detail, nothing paid, and the purchase screen finishing.
        PurchaseService.create("coin100");
        JSONObject error = answer("DidFail");
        assertEquals(21203, error.getInt("code"));
        assertTrue(error.toString(), error.getJSONObject("payload").getString("detail").startsWith("User canceled."));
        assertNull(api.user(guid).get("paid"));
        assertTrue(started.get(0) instanceof PurchaseActivity && started.get(0).isFinishing());
    }

    @Test
    public void aPaidPurchaseIsDepositedAndConsumed() throws Exception {
        signIn();
        // With paid set, the deposit of 100 shows in the currency, the balance and the host's
        // record, and the item is then consumed so it is no longer owned.
        billing.paid = true;
        PurchaseService.create("coin100");
        JSONObject info = answer("DidCreate");
        assertEquals("deposit", info.getString("operation"));
        assertEquals(100, info.getJSONObject("currency").getInt("paid"));
        assertEquals(100, info.getJSONObject("balance").getInt("total"));
        assertEquals(100, api.user(guid).get("paid"));
        until(() -> billing.ownedSkus().isEmpty());
    }

    @Test
    public void aPendingPurchaseIsDepositedOnResume() throws Exception {
        signIn();
        // Paid at the store by an app that stopped before it got the result.
        final String[] deposit = new String[1];
        // Starts a deposit directly to get a deposit id without opening the purchase screen.
        TransactionService_.getInstance_(app).startDeposit(guid, "coin100", new ModelHttpResponseHandler<Deposit>() {
            public void onSuccess(Deposit model) {
                deposit[0] = model.deposit_id;
            }

            public void onFailure(SYError error) {
                fail(error.getMessage());
            }
        });
        until(() -> deposit[0] != null);
        // Marks the item owned under that deposit id, so the store holds a purchase the server has
        // not yet received.
        billing.pay("coin100", deposit[0]);

        // The receipt sent when the products load is refused: the purchase stays pending.
        final FakeServer fake = new FakeServer()
                .answer(200, "{\"total_count\":1,\"list\":[{\"product_id\":\"coin100\",\"type\":\"consumable\"}]}")
                .answer(500, "{\"error\":{\"code\":10500,\"message\":\"down\"}}");
        HttpClient_ client = HttpClient_.getInstance_(app);
        client.setDefaultBaseUrl(fake.url());
        PurchaseService.getProductList();
        answer("DidGetProductList");
        // Two requests, the product list and the refused receipt; after them the item is still
        // owned.
        until(() -> fake.requests.size() == 2);
        fake.stop();
        assertEquals(Arrays.asList("coin100"), billing.ownedSkus());

        // Points back at the base URL in the app's apiBaseUrl string resource, so resuming reaches
        // the test host, deposits 100 and consumes the item.
        client.setDefaultBaseUrl(app.getString(app.getResources().getIdentifier("apiBaseUrl", "string", app.getPackageName())));
        PurchaseService.resumePendingList();
        until(() -> billing.ownedSkus().isEmpty());
        assertEquals(100, api.user(guid).get("paid"));
    }

    @Test
    public void googlePlayRefusesWhatItCannotSell() throws Exception {
        signIn();
        final SYError[] error = new SYError[1];
        // Called directly, GooglePlay_ fails at once with 21000: error is checked right after
        // create returns; premium is then expected to fail with 21001.
        GooglePlay_.getInstance_(app).create(UnityPlayer.currentActivity, "coin100", new IPurchaseService.PurchaseCreateHandler() {
            public void onSuccess(CurrencyInfo currencyInfo) { }

            public void onFailure(SYError e) {
                error[0] = e;
            }

            public void onCancel() { }
        });
        assertEquals(21000, error[0].getCode());

        PurchaseService.create("premium");
        assertEquals(21001, answer("DidFail").getInt("code"));

        // A purchase whose payload is not the deposit id is rejected and not deposited.
        PurchaseService.create("coin100");
        final Intent[] screen = new Intent[1];
        // The purchase screen is started by hand here, so its store result can be supplied with a
        // payload that does not match the deposit id.
        until(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null);
        final Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, screen[0]).setup().get();
        until(() -> shadowOf(purchase).getLastIntentSenderRequest() != null);
        String forged = new JSONObject().put("orderId", "GPA.1").put("productId", "coin100")
                .put("developerPayload", "forged").put("purchaseToken", "t").toString();
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", forged)
                .putExtra("INAPP_DATA_SIGNATURE", "s");
        // Response code 0 with RESULT_OK looks like a completed purchase, yet the detail must name
        // the forged payload and nothing is paid.
        shadowOf(purchase).callOnActivityResult(
                shadowOf(purchase).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        JSONObject failure = answer("DidFail");
        assertTrue(failure.toString(), failure.getJSONObject("payload").getString("detail").contains("(forged)"));
        assertNull(api.user(guid).get("paid"));

        // A store name with no billing is expected to fail with 21002 on the next product list.
        useStore("Nowhere");
        PurchaseService.getProductList();
        assertEquals(21002, answer("DidFail").getInt("code"));
    }

    @Test
    public void eachOtherStoreSellsThroughItsOwnBilling() throws Exception {
        signIn();
        int paid = 0;
        try {
            // Each store first cancels with StoreBilling.paid false, then deposits 100; paid adds
            // up, so after the fourth store the host should show 400, and each order id starts
            // with the store name.
            for (String store : new String[] {"amazon", "auMarket", "Rakuten", "Tstore"}) {
                useStore(store);
                StoreBilling.paid = false;
                PurchaseService.getProductList();
                assertEquals(3, answer("DidGetProductList").getInt("total_count"));
                PurchaseService.create("coin100");
                assertTrue(next().startsWith("PurchaseHandler.DidCancel "));

                StoreBilling.paid = true;
                PurchaseService.create("coin100");
                JSONObject info = answer("DidCreate");
                paid += 100;
                assertTrue(info.toString(), info.getJSONObject("payment").getString("order_id").startsWith(store + "-"));
                assertEquals(paid, api.user(guid).get("paid"));
            }
        } finally {
            // StoreBilling.paid is static, so it is reset even when an assert fails, leaving later
            // tests unpaid.
            StoreBilling.paid = false;
        }
    }
}
