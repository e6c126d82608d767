/*
 * Part of the app server's stand-in (see StubServer): runs the app under Robolectric against it.
 * Robolectric is the host here: it starts the server, points the app at it, does the host's part
 * that Robolectric leaves out (it creates no content provider of the manifest, so Firebase's init
 * provider is set up here, as Android would before the app starts), launches SplashActivity and
 * lets the app run, following the activities it starts.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppRunner {

    public final StubServer server = new StubServer();
    /** The activity the app shows now. */
    public Activity activity;
    /** Intents the app started that are not its own activities (store, video, browser...). */
    public final List<Intent> outside = new ArrayList<>();

    public AppRunner() throws Exception {
        System.setProperty("api.base.url", server.start(0));
        // Android gives every device an id; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4e60");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "site.obteno.ui.firebaseinitprovider");
    }

    /** This device's android id, as the app reads it. */
    public static String androidId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A member who registered on this device (as RegistActivity leaves the device: UID and
     * REGIST_CD 2), launched: the app logs in and MainActivity shows.
     */
    public Store.User logIn() throws Exception {
        Store.User me = server.store.newUser(androidId());
        me.registered = true;
        me.nickname = "さくら";
        me.sex = 1;
        me.birthday = "1995-04-01";
        me.address = "日本, 東京都, 新宿区";
        me.message = "よろしくお願いします。";
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("UID", me.uid).putInt("REGIST_CD", 2).apply();
        launch();
        return me;
    }

    /** Launches the app as its launcher icon would and lets its start-up chain run. */
    public Activity launch() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), site.obteno.ui.SplashActivity.class));
    }

    public Activity launch(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the app and the server have been quiet for a while, following
     * every activity the app starts.
     */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.inFlight() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                busy = true;
                Class<? extends Activity> type = activityClass(next);
                if (type != null) {
                    activity = Robolectric.buildActivity(type, next).setup().get();
                } else {
                    outside.add(next);
                }
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The texts on the screen, in order: the showing dialog's, else the activity's visible views'
     * (a button that shows an image is given as [its description]).
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        } else {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        server.stop();
    }
}
