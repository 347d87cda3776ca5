package jp.cyriria.sdk.services.purchase;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Purchases through the "auMarket" store's billing; see AbstractStore.
 */
@EBean(scope = Scope.Singleton)
public class AuMarket extends AbstractStore
{
    public AuMarket()
    {
        super("auMarket");
    }
}
