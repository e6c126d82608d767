package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    private AppRunner app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void firstLaunchShowsTheEntryButtons() throws Exception {
        app = new AppRunner();
        app.launch();
        assertTrue(app.activity instanceof SplashActivity);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.startLayout).getVisibility());
        Store.User device = app.server.store.users.get(prefs.getString("UID", ""));
        assertEquals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), device.androidId);
    }

    @Test
    public void registeredDeviceLogsInAndOpensMain() throws Exception {
        app = new AppRunner();
        Store.User user = app.server.store.newUser("another device");
        user.registered = true;
        prefs.edit().putString("UID", user.uid).putInt("REGIST_CD", 2).apply();
        app.launch();
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(user.key, prefs.getString("ONETIME_KEY", ""));
    }
}
