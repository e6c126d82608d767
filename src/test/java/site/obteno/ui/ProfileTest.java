/*
 * Robolectric tests of a member's profile, opened from a search card, and of the favorites list.
 * They also cover the paid actions (viewing the photo, lifting the limit, sending a message with a
 * picture) and the report and block dialogs. Each test starts with one registered member, はなこ, in
 * the stub Store. Because she is the only member, she is the search list's first card, which
 * openProfile taps after logging in. Points are set directly on the Store user before a paid
 * action and read back afterwards to check the charge, or to check that nothing was taken when the
 * points fall short.
 */
package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.fetch;
import static site.obteno.ui.Ui.fromMyPage;
import static site.obteno.ui.Ui.image;
import static site.obteno.ui.Ui.item;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.member;
import static site.obteno.ui.Ui.over;
import static site.obteno.ui.Ui.press;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import android.app.AlertDialog;

import androidx.databinding.DataBindingUtil;

import app.binding.ProfileBaseBinding;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.AppRunner;
import stub.DocumentPicker;
import stub.Store;

/** A member's profile (from a search card), its actions, and the favorites list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ProfileTest {

    @Rule
    public final AppRunner app = new AppRunner();
    private final Store store = app.server.store;
    private Store.User hanako;

    @Before
    public void start() throws Exception {
        hanako = member(store, "はなこ", 1, 28, "日本, 大阪府, 大阪市", "34.69", "135.50");
        hanako.message = "よろしく\nお願いします";
        hanako.height = "160";
        // These two parameter codes are what the first test expects to see rendered under 体型 and
        // タバコ.
        hanako.params[0] = "1";
        hanako.params[3] = "0";
    }

    /**
     * Reads a resource string formatted with args, so assertions follow the resource rather than a
     * copied literal; for example, dialog_confirm_limit with 50.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Logs in and taps the first search card. */
    private Store.User openProfile() throws Exception {
        Store.User me = logIn(app);
        tap(app, item(app, 0).findViewById(R.id.layout));
        assertTrue(shown(app) instanceof ProfileFragment);
        return me;
    }

    /**
     * Fetched anew on each call from the currently shown fragment's view, so after a tap it
     * reflects the view then on screen.
     */
    private ProfileBaseBinding profile() {
        return DataBindingUtil.getBinding(shown(app).requireView());
    }

    @Test
    public void cardOpensTheProfileAndItsHeartKeepsTheFavorite() throws Exception {
        Store.User me = logIn(app);
        // Already freed and favorited, so both the limit and like buttons start in their "on"
        // images.
        me.freed.add(hanako.id);
        me.favorites.add(hanako.id);
        tap(app, item(app, 0).findViewById(R.id.layout));

        assertShows(app, "はなこ", "大阪府 大阪市　20代後半", "よろしく\nお願いします",
                "ニックネーム", "年齢", "28歳", "住まい", "大阪府", "身長", "160cm", "体型", "普通", "タバコ", "吸う");
        assertEquals(R.drawable.btn_search_like_on, image(profile().likeButton));
        assertEquals(R.drawable.ptpg_break_menu_on, image(profile().limitButton));

        // Each tap flips both the heart image and the store's favorites set: on, off and back on.
        tap(app, "お気に入り");
        assertEquals(R.drawable.btn_search_like, image(profile().likeButton));
        assertTrue(me.favorites.isEmpty());
        tap(app, "お気に入り");
        assertEquals(R.drawable.btn_search_like_on, image(profile().likeButton));
        assertEquals(List.of(hanako.id), List.copyOf(me.favorites));
    }

    @Test
    public void favoritesListOpensProfilesAndItsHeartRemoves() throws Exception {
        Store.User yuki = member(store, "ゆき", 1, 41, "日本, 東京都, 港区", "35.66", "139.73");
        Store.User me = logIn(app);
        me.favorites.add(hanako.id);
        me.favorites.add(yuki.id);
        // My page's favorites icon (the binding calls it secondButton).
        fromMyPage(app, page -> page.secondButton);
        assertTrue(shown(app) instanceof FavoriteFragment);
        // The list cards show the prefecture only; ゆき at 41 appears as 40代前半.
        assertShows(app, "大阪府　20代後半", "よろしく\nお願いします", "東京都　40代前半", "ゆきです。");

        // Row 1 is ゆき, the second favorite added.
        tap(app, item(app, 1).findViewById(R.id.layout));
        assertTrue(shown(app) instanceof ProfileFragment);
        assertShows(app, "ゆき");
        back(app);

        assertTrue(shown(app) instanceof FavoriteFragment);
        // In the favorites list the heart removes rather than toggles: ゆき's row leaves the list
        // and only はなこ stays a favorite.
        tap(app, item(app, 1).findViewById(R.id.btnFavorite));
        assertFalse(app.texts().contains("ゆきです。"));
        assertShows(app, "よろしく\nお願いします");
        assertEquals(List.of(hanako.id), List.copyOf(me.favorites));
    }

    @Test
    public void photoCostsItsPointsAndATapClosesIt() throws Exception {
        // store.keep stores the upload and returns the path the profile uses for her picture.
        hanako.picture = store.keep(new Store.Upload("hanako.png", "image/png", new byte[] {1, 2, 3}));
        Store.User me = openProfile();
        // Set after the profile opens and before the photo is tapped: 7 → 2 after one view, so a
        // view costs 5 here.
        me.points = 7;
        assertShows(app, text(R.string.text_profile_photo_point));

        tap(app, "写真");
        assertEquals(2, me.points);
        assertTrue(over(app) instanceof ShowImageFragment);
        tap(app, "閉じる");
        assertNull(over(app));
        assertTrue(shown(app) instanceof ProfileFragment);

        // With only 2 points left the second view is refused with the point error dialog, nothing
        // is deducted and no viewer opens.
        tap(app, "写真");
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertEquals(2, me.points);
        assertNull(over(app));
    }

    @Test
    public void reportThenBlockLeavesForTheMessages() throws Exception {
        Store.User me = openProfile();
        tap(app, "通報・ブロック");
        assertShows(app, "通報する", "ブロックする");
        // The positive button of the first dialog picks 通報する (report).
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertShows(app, text(R.string.dialog_confirm_report));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertShows(app, text(R.string.dialog_report_result));
        assertEquals(List.of(hanako.id), List.copyOf(me.reports));
        press(app, AlertDialog.BUTTON_POSITIVE);

        // Opened again, the reported member offers the block only.
        tap(app, "さがす");
        tap(app, item(app, 0).findViewById(R.id.layout));
        tap(app, "通報・ブロック");
        assertShows(app, text(R.string.dialog_confirm_block));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertShows(app, text(R.string.dialog_block_result));
        assertEquals(List.of(hanako.id), List.copyOf(me.blocks));
        press(app, AlertDialog.BUTTON_POSITIVE);
        // After a block, the app leaves the profile for the message threads.
        assertTrue(shown(app) instanceof MessageThreadFragment);
    }

    @Test
    public void memberGoneSinceTheSearchShowsTheServersWord() throws Exception {
        Store.User me = logIn(app);
        // She blocks me after the search list has loaded, so her card still shows but opening it
        // returns the server's error text.
        hanako.blocks.add(me.id);
        tap(app, item(app, 0).findViewById(R.id.layout));
        assertEquals(List.of("エラー", "このユーザーは退会したか、表示できません。", "OK"), app.texts());
    }

    @Test
    public void limitIsConfirmedAndPaid() throws Exception {
        Store.User me = openProfile();
        // 10 points is below the 50 the confirmation quotes, so confirming shows the point error
        // and frees nobody.
        me.points = 10;
        tap(app, "制限解除");
        assertShows(app, text(R.string.dialog_confirm_limit, 50));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertTrue(me.freed.isEmpty());
        cancelDialog();

        me.points = 60;
        tap(app, "制限解除");
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertShows(app, text(R.string.dialog_limit_result));
        assertEquals(R.drawable.ptpg_break_menu_on, image(profile().limitButton));
        assertEquals(List.of(hanako.id), List.copyOf(me.freed));
        // 60 − 50 = 10 after the limit is lifted.
        assertEquals(10, me.points);
    }

    @Test
    public void messageWithAPictureIsSentAndPaid() throws Exception {
        Store.User me = openProfile();
        // An empty message is stopped before any charge with dialog_empty_message.
        tap(app, "送信");
        assertShows(app, text(R.string.dialog_empty_message));
        press(app, AlertDialog.BUTTON_POSITIVE);

        tap(app, "添付");
        assertShows(app, "画像", "動画");
        // The positive button picks 画像; DocumentPicker then feeds the picked file's bytes to the
        // app.
        press(app, AlertDialog.BUTTON_POSITIVE);
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        DocumentPicker.pick(app, "photo.png", "image/png", photo);
        assertEquals(R.drawable.btn_tweet_ptw_on, image(profile().attachButton));
        profile().inputField.setText("こんにちは");

        // 5 points is too few: the point error shows and no thread is created.
        me.points = 5;
        tap(app, "送信");
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertTrue(store.threads.isEmpty());
        cancelDialog();

        me.points = 30;
        tap(app, "送信");
        assertShows(app, text(R.string.dialog_send_result));
        // 30 → 20, so a message with a picture costs 10 here.
        assertEquals(20, me.points);
        Store.Message sent = store.threads.get(0).messages.get(0);
        assertEquals("こんにちは", sent.text);
        assertEquals(hanako.id, store.threads.get(0).partnerOf(me.id));
        // The stored message's image path serves back exactly the picked bytes.
        assertArrayEquals(photo, fetch(app, sent.image));
        press(app, AlertDialog.BUTTON_POSITIVE);
        // After the result is confirmed, the attach icon and the input field are reset.
        assertEquals(R.drawable.btn_tweet_ptw, image(profile().attachButton));
        assertEquals("", profile().inputField.getText().toString());
    }

    /** Backs out of the open dialog. */
    private void cancelDialog() throws Exception {
        // Cancels rather than pressing a button, so the point error's はい action, which would lead
        // elsewhere, never runs.
        app.dialog().cancel();
        app.settle();
    }
}
