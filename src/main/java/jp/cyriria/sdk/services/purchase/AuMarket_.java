/*
 * Supplies one shared AuMarket instance whose service fields are filled from the shared instances
 * of TransactionService_, Platform_ and ProductService_. getInstance_ builds it once from the
 * application context of the first context passed, then returns that same object for every later
 * call, whatever context is given. Because the held context is the application context rather than
 * an Activity, afterSetContentView_ does nothing and findViewById returns null for instances
 * obtained this way.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class AuMarket_
    extends AuMarket
{

    private static AuMarket_ instance_;
    private Context context_;

    private AuMarket_(Context context) {
        context_ = context;
        init_();
    }

    public static AuMarket_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AuMarket_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((TransactionService_) transactionService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((ProductService_) productService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
        transactionService = TransactionService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        productService = ProductService_.getInstance_(context_);
    }

}
