/*
 * Part of the app server's stand-in (see StubServer): runs the app under Robolectric against it.
 * Robolectric is the host here: it starts the server, points the app at it, does the host's part
 * that Robolectric leaves out (it creates no content provider of the manifest, so Firebase's init
 * provider is set up here, as Android would before the app starts), launches SplashActivity and
 * lets the app run, following the activities it starts. The device is a phone with Play services:
 * the runner sets up their stand-ins, the maps module (MapsHost) and Firebase's token store
 * (FcmHost) here, the fused location provider (LocationHost), the Play Store's billing service
 * (BillingHost) and the platform's geocoder (GeocoderHost) as the shadows that
 * robolectric.properties names. It sets up the device's Android Keystore here too (KeystoreHost),
 * which Robolectric lacks. A test holds it as a JUnit rule
 * (@Rule public final AppRunner app = new AppRunner()), which stops the server and takes the
 * hosts' state away after each test.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppRunner extends ExternalResource {

    /** How long settle() waits for the app to stay quiet. */
    private static final long QUIET_MS = 100;
    /** How far settle() moves the clock each time it lets the main looper run. */
    private static final Duration STEP = Duration.ofMillis(50);

    public final StubServer server = new StubServer();
    /** The activity the app shows now. */
    public Activity activity;
    /** Intents the app started that are not its own activities (store, video, browser...). */
    public final List<Intent> outside = new ArrayList<>();

    public AppRunner() {
        try {
            System.setProperty("api.base.url", server.start(0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Android gives every device an id; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4e60");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "site.obteno.ui.firebaseinitprovider");
        KeystoreHost.install();
        try {
            MapsHost.install();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** This device's android id, as the app reads it. */
    public static String androidId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's preferences (PREFS), where it keeps the member's id, key and settings. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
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
        prefs().edit().putString("UID", me.uid).putInt("REGIST_CD", 2).apply();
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
     * Runs the main looper until the app and the server have been quiet for a while (no call or
     * picture on its way either), following every activity the app starts. The clock moves on as
     * the app waits, so that what it or its libraries put off comes due (a frame's layout,
     * Picasso's batched pictures).
     */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.inFlight() > 0 || working();
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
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
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Whether the app's libraries are at work off the main thread: OkHttp names the thread that runs
     * a server call after its URL until the reply has been handed to the main looper; Glide's and
     * Picasso's threads run while they fetch and decode a picture.
     */
    private static boolean working() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        for (int i = root.enumerate(threads) - 1; i >= 0; i--) {
            String name = threads[i].getName();
            if (name.startsWith("OkHttp http") || (name.startsWith("glide-") || name.startsWith("Picasso-"))
                    && threads[i].getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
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
     * The texts on the screen, in order: those of the dialog on top (dialog()), else the
     * activity's visible views' (a button that shows an image is given as [its description]).
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        } else {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * The dialog on top: the last shown that still shows, or null. A later one may have come and
     * gone (a progress dialog closed over a message still showing).
     */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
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

    @Override
    protected void after() {
        stop();
        // The hosts' state outlives a test.
        GeocoderHost.reset();
        BillingHost.reset();
        KeystoreHost.uninstall();
        try {
            MapsHost.uninstall();
            FcmHost.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
