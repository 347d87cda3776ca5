/*
 * Drives the payment endpoints under /v1/users/{guid}/payment: starting a deposit for a product,
 * withdrawing currency, granting a free deposit for an item and recording a deposit from a store
 * receipt. Each operation has a raw overload that posts a parameter map and hands the JSON to a
 * CustomJsonHttpResponseHandler, and a typed overload whose adapter delegates to it.
 * startDeposit's reply becomes a Deposit. The other adapters split the reply into its operation
 * string and its currency, payment and balance objects, build a CurrencyInfo from them and attach
 * the full JSON via setData. Any parse exception becomes an invalid-model error, and transport
 * failures become SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.currencyinfo.Currency;
import jp.cyriria.sdk.models.currencyinfo.Payment;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class TransactionService {

	/**
	 * Injected HttpClient; every request below goes through it, so it must be assigned before the
	 * first call.
	 */
	@Bean(HttpClient.class)
	protected IHttpClient client;

	public void startDeposit(String guid, String productId, final CustomJsonHttpResponseHandler responseHandler) {

		String path = "/v1/users/" + guid + "/payment/deposit/start";
		Map<String, String> parameters = new HashMap<String, String>();

		// Only product_id is sent, and a null productId is stored as a null map value.
		parameters.put("product_id", productId);
		client.post(null, path, parameters, null, responseHandler);
	}

	public void startDeposit(String guid, String productId, final ModelHttpResponseHandler<Deposit> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Deposit model = new Deposit(response);
					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		startDeposit(guid, productId, internalHandler);
	}

	public void withdrawalCurrency(String guid, int amount, String productName, String orderId, final CustomJsonHttpResponseHandler responseHandler) {

		String path = "/v1/users/" + guid + "/payment/withdrawal/currency";
		Map<String, String> parameters = new HashMap<String, String>();

		// The int is sent as its decimal text, e.g. 150 becomes "150". No range check is made
		// here, so 0 or negative amounts pass through unchanged.
		parameters.put("amount", String.valueOf(amount));
		parameters.put("product_name", productName);
		parameters.put("order_id", orderId);
		client.post(null, path, parameters, null, responseHandler);
	}

	public void withdrawalCurrency(String guid, int amount, String productName, String orderId, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// getString and getJSONObject throw JSONException when a key is missing or has
					// the wrong type. A reply lacking any of operation, currency, payment or
					// balance therefore lands in the catch below as an invalid-model error, and
					// onSuccess runs only when all four parse.
					String operation = response.getString("operation");
					JSONObject currencyJson = response.getJSONObject("currency");
					JSONObject paymentJson = response.getJSONObject("payment");
					JSONObject balanceJson = response.getJSONObject("balance");
					Currency currency = new Currency(currencyJson);
					Payment payment = new Payment(paymentJson);
					Balance balance = new Balance(balanceJson);

					CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);
					// setData attaches the complete reply alongside the three parsed parts.
					model.setData(response);

					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		withdrawalCurrency(guid, amount, productName, orderId, internalHandler);
	}

	public void createDepositByFree(String guid, String itemId, final CustomJsonHttpResponseHandler responseHandler) {

		String path = "/v1/users/" + guid + "/payment/deposit/free";
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("item_id", itemId);
		client.post(null, path, parameters, null, responseHandler);
	}

	public void createDepositByFree(String guid, String itemId, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Same four-part parse as withdrawalCurrency, so a missing key ends in
					// onFailure.
					String operation = response.getString("operation");
					JSONObject currencyJson = response.getJSONObject("currency");
					JSONObject paymentJson = response.getJSONObject("payment");
					JSONObject balanceJson = response.getJSONObject("balance");
					Currency currency = new Currency(currencyJson);
					Payment payment = new Payment(paymentJson);
					Balance balance = new Balance(balanceJson);

					CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);
					model.setData(response);

					responseHandler.onSuccess(model);
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		createDepositByFree(guid, itemId, internalHandler);
	}

    /**
     * Posts a store receipt. order_id, product_id, deposit_id, receipt, signature and payload are
     * always put, while user_id and the two local-money keys depend on the checks below.
     */
    public void createDepositByReceipt(String guid, String orderId, String productId, String depositId,
		String receipt, String signature, String payload,
		String store,String userId, String localMoneyType,String paidQuantityInLocalMoney,final CustomJsonHttpResponseHandler responseHandler) {

		String path = "/v1/users/" + guid + "/payment/deposit/receipt";
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("order_id", orderId);
		parameters.put("product_id", productId);
		parameters.put("deposit_id", depositId);
		parameters.put("receipt", receipt);
		parameters.put("signature", signature);
		parameters.put("payload", payload);
        // user_id is left out entirely when userId is null; the overload that has no userId
        // parameter relies on this.
        if(userId != null){
            parameters.put("user_id", userId);
        }
        // The two local-money keys travel together: if either is non-null, both are put. For
        // example, localMoneyType "USD" with a null quantity yields both keys, the second holding
        // null; if both are null, neither key appears.
        if(localMoneyType != null || paidQuantityInLocalMoney != null){
            parameters.put("local_money_type", localMoneyType);
            parameters.put("paid_quantity_in_local_money", paidQuantityInLocalMoney);
        }

		client.post(null, path, parameters, null, responseHandler);
	}

	public void createDepositByReceipt(String guid, String orderId, String productId, String depositId,
			String receipt, String signature, String payload,
			String store, String localMoneyType, String paidQuantityInLocalMoney, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
		// Passes null as userId, so this overload never sends user_id. The handler is still a
		// ModelHttpResponseHandler, so the call resolves to the typed twelve-parameter overload
		// below.
		this.createDepositByReceipt(guid, orderId, productId, depositId, receipt, signature, payload, store, null, localMoneyType, paidQuantityInLocalMoney, responseHandler);
	}

    public void createDepositByReceipt(String guid, String orderId, String productId, String depositId,
			String receipt, String signature, String payload,
			String store,String userId, String localMoneyType,String paidQuantityInLocalMoney, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
		CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String operation = response.getString("operation");
					JSONObject currencyJson = response.getJSONObject("currency");
					JSONObject paymentJson = response.getJSONObject("payment");
					JSONObject balanceJson = response.getJSONObject("balance");
					Currency currency = new Currency(currencyJson);
					Payment payment = new Payment(paymentJson);
					Balance balance = new Balance(balanceJson);

					CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);
					model.setData(response);

					responseHandler.onSuccess(model);
				} catch (Exception e) {
					// Here no stack trace is printed, but the error still reaches the caller as an
					// invalid-model error.
					responseHandler.onFailure(ApplicationError.invalidModelError(e, response));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject response) {
				responseHandler.onFailure(new SYError(e, response));
			}
		};
		// internalHandler is typed as CustomJsonHttpResponseHandler, so this resolves to the raw
		// overload that performs the POST, not back into this method.
		createDepositByReceipt(guid, orderId, productId, depositId, receipt, signature, payload,store,userId, localMoneyType, paidQuantityInLocalMoney, internalHandler);
	}
}
