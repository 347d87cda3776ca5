/*
 * Runs in-app billing through Google Play for products listed by the server, and keeps Play and
 * the server's deposit records in step. initAll or init sets up IabHelper and fetches the product
 * list. loadSKProducts then attaches Play SKU details, drops products Play does not know, marks
 * the inventory loaded, resumes unfinished purchases and reports the filtered map to the load
 * handler. create records a server deposit, launches the Play flow with the deposit id as payload,
 * and sends consumable receipts to the server. A purchase is consumed on Play only after the
 * server accepts it, and its order id is then marked completed.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cyriria.sdk.billing.IabHelper;
import jp.cyriria.sdk.billing.IabResult;
import jp.cyriria.sdk.billing.Inventory;
import jp.cyriria.sdk.billing.Purchase;
import jp.cyriria.sdk.billing.SkuDetails;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.PurchaseService;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.ProductService;
import jp.cyriria.sdk.web.services.TransactionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared, so products, inventory and both handlers hold the state of the most
 * recent init and create calls.
 */
@EBean(scope = Scope.Singleton)
public class GooglePlay implements IPurchaseService
{

    private final static String TAG = "GooglePlay";
    private final static String COMPLETED_PURCHASE_KEY = "purchase_completed";
    private final static String CONSUMABLE_DEPOSIT_LOG = "consumable_deposit_log";

    @Bean(Platform.class)
    Platform platform;

    @Bean
    TransactionService transactionService;

    @Bean
    ProductService productService;

    String googleIABKey;

    IabHelper iabHelper;
    boolean inventoryIsLoaded = false;
    int requestCode = 1;

    @RootContext
    protected Context context;
    
    Inventory inventory;

    /**
     * Keyed by productId; after loadSKProducts it holds only products that Play returned details
     * for, and it is null while a load is in flight.
     */
    HashMap<String, Product> products;
    private ModelList<Product> productList;
    private ModelList<Product> allProductList;

    private LoadProductsHandler lpHandler;
    /**
     * Only one purchase handler is kept; each create call replaces it, and deposit callbacks from
     * resumed purchases skip it.
     */
    private IPurchaseService.PurchaseCreateHandler pcHandler;

    @Override
    public void initAll(LoadProductsHandler handler) 
    {
        // Passing true makes refreshInventory use searchAll and store the result in allProductList
        // instead of productList.
        initialize(true, handler);
    }

    @Override
    public void init(LoadProductsHandler handler) 
    {
        initialize(false, handler);
    }

