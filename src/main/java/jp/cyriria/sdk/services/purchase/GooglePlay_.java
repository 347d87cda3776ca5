/*
 * Provides one shared GooglePlay instance, created on the first getInstance_ call from that
 * caller's application context and reused for every later call, whatever context is passed. init_
 * sets the inherited context and fills platform, productService and transactionService from their
 * own shared instances before any GooglePlay method can run. Since the stored context is the
 * application context, not an Activity, afterSetContentView_ does nothing and findViewById returns
 * null.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class GooglePlay_
  extends GooglePlay
{

  private static GooglePlay_ instance_;
  private Context context_;

  private GooglePlay_(Context context) {
    context_ = context;
    init_();
  }

  public static GooglePlay_ getInstance_(Context context) {
    if (instance_ == null) {
      instance_ = new GooglePlay_(context.getApplicationContext());
    }
    return instance_;
  }

  public void rebind(Context context) {
  }

  public void afterSetContentView_() {
    if (context_ instanceof Activity) {
      ((Platform_) platform).afterSetContentView_();
      ((ProductService_) productService).afterSetContentView_();
      ((TransactionService_) transactionService).afterSetContentView_();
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
    platform = Platform_.getInstance_(context_);
    productService = ProductService_.getInstance_(context_);
    transactionService = TransactionService_.getInstance_(context_);
  }

}
