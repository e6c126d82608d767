package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Taps.fromMyPage;
import static site.obteno.ui.Taps.shown;
import static site.obteno.ui.Taps.logIn;
import static site.obteno.ui.Taps.tap;
import static site.obteno.ui.Taps.texts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.binding.BaseSearchBinding;
import stub.AppRunner;
import stub.PointEndpoints;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyProfileTest {

    /** The host's document provider: names and types the one picture the user picks (the content resolver holds its bytes). */
    public static class PickedPicture extends ContentProvider {
        static final Uri URI = Uri.parse("content://site.obteno.test.documents/document/7");
        static final byte[] BYTES = PointEndpoints.banner(0x4CAF50).bytes;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"beach.png", BYTES.length});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private AppRunner app;

    @After
    public void stop() {
        app.stop();
    }

    /** A member who never set height and parameters: my page's first button, then my profile. */
    private Store.User openMyProfile() throws Exception {
        app = new AppRunner();
        // The device has location off: the address is picked from the prefecture and city lists.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        Store.User me = logIn(app);
        fromMyPage(app, page -> page.firstButton);
        return me;
    }

    private void type(int id, String text) {
        ((EditText) Taps.dialog().findViewById(id)).setText(text);
    }

    @Test
    public void editedProfileIsSavedWithItsPictureAndMyPageShowsIt() throws Exception {
        Store.User me = openMyProfile();
        List<String> texts = texts(app);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("さくら", "1995-04-01", "日本, 東京都, 新宿区", "160cm", "スリム", "会社員", "飲む", "吸う")));

        tap(app, "さくら");
        type(R.id.text, "はな");
        tap(app, "OK");
        tap(app, "1995-04-01");
        ((DatePickerDialog) Taps.dialog()).updateDate(1990, 6, 15);
        tap(app, "OK");
        tap(app, "日本, 東京都, 新宿区");
        tap(app, "OK");             // the prefecture list opens at 東京都
        tap(app, "渋谷区");
        tap(app, "OK");
        tap(app, "160cm");
        type(R.id.height, "120");   // under 130: not taken
        tap(app, "OK");
        tap(app, "160cm");
        type(R.id.height, "172");
        tap(app, "OK");
        tap(app, "スリム");
        tap(app, "グラマー");
        tap(app, "OK");
        BaseSearchBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        form.messageEditText.setText("映画が好きです。\n週末は散歩。");
        assertEquals(R.drawable.mypg_image_women, shadowOf(form.thumbnail.getDrawable()).getCreatedFromResId());
        tap(app, form.firstButton);
        Intent picker = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Robolectric.setupContentProvider(PickedPicture.class, PickedPicture.URI.getAuthority());
        shadowOf(app.activity.getContentResolver()).registerInputStreamSupplier(PickedPicture.URI, () -> new ByteArrayInputStream(PickedPicture.BYTES));
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedPicture.URI));
        app.settle();
        assertNotEquals(R.drawable.mypg_image_women, shadowOf(form.thumbnail.getDrawable()).getCreatedFromResId());
        tap(app, form.secondButton);

        assertTrue(texts(app).toString(), texts(app).contains("プロフィールを保存しました。"));
        assertEquals("はな", me.nickname);
        assertEquals("1990-07-15", me.birthday);
        assertEquals("日本, 東京都, 渋谷区", me.address);
        assertEquals("172", me.height);
        assertEquals("[2, 0, 0, 0]", Arrays.toString(me.params));
        assertEquals("映画が好きです。\n週末は散歩。", me.message);
        assertArrayEquals(PickedPicture.BYTES, new URL(app.server.url(me.picture)).openStream().readAllBytes());
        tap(app, "OK");
        tap(app, "マイページ");
        texts = texts(app);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("はな", "日本, 東京都, 渋谷区", "映画が好きです。\n週末は散歩。", "172cm", "グラマー")));
    }

    @Test
    public void anEmptyNicknameIsRefusedBeforeAnythingIsSent() throws Exception {
        Store.User me = openMyProfile();
        tap(app, "さくら");
        type(R.id.text, "");
        tap(app, "OK");
        tap(app, ((BaseSearchBinding) DataBindingUtil.getBinding(shown(app).requireView())).secondButton);

        assertTrue(texts(app).toString(), texts(app).contains("入力されていない項目があります。"));
        assertEquals("さくら", me.nickname);
    }
}