    private void initialize(final boolean all, LoadProductsHandler handler)
    {
        try 
        {
            // Stored so that refreshInventory, loadSKProducts and resumePendingList report to it
            // later; a later init replaces it.
            lpHandler = handler;  
                        
            iabHelper = new IabHelper(context, platform.getStoreKey());

            iabHelper.enableDebugLogging(true);

            iabHelper.startSetup( new IabHelper.OnIabSetupFinishedListener(){

                public void onIabSetupFinished(IabResult result)
                {
                    if (result.isFailure()) 
                    {                
                        // The load stops here, so inventoryIsLoaded stays false and canRequest
                        // rejects every purchase.
                        lpHandler.onFailure(ApplicationError.purchaseSetUpError(result.getMessage()));
                        
                        return;
                    }

                    refreshInventory(all);
                }
            });                    
        }    
        catch (Exception e) 
        {
            // Covers exceptions thrown synchronously while building the helper or starting setup.
            lpHandler.onFailure(ApplicationError.purchaseSetUpError(e.toString()));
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

    private void refreshInventory(final boolean all)
    {
        // Cleared before the server call so purchases are rejected while a reload is in progress.
        inventoryIsLoaded = false;
        products = null;
        inventory = null;
        
        GooglePlay play = this;

        ListHttpResponseHandler<Product> handler = new ListHttpResponseHandler<Product>()
        {
            @Override
            public void onFailure(SYError error)
            {
                if(play.lpHandler != null)
                {
                    play.lpHandler.onFailure(error);
                }
            }
            @Override
            public void onSuccess(ModelList<Product> response)
            {
                // Only the list matching the flag is replaced; the other keeps its earlier value,
                // and both keep products that Play may later drop from the map.
                if(all)
                {
                    allProductList = response;
                }
                else
                {
                    productList = response;
                }
        
                ArrayList<String> productIds = new ArrayList<String>();

                // If the response repeats a productId, the later Product overwrites the earlier
                // one in the map, while the id list still holds both copies.
                products = new HashMap<String, Product>();                

                for(Product p : response.getList())
                {
                    productIds.add(p.productId);

                    products.put(p.productId, p);
                }

                loadSKProducts(productIds);
            }
        };
        
        if(all)
        {
            productService.searchAll(handler);
        }
        else
        {
            productService.search(handler);
        }
        
    }

    private void loadSKProducts(ArrayList<String> productIds
    )
    {
        // Set to null by onDestroy; returning here means the load handler is never called and the
        // inventory stays unloaded.
        if (iabHelper == null)
        {
            Log.w(TAG, "IAB Helper has been disposed");

            return;
        }

        final GooglePlay play = this;

        iabHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener(){
            public void onQueryInventoryFinished(IabResult result, Inventory inv)
            {
                if (result.isFailure()) 
                {      
                    if (play.lpHandler != null)
                    {
                        play.lpHandler.onFailure(ApplicationError.queryInventoryError(result.getMessage()));
                    }
                }
                else
                {
                    inventory = inv;

                    // Iterates over a copy because removing from products while walking its own
                    // key set would throw ConcurrentModificationException.
                    Set<String> productIds = new HashSet<String>(products.keySet());

                    for (String productId : productIds) 
                    {
                            // For example, with products {a, b} and details returned only for a, b
                            // is removed and the load handler receives a map holding just a.
                            Product product = products.get(productId);

                            if (inventory.hasDetails(productId)) 
                            {
                                SkuDetails skuDetails = inventory.getSkuDetails(productId);

                                product.skuDetails = skuDetails;

                                Log.d(TAG, "Found sku details for " + productId + " with price " + skuDetails.getPrice());
                            } 
                            else 
                            {
                                products.remove(productId);

                                Log.w(TAG, "Sku details not found for " + productId);
                            }
                    }

                    // Set before resumePendingList and the handler callback, so a purchase started
                    // from onSuccess passes canRequest.
                    inventoryIsLoaded = true;        

                    // Runs after every successful load, so purchases left owned by an earlier
                    // session are sent to the server before the app is told products are ready.
                    play.resumePendingList();

                    if (play.lpHandler != null)
                    {
                        play.lpHandler.onSuccess(products);
                    }
                }
            }
        });
    }

    public void create(Activity activity, final String productId, final IPurchaseService.PurchaseCreateHandler handler)
    {
        // Replaced even when canRequest then fails, because canRequest reports its rejection to
        // this handler.
        this.pcHandler = handler;

        boolean canRequest = canRequest(productId,true);

        if (!canRequest) 
        {
            return;
        }

        // The same code must come back through onActivityResult for the helper to finish this
        // flow.
        final int requestCode = PurchaseService.GetRequestCode();

        final GooglePlay play = this;

        final Activity act = activity;

        final String pId = productId;

        // The server deposit is created first; its deposit_id becomes the developer payload that
        // ties the Play purchase to that record.
        transactionService.startDeposit(platform.getGuid(), productId, new ModelHttpResponseHandler<Deposit>()
        {
            @Override
            public void onSuccess(Deposit model)
            {
                final Deposit model_final = model;
                String payload = model.deposit_id;
                iabHelper.launchPurchaseFlow(act, pId, requestCode, new IabHelper.OnIabPurchaseFinishedListener() 
                {

                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                    {
                        play.OnIabPurchaseResponse(model_final, result, purchase, payload);
                    }

                }, payload);

            }

            @Override
            public void onFailure(SYError error)
            {
                Log.d(TAG,"Purchase in error: " + error.getMessage());
                play.pcHandler.onFailure(error);
            }
        });
    }

    private void OnIabPurchaseResponse(final Deposit model, IabResult result, Purchase purchase, final String payload)
    {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) 
        {                
            pcHandler.onFailure(ApplicationError.purchaseFlowError(result.getMessage()));

            return;
        }

        String developerPayload = purchase.getDeveloperPayload();

        // A purchase whose payload differs from the deposit id is rejected before anything is
        // recorded or credited.
        if (!payload.equals(developerPayload)) 
        {
            pcHandler.onFailure(ApplicationError.purchaseFlowError("Authenticity verification failed, the payload you set ("+ payload + ") is different with the value fetched by Purchase#getDeveloperPayload(" + developerPayload + ")"));

            return;
        }

        // Added so that, until consumption erases it, a later resumePendingList still sees the
        // purchase.
        inventory.addPurchase(purchase);

        String productId = purchase.getSku();

        // A sku missing from the map returns without any handler callback.
        if (!products.containsKey(productId))
        {
            return;
        }

        Product product = products.get(productId);

        // Only type consumable goes on to the server; any other type that passed canRequest ends
        // without a callback.
        if (product.type.equals("consumable"))
        {
            // The order id to deposit id pair is saved before the server call, so it is on record
            // even if that call fails.
            PurchaseService.saveTransaction(context, CONSUMABLE_DEPOSIT_LOG, purchase.getOrderId(), model.deposit_id);

            deposit(purchase, model.deposit_id, true);
        }
    }

