/*
 * Robolectric tests of the launch chain that SplashActivity runs. It registers a new device, or
 * logs a known one in and moves on to MainActivity, and along the way it checks the required
 * version, recovers an id by Android ID, re-registers a uid the server lost, and shows a notice.
 * The shared preferences UID, REGIST_CD and ONETIME_KEY record the device side of each outcome,
 * and the stub Store's users record the server side. Error cases (replies missing fields, or no
 * server) must end at the error alert with no UID saved.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void firstLaunchShowsTheEntryButtons() throws Exception {
        app.launch();
        assertTrue(app.activity instanceof SplashActivity);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.startLayout).getVisibility());
        // The UID saved on first launch names a new store user whose androidId is this device's
        // Settings.Secure.ANDROID_ID.
        Store.User device = app.server.store.users.get(prefs.getString("UID", ""));
        assertEquals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), device.androidId);
    }

    @Test
    public void registeredDeviceLogsInAndOpensMain() throws Exception {
        Store.User user = app.server.store.newUser("another device");
        user.registered = true;
        // A registered user with REGIST_CD 2 goes straight to MainActivity, and its session key is
        // saved as ONETIME_KEY.
        prefs.edit().putString("UID", user.uid).putInt("REGIST_CD", 2).apply();
        app.launch();
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(user.key, prefs.getString("ONETIME_KEY", ""));
    }

    @Test
    public void anOldVersionGetsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // The required version is set so the running app counts as out of date.
        app.server.store.requiredVersion = "1.2.0";
        app.launch();
        assertEquals(List.of("新しいバージョンがあります。アップデートしてください。", "はい"), app.texts());
        Dialog update = app.dialog();
        // Back does not dismiss the update dialog: the same dialog still shows.
        update.onBackPressed();
        assertSame(update, app.dialog());
        tap(app, "はい");
        // app.outside holds the intents the app sent out; the first must be ACTION_VIEW for this
        // package's store page.
        Intent store = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=site.obteno.ui", store.getDataString());
        // The chain stopped at the dialog: the device was not registered.
        assertTrue(app.server.store.users.isEmpty());
    }

    @Test
    public void aKnownDeviceTakesItsPreviousIdAndLogsIn() throws Exception {
        // The store already has a user for this device's Android ID but prefs hold no UID, so the
        // app adopts that user's uid.
        Store.User member = app.server.store.newUser(AppRunner.androidId());
        app.launch();
        assertEquals(member.uid, prefs.getString("UID", ""));
        // Its profile was never submitted: 1, and my page is the first screen.
        assertEquals(1, prefs.getInt("REGIST_CD", 0));
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(member.key, prefs.getString("ONETIME_KEY", ""));
        assertTrue(shown(app) instanceof MyPageFragment);
    }

    @Test
    public void anIdTheServerLostIsClearedAndTheDeviceRegisteredAgain() throws Exception {
        // A uid the server does not know is cleared, and the device is registered again under its
        // Android ID, leaving exactly one user.
        prefs.edit().putString("UID", "0123456789abcdef").putInt("REGIST_CD", 2).apply();
        app.launch();
        assertTrue(app.activity instanceof SplashActivity);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.startLayout).getVisibility());
        Store.User device = app.server.store.byAndroidId(AppRunner.androidId());
        assertEquals(device.uid, prefs.getString("UID", ""));
        assertEquals(1, app.server.store.users.size());
    }

    @Test
    public void aNoticeShowsBeforeTheMainScreen() throws Exception {
        Store.User user = app.server.store.newUser(AppRunner.androidId());
        user.registered = true;
        // The "||" in the notice is shown as a line break; once shown, the server clears the
        // notice (null).
        user.notice = "メンテナンスのお知らせ||12月20日 2時から4時まで";
        prefs.edit().putString("UID", user.uid).putInt("REGIST_CD", 2).apply();
        app.launch();
        assertTrue(app.activity instanceof SplashActivity);
        assertEquals(List.of("メンテナンスのお知らせ\n12月20日 2時から4時まで", "OK"), app.texts());
        assertNull(user.notice);
        tap(app, "OK");
        assertTrue(app.activity instanceof MainActivity);
    }

    @Test
    public void repliesShortOfTheirFieldsShowTheErrorAlert() throws Exception {
        // activateUser answers with "SUCCESS" alone, missing its other fields, which must end in
        // the error alert; the second launch does the same with checkFunction.
        app.server.on("activateUser", request -> "SUCCESS");
        app.launch();
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
        tap(app, "OK");
        app.server.on("checkFunction", request -> "SUCCESS");
        app.launch();
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
        assertEquals("", prefs.getString("UID", ""));
    }

    @Test
    public void anUnreachableServerShowsTheErrorAlert() throws Exception {
        // The port is bound only to learn a free number and is closed when the try ends, so
        // nothing listens there when the app calls.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        app.launch();
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
        // The entry buttons stay hidden when the chain fails.
        assertFalse(app.activity.findViewById(R.id.startLayout).isShown());
        assertEquals("", prefs.getString("UID", ""));
    }
}
