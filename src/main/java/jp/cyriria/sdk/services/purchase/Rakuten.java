package jp.cyriria.sdk.services.purchase;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Purchases through the "Rakuten" store's billing; see AbstractStore.
 */
@EBean(scope = Scope.Singleton)
public class Rakuten extends AbstractStore
{
    public Rakuten()
    {
        super("Rakuten");
    }
}
