/*
 * Keeps a single process-wide WalletService and fills its injected fields. getInstance_ builds it
 * once from the application context, and init_ takes the transaction service, balance service and
 * platform from their own getInstance_ methods. Because context_ is always an application context,
 * the Activity checks never pass: afterSetContentView_ does nothing and findViewById returns null.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.BalanceService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class WalletService_ extends WalletService {

    private Context context_;

    private static WalletService_ instance_;

    private WalletService_(Context context) {
        context_ = context;
        init_();
    }

    public void rebind(Context context) {
    }

    /**
     * The first caller's context decides the instance, and later calls ignore their argument.
     */
    public static WalletService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Stores the application context rather than the caller's, so the long-lived singleton
            // holds no Activity.
            instance_ = new WalletService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((TransactionService_) transactionService).afterSetContentView_();
            ((BalanceService_) balanceService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        transactionService = TransactionService_.getInstance_(context_);
        balanceService = BalanceService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
