/*
 * Exposes wallet operations as one shared bean: reading the balance, depositing free currency and
 * withdrawing paid currency. Each call takes the device GUID from the injected platform and passes
 * it, with the caller's arguments and handler, to the matching web service. Results reach the
 * caller only through that handler.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IWalletService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.BalanceService;
import jp.cyriria.sdk.web.services.TransactionService;

/**
 * Singleton scope means every injection point shares this one instance and its three injected
 * services.
 */
@EBean(scope = Scope.Singleton)
public class WalletService implements IWalletService {

    @Bean
    BalanceService balanceService;

    @Bean
    TransactionService transactionService;

    @Bean(Platform.class)
    IPlatform platform;

    @Override
    public void balance(final ModelHttpResponseHandler<Balance> responseHandler) {
        balanceService.get(platform.getGuid(), responseHandler);
    }

    @Override
    public void deposit(String freeCurrencyAmount, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
        transactionService.createDepositByFree(platform.getGuid(), freeCurrencyAmount, responseHandler);
    }

    @Override
    public void withdraw(int paidCurrencyAmount, String productName, String productOption,
                              final ModelHttpResponseHandler<CurrencyInfo> responseHandler){
        // The paid amount, product name and option pass through unchanged, and none of the
        // arguments are checked here.
        transactionService.withdrawalCurrency(platform.getGuid(), paidCurrencyAmount, productName, productOption, responseHandler);
    }

}
