/*
 * Opens my profile from my page's first button for a logged-in member, with device location off.
 * One test edits every field through its dialog, picks a picture and saves, then checks the
 * server's user record and my page. Another turns location on and leaves while the app waits for a
 * fix; nothing may open when the fix arrives. The last checks that an empty nickname is refused on
 * save and nothing reaches the server.
 */
package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.fetch;
import static site.obteno.ui.Ui.fromMyPage;
import static site.obteno.ui.Ui.image;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.locate;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.tap;

import android.Manifest;
import android.app.DatePickerDialog;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import app.binding.BaseMyProfileBinding;
import stub.AppRunner;
import stub.DocumentPicker;
import stub.PointEndpoints;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyProfileTest {

    @Rule
    public final AppRunner app = new AppRunner();
    private Store.User me;

    /** A member who never set height and parameters: my page's first button, then my profile. */
    @Before
    public void openMyProfile() throws Exception {
        // The device has location off: the address is picked from the prefecture and city lists.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        me = logIn(app);
        fromMyPage(app, page -> page.firstButton);
    }

    /**
     * Fills a field inside whichever dialog is open at the moment.
     */
    private void type(int id, String text) {
        ((EditText) app.dialog().findViewById(id)).setText(text);
    }

    @Test
    public void editedProfileIsSavedWithItsPictureAndMyPageShowsIt() throws Exception {
        assertShows(app, "さくら", "1995-04-01", "日本, 東京都, 新宿区", "160cm", "スリム", "会社員", "飲む", "吸う");

        tap(app, "さくら");
        type(R.id.text, "はな");
        tap(app, "OK");
        tap(app, "1995-04-01");
        ((DatePickerDialog) app.dialog()).updateDate(1990, 6, 15);
        // DatePicker months count from 0, so 6 is July and the saved birthday becomes 1990-07-15.
        tap(app, "OK");
        tap(app, "日本, 東京都, 新宿区");
        tap(app, "OK");             // the prefecture list opens at 東京都
        tap(app, "渋谷区");
        tap(app, "OK");
        tap(app, "160cm");
        type(R.id.height, "120");   // under 130: not taken
        tap(app, "OK");
        // The refused 120 left the row at 160cm, so the same label opens the dialog again.
        tap(app, "160cm");
        type(R.id.height, "172");
        tap(app, "OK");
        tap(app, "スリム");
        // Only the body type is picked, so the other parameters keep the 0 they started with.
        tap(app, "グラマー");
        tap(app, "OK");
        BaseMyProfileBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        form.messageEditText.setText("映画が好きです。\n週末は散歩。");
        // Before a picture is picked the thumbnail shows the default drawable.
        assertEquals(R.drawable.mypg_image_women, image(form.thumbnail));
        // The first button opens the document picker, which DocumentPicker answers with the PNG
        // below.
        tap(app, form.firstButton);
        byte[] picture = PointEndpoints.banner(0x4CAF50).bytes;
        DocumentPicker.pick(app, "beach.png", "image/png", picture);
        assertNotEquals(R.drawable.mypg_image_women, image(form.thumbnail));
        // The second button sends the whole profile in one save.
        tap(app, form.secondButton);

        assertShows(app, "プロフィールを保存しました。");
        assertEquals("はな", me.nickname);
        assertEquals("1990-07-15", me.birthday);
        assertEquals("日本, 東京都, 渋谷区", me.address);
        assertEquals("172", me.height);
        // The body type is stored as its index, 2 for グラマー, with the untouched three still 0.
        assertEquals("[2, 0, 0, 0]", Arrays.toString(me.params));
        assertEquals("映画が好きです。\n週末は散歩。", me.message);
        // The picture is fetched back from the server and must match the picked bytes exactly.
        assertArrayEquals(picture, fetch(app, me.picture));
        tap(app, "OK");
        tap(app, "マイページ");
        assertShows(app, "はな", "日本, 東京都, 渋谷区", "映画が好きです。\n週末は散歩。", "172cm", "グラマー");
    }

    @Test
    public void aFixAfterLeavingWhileLocatingOpensNothing() throws Exception {
        // Location is switched on with GPS enabled and permission granted, so tapping the address
        // waits for a fix instead of opening the lists.
        ShadowLocationManager device = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Allowed before, with no fix held yet: the app waits for the first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(app, "日本, 東京都, 新宿区");
        back(app);
        // The fix arrives only after back. The app must stay on my page within MainActivity.
        locate(app, 35.689658, 139.691642);
        assertTrue(app.activity instanceof MainActivity);
        assertTrue(shown(app) instanceof MyPageFragment);
    }

    @Test
    public void anEmptyNicknameIsRefusedBeforeAnythingIsSent() throws Exception {
        tap(app, "さくら");
        // The dialog itself accepts an empty nickname; the refusal only comes on save.
        type(R.id.text, "");
        tap(app, "OK");
        tap(app, ((BaseMyProfileBinding) DataBindingUtil.getBinding(shown(app).requireView())).secondButton);

        assertShows(app, "入力されていない項目があります。");
        // The server still holds the old nickname, so nothing was sent.
        assertEquals("さくら", me.nickname);
    }
}
