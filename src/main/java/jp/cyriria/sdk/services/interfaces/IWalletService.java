/*
 * Wallet calls answer through a ModelHttpResponseHandler instead of returning. balance yields a
 * Balance, while deposit and withdraw each yield a CurrencyInfo.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface IWalletService {

	public void balance(final ModelHttpResponseHandler<Balance> responseHandler);

	/**
	 * Deposits free currency; the amount is passed as a string.
	 */
	public void deposit(String freeCurrencyAmount,
			final ModelHttpResponseHandler<CurrencyInfo> responseHandler);

	/**
	 * Unlike deposit's string amount, the paid amount here is an int, and the product name and
	 * option are passed alongside it.
	 */
	public void withdraw(int paidCurrencyAmount, String productName, String productOption,
			final ModelHttpResponseHandler<CurrencyInfo> responseHandler);

}
