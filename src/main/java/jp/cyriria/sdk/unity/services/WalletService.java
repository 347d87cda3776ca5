/*
 * Relays wallet calls from Unity to WalletService_: balance, deposit of an item id, and withdraw
 * of an amount. Each method queues a ServiceCommand through callInThread, and that command obtains
 * WalletService_ for the current Unity activity when it executes. Results go to the
 * "WalletHandler" object under DidBalance, DidDeposit or DidWithdraw, and errors go through
 * didFail. CurrencyInfo results are turned into JSON by the didSuccess declared at the end of this
 * class before being sent.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.WalletService_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletService extends Service {
    private static final String HANDLER = "WalletHandler";

    public static void balance() {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                WalletService_ service = WalletService_.getInstance_(activity);
                service.balance(new ModelHttpResponseHandler<Balance>() {
                    @Override
                    public void onSuccess(Balance model) {
                        didSuccess(HANDLER, "DidBalance", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    public static void deposit(final String itemId) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                WalletService_ service = WalletService_.getInstance_(activity);
                service.deposit(itemId, new ModelHttpResponseHandler<CurrencyInfo>() {
                    @Override
                    public void onSuccess(CurrencyInfo model) {
                        didSuccess(HANDLER, "DidDeposit", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    /**
     * All three values reach WalletService_.withdraw unchanged; no check on the amount or the
     * strings is made here.
     */
    public static void withdraw(final int amount, final String productName, final String orderId) {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Activity activity = UnityPlayer.currentActivity;
                WalletService_ service = WalletService_.getInstance_(activity);
                service.withdraw(amount, productName, orderId, new ModelHttpResponseHandler<CurrencyInfo>() {
                    @Override
                    public void onSuccess(CurrencyInfo model) {
                        didSuccess(HANDLER, "DidWithdraw", model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }
                });
            }
        });
    }

    /**
     * Sends a CurrencyInfo to Unity as a JSON object with the keys operation, currency, payment
     * and balance. A null model is sent as "{}", so the Unity method is still called.
     */
    protected static void didSuccess(String handlerName, String method, CurrencyInfo model) {
        String json = "{}";
        if (model != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("operation", model.getOperation());
                obj.put("currency", model.getCurrency().getData());
                obj.put("payment", model.getPayment().getData());
                obj.put("balance", model.getBalance().getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = obj.toString();
        }
        // Reached in every case, including the null and partially filled results above, so Unity
        // always gets a reply.
        UnityPlayer.UnitySendMessage(handlerName, method, json);
    }
}
