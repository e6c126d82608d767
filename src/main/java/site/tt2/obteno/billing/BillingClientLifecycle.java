/*
 * Wraps one Google Play BillingClient for the whole process. A lifecycle owner drives create and
 * destroy, and this class receives every callback from the client. create builds a fresh client
 * and connects it; when setup reports OK, it queries owned in-app purchases. Those results, like
 * the ones from onPurchasesUpdated, are posted to purchaseUpdates. queryProductDetails caches the
 * returned details by product id, and launchBillingFlow proceeds only for ids found in that cache,
 * so details must be queried before a purchase.
 */
package site.tt2.obteno.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import site.obteno.ui.Logger;

/**
 * This Repository lets the app listen to the billingClient connection, query for available products, and query for
 * existing purchases. This will notify interested clients about new purchases through the LiveData update method.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {
    /**
     * The Google Play Billing library's client
     */
    private BillingClient billingClient = null;

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * The purchase updates reported by Google Play.
     * <p>
     * onPurchasesUpdated is called by the Billing Library when new purchases are detected.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdates = new SingleLiveEvent<>();

    /**
     * Context for every BillingClient built in create.
     */
    private final Application application;
    /**
     * Product details keyed by product id, posted when queryProductDetails completes.
     */
    private final MutableLiveData<Map<String, ProductDetails>> productDetailsMap = new MutableLiveData<>();

    /**
     * Stores the application used to build the BillingClient.
     */
    private BillingClientLifecycle(Application application) {
        // Does not build the client; create must run before any query, consume or purchase call.
        this.application = application;
    }

    /**
     * Creates the single instance lazily. The application passed on later calls is ignored, so the
     * first caller's application is kept.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                // Checking again inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Logs the result of a consume call
     *
     * @param purchase input purchase
     * @param billingResult result of the consume call
     * @param purchaseToken input purchaseToken
     */
    private static void handleConsumeResult(
            Purchase purchase, BillingResult billingResult, String purchaseToken) {
        Logger.debugTagged(
                "BillingClientLifecycle consumePurchase",
                 purchase + "/" + billingResult.getDebugMessage());
        // The Response Code is OK
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Success is only logged; this method never notifies any observer.
            Logger.debugTagged("BillingClientLifecycle consumePurchase", "Success! / " + purchase);
        }
    }

    /**
     * Check if any purchases are available or not and adds to {@link #purchaseUpdates}.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // A null list is logged differently, but it is still posted.
        Log.d(
                "BillingClientLifecycle",
                purchasesList != null
                        ? "processPurchases: " + purchasesList.size()  + " purchase(s)"
                        : "processPurchases: with no purchases"
        );
        // Posts the list, which may be null, to purchaseUpdates for its observers.
        this.purchaseUpdates.postValue(purchasesList);
    }

    /**
     * Receives the product details queried by queryProductDetails.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                 List<ProductDetails> skuDetailsList) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // Only an OK result replaces the cache; any other code keeps the previous map.
        if (response == BillingClient.BillingResponseCode.OK) {
            Logger.debugTagged("BillingClientLifecycle",
                    "onProductDetailsResponse: " + response + " " + debugMessage);
            Map< String, ProductDetails > newSkusDetailList =
                    new HashMap< String, ProductDetails >();
            // An empty result posts an empty map, so once it is delivered, getProductDetails
            // returns null for every id.
            if (skuDetailsList.size() == 0) {
                // Clear the productDetailsMap
                productDetailsMap.postValue(Collections.emptyMap());
                return;
            } else {
                // If a product id appears twice, the later entry replaces the earlier one in the
                // map.
                for (ProductDetails skuDetails : skuDetailsList) {
                    // Fill the productDetailsMap with the items returned by the Google Play server.
                    newSkusDetailList.put(skuDetails.getProductId(), skuDetails);
                    Logger.debugTagged(
                            "BillingClientLifecycle",
                            "onProductDetailsResponse productDetails: " + skuDetails);
                }
                // postValue updates the map asynchronously, so getProductDetails sees the new
                // details only after the post is delivered on the main thread.
                productDetailsMap.postValue(newSkusDetailList);
            }
        } else {
            Logger.debugTagged("BillingClientLifecycle",
                    "onSkuDetailsResponse: " + response + " " + debugMessage);
        }
    }
    /**
     * Creates the BillingClient and starts the connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Logger.debugTagged("BillingClientLifecycle", "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, need to create a new one after disconnecting.
        if (billingClient != null
                && billingClient.isReady()) {

            Logger.debugTagged("BillingClientLifecycle",
                    "BillingClient can only be used once"
                    + " -- closing connection and reconnect");

            // A ready client is closed before it is replaced, so its connection is not left open.
            billingClient.endConnection();
        }
        // The new client reports purchase results to onPurchasesUpdated and accepts pending
        // purchases.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Logger.debugTagged("BillingClientLifecycle",
                    "BillingClient: Start connection...");
            // Connection setup completes in onBillingSetupFinished, and a dropped connection is
            // reported to onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    /**
     * Ends the BillingClient connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Logger.debugTagged("BillingClientLifecycle", "ON_DESTROY");
        //noinspection ConstantConditions
        if (billingClient.isReady()) {
            Log.d("BillingClientLifecycle", "BillingClient can only be used once -- closing connection");
            // Closes the connection; a later create call builds a new client.
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.debugTagged("BillingClientLifecycle",
                String.format("onPurchasesUpdated: %s %s", response, debugMessage));
        // Only case 0 forwards purchases. The other cases only log, so cancellations and errors
        // never reach purchaseUpdates.
        switch (response) {
            case 0: // OK or null purchase list
                if (purchases == null) {
                    Logger.debugTagged("BillingClientLifecycle",
                            "onPurchasesUpdated: null purchase list");
                    // A null list on an OK result is still posted, as null.
                    processPurchases(null);
                } else {
                    Logger.debugTagged("BillingClientLifecycle",
                            "onPurchasesUpdated: " + purchases);
                    processPurchases(purchases);
                }
                break;

            case 1: // USER_CANCELED
                Logger.debugTagged("BillingClientLifecycle",
                        "onPurchasesUpdated: USER_CANCELED the purchase");
                break;

            case 5: // DEVELOPER_ERROR
                Logger.debugTagged("BillingClientLifecycle", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;

            case 7: // ITEM_ALREADY_OWNED
                Logger.debugTagged("BillingClientLifecycle",
                        "onPurchasesUpdated: The user already owns this item");
                break;

            // Any unlisted response code is ignored without logging beyond the line above.
            default: // other response codes are ignored
        }
    }
    /**
     * Called when the setup of the BillingClient connection finishes.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        Log.d("BillingClientLifecycle", "onBillingSetupFinished: " + response + " " + billingResult.getDebugMessage());

        // Check if the initialization was successfully.
        // If so, query existing Google Play purchases
        if (response == BillingClient.BillingResponseCode.OK) {
            // Only a successful setup triggers the query for owned purchases.
            queryPurchases();
        }
    }

    /**
     * Receives the result of queryPurchases.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult,
                                     List<Purchase> purchasesList) {
        // Posts the returned list whatever the billing response code is.
        processPurchases(purchasesList);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; no reconnection is attempted here.
        Logger.debugTagged("BillingClientLifecycle", "onBillingServiceDisconnected");
    }

    /** Consume {@link Purchase} asynchronously for ITEM_TYPE_INAPP purchase. */
    public void consumePurchase(Purchase purchase) {
        // Consumption is identified only by the purchase's token.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The lambda captures the purchase so that the result can be logged with it.
        com.android.billingclient.api.ConsumeResponseListener listener = (billingResult, purchaseToken) -> handleConsumeResult(purchase, billingResult, purchaseToken);
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Gets the ProductDetails of a product id from the productDetailsMap.
     */
    public ProductDetails getProductDetails(String productId) {
        // Returns null when no details have been delivered yet, or when the id was not in the last
        // successful query.
        if (productDetailsMap.getValue() == null || !productDetailsMap.getValue().containsKey(productId)) {
            return null;
        }
        return productDetailsMap.getValue().get(productId);
    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it requires
     * an Activity reference.
     */
    public int launchBillingFlow(Activity activity, String sku,     String obfuscatedAccountId) {
        // When the client is not ready, this is only logged and the method continues to the
        // details lookup.
        if (!billingClient.isReady()) {
            Log.e("BillingClientLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        ProductDetails skuDetails = getProductDetails(sku);

        // With no cached details, the method returns 100 instead of a Play response code, and no
        // flow is launched.
        if (skuDetails == null) {
            Logger.debugTagged("BillingClientLifecycle", "launchBillingFlow: Could not find ProductDetails to make purchase.");
            // No product details cached for this product id
            return 100;
        }

        Logger.debugTagged("BillingClientLifecycle launchBillingFlow",
                "obfuscatedAccountId: " + obfuscatedAccountId);

        // Exactly one product is bought per flow.
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams
                        .newBuilder()
                        .setProductDetails(skuDetails)
                        .build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();

        // Opens Play's purchase screen. The returned code reflects only the launch; the purchase
        // result arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        Logger.debugTagged("BillingClientLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * Queries the details of the given in-app products; the result arrives in the
     * product details callback.
     */
    public void queryProductDetails(List<String> products) {
        Logger.debugTagged("BillingClientLifecycle", "queryProductDetails");
        // An empty list returns without a query and leaves the cached details unchanged.
        if (products.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product>
                queryProduct = new ArrayList< >();
        // Every id is queried as an in-app product.
        for(String productId: products) {
            queryProduct.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProduct)
                        .build();
        Logger.debugTagged("BillingClientLifecycle", "querySkuDetailsAsync");
        // The result arrives in onProductDetailsResponse, which rebuilds the cache.
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                this);
    }

    /** Query Google Play Billing for existing in-app purchases. */
    public void queryPurchases() {
        // When the client is not ready, nothing is queried and nothing is posted.
        if (!billingClient.isReady()) {
            Logger.debugTagged("BillingClientLifecycle",
                    "queryPurchases: BillingClient is not ready");
            return;
        }

        // The same value as BillingClient.ProductType.INAPP, which queryProductDetails uses.
        final String SKU_TYPE = "inapp";

        QueryPurchasesParams
                queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(SKU_TYPE)
                .build();

        // The result arrives in onQueryPurchasesResponse, which posts it to purchaseUpdates.
        billingClient.queryPurchasesAsync(queryParams, this);
    }
}