    /**
     * Checks run in this order because products is null until loading finishes, so the loaded
     * check must come before any map lookup; notify false only returns the answer.
     */
    private boolean canRequest(String productId, boolean notify)
    {
            if (!inventoryIsLoaded) 
            {
                if (notify && this.pcHandler != null)
                {
                    pcHandler.onFailure(ApplicationError.notLoadedYetError());
                }

                return false;
            }

            if (!products.containsKey(productId))
            {
                if (notify && this.pcHandler != null)
                {
                    pcHandler.onFailure(ApplicationError.invaildProductError("Product: " + productId + " is not in product list."));
                }

                return false;
            }

            Product product = products.get(productId);

            // The literal is on the left, so a product whose type is null still counts as
            // purchasable.
            if ("non-consumable".equals(product.type))
            {
                if(notify && this.pcHandler != null)
                {        
                    JSONObject error = new JSONObject();
                    try
                    {
                        error.put("productId", "Product: " + productId + " is " + "non-consumable");
                    } 
                    catch (JSONException e)
                    {            
                        e.printStackTrace();
                    }      
                    pcHandler.onFailure(ApplicationError.invaildProductError("Product: " + productId + " is " + "non-consumable"));
                }

                return false;
            }

            // A disposed helper rejects the purchase without telling the handler.
            if (iabHelper == null)
            {
                return false;
            }

            return true;
    }

    @Override
    public void onDestroy()
    {
        if (iabHelper != null)
        {
            iabHelper.dispose();
        }

        // Every later path that needs the helper checks for null, logs or returns false, and does
        // nothing more.
        iabHelper = null;
    }

    /**
     * Returns false once the helper is disposed, otherwise whatever handleActivityResult reports,
     * so the caller knows whether the result was used.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        if (iabHelper == null)
        {
            Log.w(TAG, "onActivityResult : IAB Helper has been disposed");

            return false;
        }

        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void resumePendingList()
    {
        // inventory is null before loading finishes or after a failed load; that case is reported
        // to the load handler as not loaded.
        if (inventory != null)
        {
            List<Purchase> purchases = inventory.getAllPurchases();

            List<Purchase> completedPurchases = new ArrayList<Purchase>();

            Log.d(TAG, "Resume " + purchases.size() + " pending purchases");

            for (Purchase purchase : purchases)
            {
                //Check if the resume data is valid
                boolean canResume = canResume(purchase);

                if (!canResume)
                {
                    continue;
                }

                // An order marked completed is only consumed, not deposited again, so the server
                // is not asked to credit it twice.
                boolean completed = PurchaseService.isPurchaseCompleted(context, COMPLETED_PURCHASE_KEY, purchase.getOrderId());

                if (completed)
                {
                    //if we already deposit earlier, just consume here.
                    completedPurchases.add(purchase);

                    continue;
                }

                // The developer payload is the deposit id set in create; fire is false, so the
                // current purchase handler hears nothing about resumed purchases.
                deposit(purchase, purchase.getDeveloperPayload(), false);        
            }

            if (completedPurchases.size() > 0)
            {            
                Log.d(TAG, "Consume " + completedPurchases.size() + " already completed purchases");

                consume(completedPurchases);
            }        
        }
        else
        {
            if (lpHandler != null)
            {
                lpHandler.onFailure(ApplicationError.notLoadedYetError());
            }
        }        
    }

    /**
     * Skus not in the filtered map and non-consumable products are skipped; products of any other
     * type are resumed.
     */
    private boolean canResume(Purchase purchase)
    {
        String productId = purchase.getSku();

        if (!products.containsKey(productId))
        {
            //This must be a product which is not managed here or a valid transaction that sandbox left unconsumed.
            return false;
        }

        Product product = products.get(productId);

        if (!"non-consumable".equals(product.type))
        {
            return true;
        }

        return false;        
    }

