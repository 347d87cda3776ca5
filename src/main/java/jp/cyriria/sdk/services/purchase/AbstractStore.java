package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.ProductService;
import jp.cyriria.sdk.web.services.TransactionService;
import jp.cyriria.stores.StoreBilling;

/**
 * A store other than Google Play, reached through that store's billing (StoreBilling of the store
 * name). Products come from the server as they are listed; a purchase opens a server deposit,
 * runs the store's purchase with the deposit id as its reference and sends the receipt to the
 * server, and the order is fulfilled once the server accepted it. Receipts the store still holds
 * are deposited again on each load and on resumePendingList. Each load answers the handler it
 * was given, so loads that overlap do not answer each other's callers.
 */
public abstract class AbstractStore implements IPurchaseService
{
    private final String TAG;
    private final String store;

    @Bean(Platform.class)
    Platform platform;

    @Bean
    TransactionService transactionService;

    @Bean
    ProductService productService;

    @RootContext
    protected Context context;

    StoreBilling billing;
    boolean productsAreLoaded = false;
    HashMap<String, Product> products;
    private ModelList<Product> productList;
    private ModelList<Product> allProductList;

    private LoadProductsHandler lpHandler;
    private PurchaseCreateHandler pcHandler;

    protected AbstractStore(String store)
    {
        this.store = store;
        this.TAG = store;
    }

    /**
     * The store's id of the buyer sent with a receipt, or null to send none.
     */
    protected String userId(StoreBilling.Receipt receipt)
    {
        return null;
    }

    @Override
    public void init(LoadProductsHandler handler)
    {
        load(false, handler);
    }

    @Override
    public void initAll(LoadProductsHandler handler)
    {
        load(true, handler);
    }

    private void load(final boolean all, final LoadProductsHandler handler)
    {
        lpHandler = handler;
        billing = StoreBilling.of(store);
        productsAreLoaded = false;

        ListHttpResponseHandler<Product> listHandler = new ListHttpResponseHandler<Product>()
        {
            @Override
            public void onSuccess(ModelList<Product> response)
            {
                if (all)
                {
                    allProductList = response;
                }
                else
                {
                    productList = response;
                }
                products = new HashMap<String, Product>();
                for (Product p : response.getList())
                {
                    products.put(p.productId, p);
                }
                productsAreLoaded = true;

                resumePendingList();

                handler.onSuccess(products);
            }

            @Override
            public void onFailure(SYError error)
            {
                handler.onFailure(error);
            }
        };

        if (all)
        {
            productService.searchAll(listHandler);
        }
        else
        {
            productService.search(listHandler);
        }
    }

    public ModelList<Product> getProductList()
    {
        return productList;
    }

    public ModelList<Product> getAllProductList()
    {
        return allProductList;
    }

    /**
     * The same checks as GooglePlay: products loaded, product known, not non-consumable. A receipt
     * whose reference is not the deposit id is rejected and not deposited.
     */
    public void create(Activity activity, final String productId, PurchaseCreateHandler handler)
    {
        pcHandler = handler;

        if (!productsAreLoaded)
        {
            pcHandler.onFailure(ApplicationError.notLoadedYetError());
            return;
        }
        if (!products.containsKey(productId))
        {
            pcHandler.onFailure(ApplicationError.invaildProductError("Product: " + productId + " is not in product list."));
            return;
        }
        if ("non-consumable".equals(products.get(productId).type))
        {
            pcHandler.onFailure(ApplicationError.invaildProductError("Product: " + productId + " is non-consumable"));
            return;
        }

        transactionService.startDeposit(platform.getGuid(), productId, new ModelHttpResponseHandler<Deposit>()
        {
            @Override
            public void onSuccess(final Deposit deposit)
            {
                billing.purchase(productId, deposit.deposit_id, new StoreBilling.PurchaseListener()
                {
                    @Override
                    public void onPurchased(StoreBilling.Receipt receipt)
                    {
                        if (!deposit.deposit_id.equals(receipt.reference))
                        {
                            pcHandler.onFailure(ApplicationError.purchaseFlowError("Authenticity verification failed, the reference you set (" + deposit.deposit_id + ") is different from the receipt's (" + receipt.reference + ")"));
                            return;
                        }
                        deposit(receipt, deposit.deposit_id, true);
                    }

                    @Override
                    public void onUnpaid()
                    {
                        Log.d(TAG, "Purchase of " + productId + " ended unpaid");
                        pcHandler.onCancel();
                    }
                });
            }

            @Override
            public void onFailure(SYError error)
            {
                pcHandler.onFailure(error);
            }
        });
    }

    /**
     * Deposits each receipt the store holds for a known product that is not non-consumable, with
     * its reference as deposit id; nothing is reported to the purchase handler. Before a load, the
     * load handler gets notLoadedYetError.
     */
    public void resumePendingList()
    {
        if (!productsAreLoaded)
        {
            if (lpHandler != null)
            {
                lpHandler.onFailure(ApplicationError.notLoadedYetError());
            }
            return;
        }

        billing.getPendingReceipts(new StoreBilling.ReceiptsListener()
        {
            @Override
            public void onReceipts(List<StoreBilling.Receipt> receipts)
            {
                Log.d(TAG, "Resume " + receipts.size() + " pending receipts");
                for (StoreBilling.Receipt receipt : receipts)
                {
                    Product product = products.get(receipt.sku);
                    if (product != null && !"non-consumable".equals(product.type))
                    {
                        deposit(receipt, receipt.reference, false);
                    }
                }
            }
        });
    }

    /**
     * The order is fulfilled once the server accepted the receipt, or answered 10405 (already
     * deposited); otherwise it stays pending for the next resume.
     */
    private void deposit(final StoreBilling.Receipt receipt, String depositId, final boolean fire)
    {
        transactionService.createDepositByReceipt(platform.getGuid(),
                                                  receipt.orderId,
                                                  receipt.sku,
                                                  depositId,
                                                  receipt.data,
                                                  receipt.signature,
                                                  receipt.reference,
                                                  store,
                                                  userId(receipt),
                                                  null,
                                                  null,
                                                  new ModelHttpResponseHandler<CurrencyInfo>()
        {
            @Override
            public void onSuccess(CurrencyInfo model)
            {
                billing.fulfill(receipt.orderId);
                if (fire && pcHandler != null)
                {
                    pcHandler.onSuccess(model);
                }
            }

            @Override
            public void onFailure(SYError error)
            {
                if (error.getCode() == ApplicationError.CANNOT_APPLICABLE_STORE_TRANSACTION)
                {
                    billing.fulfill(receipt.orderId);
                }
                if (fire && pcHandler != null)
                {
                    pcHandler.onFailure(error);
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * The store's billing answers through listeners, never through an activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> products)
    {
        return null;
    }
}
