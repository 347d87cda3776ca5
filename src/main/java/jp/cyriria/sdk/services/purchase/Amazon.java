package jp.cyriria.sdk.services.purchase;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.stores.StoreBilling;

/**
 * Purchases through the "amazon" store's billing; see AbstractStore.
 */
@EBean(scope = Scope.Singleton)
public class Amazon extends AbstractStore
{
    public Amazon()
    {
        super("amazon");
    }

    /**
     * An Amazon receipt goes to the server with the buyer's Amazon user id (user_id).
     */
    @Override
    protected String userId(StoreBilling.Receipt receipt)
    {
        return receipt.userId;
    }
}
