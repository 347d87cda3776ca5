package jp.cyriria.sdk.models;

import jp.cyriria.sdk.models.currencyinfo.Currency;
import jp.cyriria.sdk.models.currencyinfo.Payment;

/**
 * The outcome of a deposit or withdrawal: the operation name, the currency moved, the payment it
 * belongs to and the balance afterwards. TransactionService reads the parts from the response
 * ("operation", "currency", "payment", "balance") and then stores the whole response with
 * setData, so toString gives the response text.
 */
public class CurrencyInfo extends Model {
	protected String operation;
	protected Currency currency;
	protected Payment payment;
	protected Balance balance;

	public CurrencyInfo(String operation, Currency currency, Payment payment, Balance balance) {
		super();
		this.operation = operation;
		this.currency = currency;
		this.payment = payment;
		this.balance = balance;
	}

	public String getOperation() {
		return this.operation;
	}

	public Currency getCurrency() {
		return this.currency;
	}

	public Payment getPayment() {
		return this.payment;
	}

	public Balance getBalance() {
		return this.balance;
	}
}
