/*
 * Checks WalletService balance, deposit and withdraw answers against ApiServer, including how a
 * withdrawal is split between free and paid coins, and the failure codes.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;

import jp.cyriria.host.ApiServer;
import jp.cyriria.sdk.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletServiceTest {

    @Test
    public void balanceFollowsDepositsAndWithdrawals() throws Exception {
        ApiServer api = ApiServer.start();
        TestApp.signIn();
        WalletService.balance();
        assertEquals("{\"free\":0,\"paid\":0,\"total\":0}", TestApp.answer("WalletHandler.DidBalance").toString());
        WalletService.deposit("daily_bonus");
        // daily_bonus adds 30, which the later balance shows as free coins.
        assertEquals(30, TestApp.answer("WalletHandler.DidDeposit").getJSONObject("balance").getInt("total"));

        // Gives the user 20 paid coins directly in the server's record, so free is 30 and paid is
        // 20, 50 in total.
        api.user(Platform.getGuid()).put("paid", 20);
        // Withdrawing 40 takes all 30 free coins and then 10 paid coins, leaving free 0, paid 10
        // and total 10.
        WalletService.withdraw(40, "boat", "order-1");
        JSONObject withdrawal = TestApp.answer("WalletHandler.DidWithdraw");
        assertEquals("{\"free\":30,\"paid\":10}", withdrawal.getJSONObject("currency").toString());
        assertEquals("order-1", withdrawal.getJSONObject("payment").getString("order_id"));
        WalletService.balance();
        assertEquals("{\"free\":0,\"paid\":10,\"total\":10}", TestApp.answer("WalletHandler.DidBalance").toString());
    }

    @Test
    public void aWithdrawalOverTheBalanceOrAnUnknownItemFails() throws Exception {
        TestApp.signIn();
        // A new user has a balance of 0, so withdrawing 1 fails with code 10300. An unknown
        // deposit item fails with code 10100.
        WalletService.withdraw(1, "boat", "order-2");
        assertEquals(10300, TestApp.failure("WalletHandler"));
        WalletService.deposit("gold_bars");
        assertEquals(10100, TestApp.failure("WalletHandler"));
    }
}
