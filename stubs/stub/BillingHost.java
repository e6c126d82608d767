/*
 * Stand-in for the Play Store's billing service (not on this machine), the host that the real
 * billing library's client talks to: a Robolectric shadow of BillingClient.Builder (AppRunner's
 * host: robolectric.properties names it) whose build() hands the app a client of this service. It
 * connects at once; answers details for each product asked, a one-time product at one list price;
 * a purchase flow that is launched ends unpaid (the user backs out: USER_CANCELED, no purchase);
 * it owns only the purchases that a test's own call puts there (own, deliver) and owns a consumed
 * one no more. Replies reach the app's listeners on the main looper, as Play's do. The app calls
 * no other member of the client: those are refused.
 */
package stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BillingClient.Builder.class)
public class BillingHost {

    /** The price of every product in the store's catalogue, in yen. */
    private static final int PRICE_YEN = 160;

    /** What the user owns on Play and has not consumed, by purchase token. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** The tokens of the purchases that the app consumed. */
    public static final List<String> consumed = new ArrayList<>();
    /** The client the app built last. */
    private static Client client;

    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    /**
     * No check is made: a builder with no listener set, or without pending purchases enabled,
     * still builds here, while the billing library's build() throws IllegalArgumentException for
     * either.
     */
    @Implementation
    protected BillingClient build() {
        client = new Client(listener);
        return client;
    }

    /** The user owns this purchase on Play (made earlier, not consumed yet). */
    public static void own(Purchase purchase) {
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** The user has just paid for this purchase on Play: Play owns it to the user and tells the app. */
    public static void deliver(Purchase purchase) {
        own(purchase);
        client.answer(() -> client.listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase)));
    }

    /** Play forgets this device's purchases (they outlive a test). */
    public static void reset() {
        owned.clear();
        consumed.clear();
        client = null;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * None of this client's calls checks the connection, so before startConnection or after
     * endConnection they answer as if connected, where the library's client answers
     * SERVICE_DISCONNECTED instead.
     */
    private static class Client extends BillingClient {

        private final PurchasesUpdatedListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private int state = ConnectionState.DISCONNECTED;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private void answer(Runnable reply) {
            main.post(reply);
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            state = ConnectionState.CONNECTED;
            answer(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return state == ConnectionState.CONNECTED;
        }

        @Override
        public void endConnection() {
            state = ConnectionState.CLOSED;
        }

        /**
         * Every id asked is answered as a one-time product at the one price, whatever type it is
         * asked with, and an id the store does not know is answered too, where Play leaves such an
         * id out of the list.
         */
        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
            List<ProductDetails> details = new ArrayList<>();
            try {
                Constructor<ProductDetails> fromJson = ProductDetails.class.getDeclaredConstructor(String.class);
                fromJson.setAccessible(true);
                for (Object asked : params.zza()) {
                    String productId = ((QueryProductDetailsParams.Product) asked).zza();
                    JSONObject offer = new JSONObject().put("priceAmountMicros", PRICE_YEN * 1_000_000L)
                            .put("priceCurrencyCode", "JPY").put("formattedPrice", "￥" + PRICE_YEN);
                    details.add(fromJson.newInstance(new JSONObject().put("productId", productId).put("type", ProductType.INAPP)
                            .put("title", productId).put("name", productId).put("oneTimePurchaseOfferDetails", offer).toString()));
                }
            } catch (ReflectiveOperationException | org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            answer(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            answer(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        /**
         * The product type in the params is never read, so every owned purchase is returned, where
         * Play returns only the purchases of the type asked.
         */
        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
            List<Purchase> purchases = new ArrayList<>(owned.values());
            answer(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            boolean wasOwned = owned.remove(params.getPurchaseToken()) != null;
            if (wasOwned) {
                consumed.add(params.getPurchaseToken());
            }
            int code = wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            answer(() -> consumeListener.onConsumeResponse(result(code), params.getPurchaseToken()));
        }

        private static UnsupportedOperationException notMade() {
            return new UnsupportedOperationException("the app makes no such call");
        }

        @Override
        public int getConnectionState() {
            throw notMade();
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            throw notMade();
        }

        @Override
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener dialogListener) {
            throw notMade();
        }

        @Override
        public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener dialogListener) {
            throw notMade();
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener messageListener) {
            throw notMade();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
            throw notMade();
        }

        @Override
        public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener detailsListener) {
            throw notMade();
        }

        @Override
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener detailsListener) {
            throw notMade();
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
            throw notMade();
        }

        @Override
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener availabilityListener) {
            throw notMade();
        }

        @Override
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener availabilityListener) {
            throw notMade();
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
            throw notMade();
        }

        @Override
        public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener historyListener) {
            throw notMade();
        }

        @Override
        public void queryPurchasesAsync(String productType, PurchasesResponseListener purchasesListener) {
            throw notMade();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            throw notMade();
        }
    }
}