    private void deposit(final Purchase purchase, final String depositId, final boolean fire)
    {
        final GooglePlay play = this;

        String priceCurrencyCode = null;
        String priceAmountMicros = null;
        // If the sku is unknown, currency and amount stay null and are sent as null.
        Product product = products.get(purchase.getSku());
        if(product != null)
        {
            String skuDetailsStr = product.skuDetails.toString();
            try
            {
                // Reads the JSON form of the SKU details by removing the prefix from toString. If
                // a key is missing, the values read so far are kept: a missing amount leaves only
                // the currency set.
                JSONObject skuDetails = new JSONObject(skuDetailsStr.replace("SkuDetails:", ""));
                priceCurrencyCode = skuDetails.getString("price_currency_code");
                // Converts micros to whole units, for example "1200000000" becomes 1200.0 and is
                // sent as "1200.0".
                priceAmountMicros = String.valueOf(Double.valueOf(skuDetails.getString("price_amount_micros"))/1000000);
                priceAmountMicros.substring(1);
            }
            catch (JSONException e)
            {            
                e.printStackTrace();
            }  
        }
        // Sends the Play receipt and signature, the deposit id and the price to the server, naming
        // the store as GooglePlay.
        transactionService.createDepositByReceipt(platform.getGuid(), 
                                                  purchase.getOrderId(), 
                                                  purchase.getSku(),
                                                  depositId, 
                                                  purchase.getOriginalJson(), 
                                                  purchase.getSignature(), 
                                                  purchase.getDeveloperPayload(),
                                                  "GooglePlay",
                                                  priceCurrencyCode,
                                                  priceAmountMicros,
                                                  new ModelHttpResponseHandler<CurrencyInfo>()
        {

            @Override
            public void onSuccess(CurrencyInfo model)
            {
                // Consuming only after the server accepts the receipt means a purchase that failed
                // to deposit stays owned and is retried by the next resumePendingList.
                GooglePlay.this.consume(purchase);
                if (play.pcHandler != null && fire)
                {
                    play.pcHandler.onSuccess(model);
                }
            }

            @Override
            public void onFailure(SYError error)
            {
                //code = 10405 is ok
                if (error.getCode() == 10405)
                {
                    GooglePlay.this.consume(purchase);
                }

                if (play.pcHandler != null && fire)
                {
                    play.pcHandler.onFailure(error);
                }
            }
        });
    }

    private void consume(Purchase purchase)
    {
        // With the helper disposed, the purchase stays unconsumed and unmarked, so a later load
        // retries its deposit.
        if (iabHelper == null)
        {
            Log.w(TAG, "IAB Helper has been disposed");

            return;
        }

        final GooglePlay play = this;

        iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener(){

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result)
            {
                play.onConsumeFinished(purchase, result);
            }
        });
    }

    private void consume(List<Purchase> purchases)
    {
        if (iabHelper == null)
        {
            Log.w(TAG, "IAB Helper has been disposed");

            return;
        }

        final GooglePlay play = this;

        iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener(){

            @Override
            public void onConsumeMultiFinished(
                    List<Purchase> purchases,
                    List<IabResult> results
            )
            {
                // Results are matched to purchases by index, so each purchase is handled with the
                // result at the same position.
                int count = purchases.size();

                for (int i = 0; i < count; i++)
                {
                    Purchase purchase = purchases.get(i);

                    IabResult result = results.get(i);

                    play.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    private void onConsumeFinished(Purchase purchase, IabResult result)
    {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) 
        {
            // Only a successful consumption removes the sku from the inventory and marks the order
            // completed. A failed one only logs, so the next resumePendingList deposits that
            // purchase again.
            inventory.erasePurchase(purchase.getSku());

            PurchaseService.markPurchaseAsCompleted(context, COMPLETED_PURCHASE_KEY, purchase.getOrderId());

            Log.d(TAG, "Consume succeed! " + result);
        } 
        else 
        {
            Log.e(TAG, "Error while consuming: " + result);
        }
    }

	@Override
	public HashMap<String, ArrayList<Product>> getProductsByManagedType(
			HashMap<String, Product> products) {
		return null;
	}    
}
