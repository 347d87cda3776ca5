/*
 * Subclass that builds one process-wide PurchaseService and fills its platform and store fields
 * with each bean's own shared instance. getInstance_ creates the object on the first call from the
 * caller's application context, and init_ sets every field before the instance is returned, so the
 * dispatching methods can use them at once.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.purchase.Amazon_;
import jp.cyriria.sdk.services.purchase.AuMarket_;
import jp.cyriria.sdk.services.purchase.GooglePlay_;
import jp.cyriria.sdk.services.purchase.Rakuten_;
import jp.cyriria.sdk.services.purchase.TStore_;

public final class PurchaseService_
    extends PurchaseService
{

    private Context context_;
    private static PurchaseService_ instance_;

    private PurchaseService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Passes the content-view hook on to the platform and all five stores, but only when the held
     * context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((Rakuten_) rakuten).afterSetContentView_();
            ((Amazon_) amazon).afterSetContentView_();
            ((AuMarket_) auMarket).afterSetContentView_();
            ((GooglePlay_) googlePlay).afterSetContentView_();
            ((TStore_) tStore).afterSetContentView_();
        }
    }

    /**
     * Null unless the held context is an Activity.
     */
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
        platform = Platform_.getInstance_(context_);
        rakuten = Rakuten_.getInstance_(context_);
        amazon = Amazon_.getInstance_(context_);
        auMarket = AuMarket_.getInstance_(context_);
        googlePlay = GooglePlay_.getInstance_(context_);
        tStore = TStore_.getInstance_(context_);
    }

    /**
     * Creates the instance once; later calls ignore their context argument and return the object
     * bound to the first caller's application context.
     */
    public static PurchaseService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PurchaseService_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the instance keeps the context it was created with.
     */
    public void rebind(Context context) {
    }

}
