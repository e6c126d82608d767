/*
 * Robolectric tests of the member search list: which members appear, the like hearts, the three
 * order tabs and the saved search conditions. Before each test the device's location (Shinjuku) is
 * written to the shared preferences, which distance order measures from. Members are added to the
 * stub Store with Ui.member, whose introduction text ends in "です。". cards() reads those texts in
 * on-screen order, giving the list's order. The order tab is persisted as SEARCH_ORDER, the
 * conditions as SEARCH_SEX, SEARCH_AGE1 and SEARCH_AGE2, and the first search after saving
 * conditions is charged the point cost of action 1.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.choose;
import static site.obteno.ui.Ui.find;
import static site.obteno.ui.Ui.image;
import static site.obteno.ui.Ui.item;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.member;
import static site.obteno.ui.Ui.press;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppRunner;
import stub.Store;

/** The member search: its cards and likes, its orders and its conditions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();
    private final Store store = app.server.store;

    @Before
    public void start() throws Exception {
        // This device stands in Shinjuku.
        prefs.edit().putString("LATITUDE", "35.69").putString("LONGITUDE", "139.70").apply();
    }

    /** The cards' self-introductions, in the list's order. */
    private List<String> cards() {
        List<String> texts = app.texts();
        // Texts before the footer label さがす belong to the list; keeping those that end in "です。"
        // leaves one introduction per card.
        return texts.subList(0, texts.indexOf("さがす")).stream().filter(t -> t.endsWith("です。")).toList();
    }

    @Test
    public void searchShowsMembersAndTheHeartLikes() throws Exception {
        Store.User taro = member(store, "たろう", 0, 36, "日本, 大阪府, 大阪市", "34.69", "135.50");
        Store.User jiro = member(store, "じろう", 0, 26, "日本, 東京都, 渋谷区", "35.66", "139.70");
        // Neither an unregistered member nor one who blocks me may appear, so the list shows just
        // two cards.
        member(store, "未登録", 0, 36, "日本, 東京都, 港区", "35.66", "139.73").registered = false;
        Store.User blocker = member(store, "ブロック", 0, 36, "日本, 東京都, 港区", "35.66", "139.73");
        Store.User me = logIn(app);
        blocker.blocks.add(me.id);
        me.likes.add(jiro.id);
        // The list asks for the likes when it opens: open it again from the footer.
        tap(app, "マイページ");
        tap(app, "さがす");

        // じろう (Shibuya) comes before たろう (Osaka) because the default order is by distance from
        // Shinjuku.
        assertEquals(Arrays.asList("じろうです。", "たろうです。"), cards());
        assertShows(app, "東京都　20代後半", "大阪府　30代後半");
        assertEquals(R.drawable.btn_search_like_on, image(item(app, 0).findViewById(R.id.btnFavorite)));
        assertEquals(R.drawable.btn_search_like, image(item(app, 1).findViewById(R.id.btnFavorite)));

        // Likes toggle per card: たろう is liked and じろう unliked, leaving only たろう in the store.
        tap(app, item(app, 1).findViewById(R.id.btnFavorite));
        assertEquals(R.drawable.btn_search_like_on, image(item(app, 1).findViewById(R.id.btnFavorite)));
        tap(app, item(app, 0).findViewById(R.id.btnFavorite));
        assertEquals(R.drawable.btn_search_like, image(item(app, 0).findViewById(R.id.btnFavorite)));
        assertEquals(List.of(taro.id), List.copyOf(me.likes));

        // Taken back on another device meanwhile: the server's word, and the heart stays.
        me.likes.clear();
        tap(app, item(app, 1).findViewById(R.id.btnFavorite));
        assertEquals(List.of("エラー", "登録されていません。", "OK"), app.texts());
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.btn_search_like_on, image(item(app, 1).findViewById(R.id.btnFavorite)));
    }

    @Test
    public void orderTabsSearchAgainInTheirOrder() throws Exception {
        Store.User near = member(store, "ちかい", 1, 31, "日本, 東京都, 渋谷区", "35.66", "139.70");
        Store.User far = member(store, "とおい", 1, 31, "日本, 大阪府, 大阪市", "34.69", "135.50");
        Store.User middle = member(store, "なかほど", 1, 31, "日本, 神奈川県, 横浜市", "35.44", "139.64");
        // Login order puts the latest first: far, then near, then middle.
        near.lastLogin = "2026-01-01 10:00:00";
        far.lastLogin = "2026-02-01 10:00:00";
        middle.lastLogin = "2025-12-01 10:00:00";
        logIn(app);
        assertEquals(List.of("ちかいです。", "なかほどです。", "とおいです。"), cards());
        assertEquals(R.drawable.tab_distance_on, image(find(app, "距離順")));

        tap(app, "ログイン順");
        // SEARCH_ORDER is 0 for distance, 1 for login and 2 for registration.
        assertEquals(1, prefs.getInt("SEARCH_ORDER", -1));
        assertEquals(R.drawable.tab_login_on, image(find(app, "ログイン順")));
        assertEquals(R.drawable.tab_distance, image(find(app, "距離順")));
        assertEquals(List.of("とおいです。", "ちかいです。", "なかほどです。"), cards());

        tap(app, "登録順");
        assertEquals(2, prefs.getInt("SEARCH_ORDER", -1));
        // Registration order is newest first: middle was created last and near first.
        assertEquals(List.of("なかほどです。", "とおいです。", "ちかいです。"), cards());

        tap(app, "距離順");
        assertEquals(0, prefs.getInt("SEARCH_ORDER", -1));
        assertEquals(List.of("ちかいです。", "なかほどです。", "とおいです。"), cards());
    }

    /** Opens the conditions, sets women aged 20 to 29, and saves. */
    private void searchForWomenInTheirTwenties() throws Exception {
        tap(app, "検索条件");
        assertTrue(shown(app) instanceof SearchSettingFragment);
        assertShows(app, "性別", "指定なし", "年齢", "身長", "体型", "タバコ");
        tap(app, "性別");
        // List item 2 is 女性, saved as SEARCH_SEX 2.
        choose(app, 2);
        press(app, AlertDialog.BUTTON_POSITIVE);
        tap(app, "年齢");
        AlertDialog dialog = (AlertDialog) app.dialog();
        // Clicks ageSelect1, then fills age1 and age2 with the lower and upper bound.
        dialog.findViewById(R.id.ageSelect1).performClick();
        ((EditText) dialog.findViewById(R.id.age1)).setText("20");
        ((EditText) dialog.findViewById(R.id.age2)).setText("29");
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertShows(app, "女性", "20〜29歳");
        tap(app, "保存");
    }

    @Test
    public void conditionsAreSavedAndSearchedWithTheirPoint() throws Exception {
        member(store, "はなこ", 1, 26, "日本, 東京都, 港区", "35.66", "139.73");
        member(store, "ゆき", 1, 41, "日本, 東京都, 港区", "35.66", "139.73");
        member(store, "たろう", 0, 26, "日本, 東京都, 港区", "35.66", "139.73");
        // The conditioned search (action 1) costs 30 points.
        store.actionCosts.put(1, 30);
        Store.User me = logIn(app);
        me.points = 100;
        assertEquals(3, cards().size());

        searchForWomenInTheirTwenties();
        assertTrue(shown(app) instanceof SearchListFragment);
        assertEquals(2, prefs.getInt("SEARCH_SEX", 0));
        assertEquals(20, prefs.getInt("SEARCH_AGE1", 0));
        assertEquals(29, prefs.getInt("SEARCH_AGE2", 0));
        // Only はなこ passes: ゆき is outside 20–29 and たろう is of the other sex; 100 − 30 = 70.
        assertEquals(List.of("はなこです。"), cards());
        assertEquals(70, me.points);

        // The point goes with the first search after saving only.
        tap(app, "ログイン順");
        assertEquals(List.of("はなこです。"), cards());
        assertEquals(70, me.points);
    }

    @Test
    public void conditionsBeyondMyPointsOfferThePurchase() throws Exception {
        store.actionCosts.put(1, 30);
        Store.User me = logIn(app);
        me.points = 10;
        searchForWomenInTheirTwenties();
        // 10 points is below the 30 needed, so the point error shows and nothing is deducted; はい
        // then opens the billing screen.
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertEquals(10, me.points);
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(app) instanceof BillingFragment);
    }
}
