/*
 * Robolectric tests of the points screen and its Play billing purchases. Each test starts as a
 * logged-in member with 30 points on the ポイント tab, after the billing client singleton has been
 * reset by reflection. Purchases are built as Play Purchase objects and handed to BillingHost in
 * one of two ways: as a fresh delivery, or as an owned purchase that is found when the screen
 * opens. The tests then read the member's points in the stub Store, BillingHost's consumed and
 * owned lists, the server's creditedPurchases and the dialog texts. Each purchase carries
 * AppUtils.md5 of a uid as its account id, and only the logged-in member's hash is credited.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.tap;

import android.widget.ImageView;

import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import model.ProductItem;
import site.tt2.obteno.billing.BillingClientLifecycle;
import stub.AppRunner;
import stub.BillingHost;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PointsTest {

    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * The member logged in by openPoints; tests set and read its points directly in the stub
     * store.
     */
    private Store.User me;

    /** A member with 30 points on the points screen (footer tab 5). */
    @Before
    public void openPoints() throws Exception {
        // Each test is a fresh start of the app: a new process has no billing client yet.
        Field instance = BillingClientLifecycle.class.getDeclaredField("INSTANCE");
        // getDeclaredField plus setAccessible lets the reflective write reach the field whatever
        // its access modifier.
        instance.setAccessible(true);
        // The field is static, so the target is null; writing null drops any client an earlier
        // test in the same JVM left behind.
        instance.set(null, null);
        me = logIn(app);
        // Set before the tab is tapped, so the screen renders "30 pt" from the store.
        me.points = 30;
        tap(app, "ポイント");
    }

    /** A purchase as Play hands it over: its JSON and its signature. */
    private Purchase purchase(String productId, String token, String account, boolean acknowledged) throws Exception {
        // The token also ends the order id, so two purchases with different tokens never share
        // one; purchaseTime is now, and the signature string is passed through unchanged.
        return new Purchase(new JSONObject().put("orderId", "GPA.3372-" + token).put("packageName", "site.obteno.ui")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("obfuscatedAccountId", account).put("acknowledged", acknowledged)
                .put("quantity", 1).toString(), "c2lnbmVkIGJ5IFBsYXk=");
    }

    @Test
    public void aBannerLaunchesPlaysPurchaseFlowWhichEndsUnpaid() throws Exception {
        assertTrue(shown(app) instanceof BillingFragment);
        assertShows(app, "30 pt");
        // One 購入 entry is expected for each of the store's three products.
        assertEquals(3, Collections.frequency(app.texts(), "[購入]"));
        List<String> offered = new ArrayList<>();
        for (ProductItem product : ((MainActivity) app.activity).productList) {
            offered.add(product.productId + " " + product.imageUrl);
        }
        List<String> sold = new ArrayList<>();
        for (Store.Product product : app.server.store.products) {
            sold.add(product.productId + " " + app.server.url(product.imagePath));
        }
        // The list MainActivity received must match the server's products in order, with each
        // image path resolved to the stub server's full URL.
        assertEquals(sold, offered);
        ImageView banner = shown(app).requireView().findViewById(R.id.banner);
        assertNotNull(banner.getDrawable());

        // Play knows the products, so its purchase sheet opens; the user backs out of it.
        tap(app, "購入");
        // Backing out of Play's sheet leaves no dialog, no points change and nothing owned or
        // credited.
        assertNull(app.dialog());
        assertEquals(30, me.points);
        assertTrue(BillingHost.owned.isEmpty());
        assertTrue(app.server.store.creditedPurchases.isEmpty());
    }

    @Test
    public void aDeliveredPurchaseIsCreditedAndConsumedAndAnAcknowledgedOneIsOnlyConsumed() throws Exception {
        // An unacknowledged purchase for this member is credited and consumed: 30 + 550 = 580, and
        // token-1 becomes the only consumed token.
        BillingHost.deliver(purchase("point_550", "token-1", AppUtils.md5(me.uid), false));
        app.settle();
        assertShows(app, "550ポイントを購入しました。");
        assertEquals(580, me.points);
        assertEquals(List.of("token-1"), BillingHost.consumed);
        tap(app, "OK");
        assertShows(app, "580 pt");

        // An already acknowledged purchase is consumed but not credited: points stay 580, and
        // token-2 never reaches creditedPurchases.
        BillingHost.deliver(purchase("point_100", "token-2", AppUtils.md5(me.uid), true));
        app.settle();
        assertEquals(580, me.points);
        assertFalse(app.server.store.creditedPurchases.contains("token-2"));
        assertEquals(List.of("token-1", "token-2"), BillingHost.consumed);
    }

    @Test
    public void anOwnedPurchaseIsCreditedOnceWhenThePointsScreenOpens() throws Exception {
        Purchase bought = purchase("point_550", "token-3", AppUtils.md5(me.uid), false);
        // The purchase is only owned, not delivered, so it is picked up when the points tab opens
        // again by way of マイページ.
        BillingHost.own(bought);
        tap(app, "マイページ");
        tap(app, "ポイント");
        assertShows(app, "550ポイントを購入しました。");
        assertEquals(580, me.points);
        // An empty owned list means the app consumed the purchase after crediting it.
        assertTrue(BillingHost.owned.isEmpty());
        tap(app, "OK");

        // Play hands the same purchase over again: the server credits it no second time.
        BillingHost.own(bought);
        tap(app, "マイページ");
        tap(app, "ポイント");
        // No dialog and no second 550: the server's record of token-3 blocks the repeated credit,
        // and the purchase is still consumed.
        assertNull(app.dialog());
        assertEquals(580, me.points);
        assertTrue(BillingHost.owned.isEmpty());
    }

    @Test
    public void aPurchaseMadeForAnotherAccountIsRefused() throws Exception {
        // The account id is hashed from a different string, so it does not match this member and
        // the purchase is refused.
        BillingHost.deliver(purchase("point_550", "token-4", AppUtils.md5("another member"), false));
        app.settle();

        assertShows(app, "購入情報を確認できませんでした。");
        assertEquals(30, me.points);
        assertTrue(app.server.store.creditedPurchases.isEmpty());
    }
}
