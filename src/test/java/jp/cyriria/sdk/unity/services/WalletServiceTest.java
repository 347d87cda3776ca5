package jp.cyriria.sdk.unity.services;

import static jp.cyriria.sdk.activities.WebViewActivityTest.failure;
import static jp.cyriria.sdk.activities.WebViewActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletServiceTest {

    private static String answer(String method) throws Exception {
        String message = TestApp.next();
        assertTrue(message, message.startsWith("WalletHandler." + method + " "));
        return message.substring(message.indexOf(' ') + 1);
    }

    @Test
    public void balanceFollowsDepositsAndWithdrawals() throws Exception {
        ApiServer api = ApiServer.start();
        signedIn();
        WalletService.balance();
        assertEquals("{\"free\":0,\"paid\":0,\"total\":0}", answer("DidBalance"));
        WalletService.deposit("daily_bonus");
        assertEquals(30, new JSONObject(answer("DidDeposit")).getJSONObject("balance").getInt("total"));

        api.user(Platform.getGuid()).put("paid", 20);
        WalletService.withdraw(40, "boat", "order-1");
        JSONObject withdrawal = new JSONObject(answer("DidWithdraw"));
        assertEquals("{\"free\":30,\"paid\":10}", withdrawal.getJSONObject("currency").toString());
        assertEquals("order-1", withdrawal.getJSONObject("payment").getString("order_id"));
        WalletService.balance();
        assertEquals("{\"free\":0,\"paid\":10,\"total\":10}", answer("DidBalance"));
    }

    @Test
    public void aWithdrawalOverTheBalanceOrAnUnknownItemFails() throws Exception {
        signedIn();
        WalletService.withdraw(1, "boat", "order-2");
        assertEquals(10300, failure("WalletHandler"));
        WalletService.deposit("gold_bars");
        assertEquals(10100, failure("WalletHandler"));
    }
}
