package jp.cyriria.sdk.services.purchase;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Purchases through the "Tstore" store's billing; see AbstractStore.
 */
@EBean(scope = Scope.Singleton)
public class TStore extends AbstractStore
{
    public TStore()
    {
        super("Tstore");
    }
}
