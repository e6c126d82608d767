/* Part of the app server's stand-in (see StubServer): points, actions' costs and point products. */
package stub;

import static stub.StubServer.row;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class PointEndpoints {

    /** What an action costs (Store.actionCosts) until a test or the operator sets other prices. */
    static void register(StubServer server) {
        Store store = server.store;
        store.actionCosts.put(0, 0);   // board list
        store.actionCosts.put(1, 0);   // member search
        store.actionCosts.put(3, 0);   // board post
        store.actionCosts.put(4, 10);  // a board post's image
        store.actionCosts.put(5, 20);  // a board post's video
        store.actionCosts.put(6, 5);   // a member's full photo
        store.actionCosts.put(9, 10);  // a message
        store.actionCosts.put(14, 50); // setting a member free (limit)
        server.on("getActionPoint", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            return row("SUCCESS", cost(store, request.getInt("action")));
        });
        server.on("getActionPointSummary", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            return row("SUCCESS", cost(store, request.getInt("mode")));
        });
        server.on("usePoint", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String refused = charge(store, me, request.getInt("action"));
            return refused != null ? refused : row("SUCCESS", me.points);
        });
        store.products.add(new Store.Product("point_100", store.keep(banner(0xE91E63)), 100));
        store.products.add(new Store.Product("point_550", store.keep(banner(0x9C27B0)), 550));
        store.products.add(new Store.Product("point_1200", store.keep(banner(0x3F51B5)), 1200));
        // The catalogue: one row a product, its Play product id and its banner (no status word).
        server.on("getProductIds", request -> {
            StringBuilder rows = new StringBuilder();
            for (Store.Product product : store.byKey(request.get("key")) == null ? List.<Store.Product>of() : store.products) {
                rows.append(row(product.productId, server.url(product.imagePath))).append('\n');
            }
            return rows.toString();
        });
        // A purchase that Play delivered to the app: what can be checked without Play is checked
        // (a known product, bought for this member, purchased), and it is credited once per token.
        server.on("registerPurchase", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            JSONObject purchase;
            try {
                purchase = new JSONObject(request.get("json"));
            } catch (JSONException e) {
                return row("FAILED", "購入情報が読めません。");
            }
            // One product a purchase: Play names it in productId, or as the one entry of productIds.
            String productId = purchase.has("productIds") ? purchase.getJSONArray("productIds").optString(0) : purchase.optString("productId");
            Store.Product product = null;
            for (Store.Product known : store.products) {
                if (known.productId.equals(productId)) {
                    product = known;
                }
            }
            String token = purchase.optString("purchaseToken");
            if (product == null || token.isEmpty() || purchase.optInt("purchaseState", -1) != 0
                    || !md5(me.uid).equals(purchase.optString("obfuscatedAccountId"))) {
                return row("FAILED", "購入情報を確認できませんでした。");
            }
            if (!store.creditedPurchases.add(token)) {
                return row("SUCCESS", 0);
            }
            me.points += product.points;
            return row("SUCCESS", product.points);
        });
    }

    /** A banner image of one colour, as PNG. */
    public static Store.Upload banner(int rgb) {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Store.Upload("banner.png", "image/png", png.toByteArray());
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static int cost(Store store, int action) {
        return store.actionCosts.getOrDefault(action, 0);
    }

    /** Takes the action's price (Store.actionCosts) from the member; the FAILED reply (GERROR) when the points are not enough, else null. */
    static String charge(Store store, Store.User me, int action) {
        int points = cost(store, action);
        if (points > me.points) {
            return row("FAILED", "ポイントが足りません。", "GERROR");
        }
        me.points -= points;
        return null;
    }
}
