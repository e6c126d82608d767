package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Screens.image;
import static site.obteno.ui.Screens.item;
import static site.obteno.ui.Screens.press;
import static site.obteno.ui.Screens.shown;
import static site.obteno.ui.Screens.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.databinding.DataBindingUtil;

import app.binding.BaseActionListBinding;
import app.binding.ProfileBaseBinding;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.AppRunner;
import stub.Store;

/** A member's profile (from a search card), its actions, and the favorites list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ProfileTest {

    private AppRunner app;
    private Store store;
    private Store.User hanako;

    @Before
    public void start() throws Exception {
        app = new AppRunner();
        store = app.server.store;
        hanako = SearchTest.member(store, "はなこ", 1, 28, "日本, 大阪府, 大阪市", "34.69", "135.50");
        hanako.message = "よろしく\nお願いします";
        hanako.height = "160";
        hanako.params[0] = "1";
        hanako.params[3] = "0";
    }

    @After
    public void stop() {
        app.stop();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Logs in and taps the first search card. */
    private Store.User openProfile() throws Exception {
        Store.User me = app.logIn();
        tap(app, item(app, 0).findViewById(R.id.layout));
        assertTrue(shown(app) instanceof ProfileFragment);
        return me;
    }

    private ProfileBaseBinding profile() {
        return DataBindingUtil.getBinding(shown(app).requireView());
    }

    @Test
    public void cardOpensTheProfileAndItsHeartKeepsTheFavorite() throws Exception {
        Store.User me = app.logIn();
        me.freed.add(hanako.id);
        me.favorites.add(hanako.id);
        tap(app, item(app, 0).findViewById(R.id.layout));

        List<String> texts = app.texts();
        assertTrue(texts.containsAll(List.of("はなこ", "大阪府 大阪市　20代後半", "よろしく\nお願いします",
                "ニックネーム", "年齢", "28歳", "住まい", "大阪府", "身長", "160cm", "体型", "普通", "タバコ", "吸う")));
        assertEquals(R.drawable.btn_search_like_on, image(profile().searchButton));
        assertEquals(R.drawable.ptpg_break_menu_on, image(profile().sortButton));

        tap(app, "お気に入り");
        assertEquals(R.drawable.btn_search_like, image(profile().searchButton));
        assertTrue(me.favorites.isEmpty());
        tap(app, "お気に入り");
        assertEquals(R.drawable.btn_search_like_on, image(profile().searchButton));
        assertEquals(List.of(hanako.id), List.copyOf(me.favorites));
    }

    @Test
    public void favoritesListOpensProfilesAndItsHeartRemoves() throws Exception {
        Store.User yuki = SearchTest.member(store, "ゆき", 1, 41, "日本, 東京都, 港区", "35.66", "139.73");
        Store.User me = app.logIn();
        me.favorites.add(hanako.id);
        me.favorites.add(yuki.id);
        tap(app, "マイページ");
        // My page's favorites icon (the binding calls it secondButton).
        tap(app, ((BaseActionListBinding) DataBindingUtil.getBinding(shown(app).requireView())).secondButton);
        assertTrue(shown(app) instanceof FavoriteFragment);
        assertTrue(app.texts().containsAll(List.of("大阪府　20代後半", "よろしく\nお願いします", "東京都　40代前半", "ゆきです。")));

        tap(app, item(app, 1).findViewById(R.id.layout));
        assertTrue(shown(app) instanceof ProfileFragment);
        assertTrue(app.texts().contains("ゆき"));
        ((MainActivity) app.activity).getOnBackPressedDispatcher().onBackPressed();
        app.settle();

        assertTrue(shown(app) instanceof FavoriteFragment);
        tap(app, item(app, 1).findViewById(R.id.btnFavorite));
        assertFalse(app.texts().contains("ゆきです。"));
        assertTrue(app.texts().contains("よろしく\nお願いします"));
        assertEquals(List.of(hanako.id), List.copyOf(me.favorites));
    }

    @Test
    public void photoCostsItsPointsAndATapClosesIt() throws Exception {
        hanako.picture = store.keep(new Store.Upload("hanako.png", "image/png", new byte[] {1, 2, 3}));
        Store.User me = openProfile();
        me.points = 7;
        assertTrue(app.texts().contains(text(R.string.text_profile_photo_point)));

        tap(app, "写真");
        assertEquals(2, me.points);
        assertTrue(((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof ShowImageFragment);
        tap(app, "閉じる");
        assertNull(((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView));
        assertTrue(shown(app) instanceof ProfileFragment);

        tap(app, "写真");
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertEquals(2, me.points);
        assertNull(((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView));
    }

    @Test
    public void reportThenBlockLeavesForTheMessages() throws Exception {
        Store.User me = openProfile();
        tap(app, "通報・ブロック");
        assertTrue(app.texts().containsAll(List.of("通報する", "ブロックする")));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(text(R.string.dialog_confirm_report)));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(text(R.string.dialog_report_result)));
        assertEquals(List.of(hanako.id), List.copyOf(me.reports));
        press(app, AlertDialog.BUTTON_POSITIVE);

        // Opened again, the reported member offers the block only.
        tap(app, "さがす");
        tap(app, item(app, 0).findViewById(R.id.layout));
        tap(app, "通報・ブロック");
        assertTrue(app.texts().contains(text(R.string.dialog_confirm_block)));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(text(R.string.dialog_block_result)));
        assertEquals(List.of(hanako.id), List.copyOf(me.blocks));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(app) instanceof MessageThreadFragment);
    }

    @Test
    public void memberGoneSinceTheSearchShowsTheServersWord() throws Exception {
        Store.User me = app.logIn();
        hanako.blocks.add(me.id);
        tap(app, item(app, 0).findViewById(R.id.layout));
        assertEquals(List.of("エラー", "このユーザーは退会したか、表示できません。", "OK"), app.texts());
    }

    @Test
    public void limitIsConfirmedAndPaid() throws Exception {
        Store.User me = openProfile();
        me.points = 10;
        tap(app, "制限解除");
        assertTrue(app.texts().contains(text(R.string.dialog_confirm_limit, 50)));
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertTrue(me.freed.isEmpty());
        cancelDialog();

        me.points = 60;
        tap(app, "制限解除");
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(text(R.string.dialog_limit_result)));
        assertEquals(R.drawable.ptpg_break_menu_on, image(profile().sortButton));
        assertEquals(List.of(hanako.id), List.copyOf(me.freed));
        assertEquals(10, me.points);
    }

    /**
     * The documents provider of the file the picker hands back, as the host would hold it: its name
     * and type (the resolver hands out its bytes).
     */
    public static class PickedFiles extends ContentProvider {
        static final Uri PHOTO = Uri.parse("content://picked.files/photo.png");
        static final byte[] BYTES = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), BYTES.length});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void messageWithAPictureIsSentAndPaid() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PickedFiles.PHOTO, () -> new ByteArrayInputStream(PickedFiles.BYTES));
        Store.User me = openProfile();
        tap(app, "送信");
        assertTrue(app.texts().contains(text(R.string.dialog_empty_message)));
        press(app, AlertDialog.BUTTON_POSITIVE);

        tap(app, "添付");
        assertTrue(app.texts().containsAll(List.of("画像", "動画")));
        press(app, AlertDialog.BUTTON_POSITIVE);
        Intent picker = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedFiles.PHOTO));
        app.settle();
        assertEquals(R.drawable.btn_tweet_ptw_on, image(profile().backButton));
        profile().inputField.setText("こんにちは");

        me.points = 5;
        tap(app, "送信");
        assertEquals(List.of(text(R.string.dialogPointErrorMessage), "はい"), app.texts());
        assertTrue(store.threads.isEmpty());
        cancelDialog();

        me.points = 30;
        tap(app, "送信");
        assertTrue(app.texts().contains(text(R.string.dialog_send_result)));
        assertEquals(20, me.points);
        Store.Message sent = store.threads.get(0).messages.get(0);
        assertEquals("こんにちは", sent.text);
        assertEquals(hanako.id, store.threads.get(0).partnerOf(me.id));
        try (java.io.InputStream stored = new java.net.URL(app.server.url(sent.image)).openStream()) {
            assertArrayEquals(PickedFiles.BYTES, stored.readAllBytes());
        }
        press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.btn_tweet_ptw, image(profile().backButton));
        assertEquals("", profile().inputField.getText().toString());
    }

    /** Backs out of the open dialog. */
    private void cancelDialog() throws Exception {
        Screens.dialog().cancel();
        app.settle();
    }
}
