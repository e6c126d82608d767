/*
 * Test helpers: a user's hands on what the screen shows (taps, typing, list choices, dialog buttons,
 * the answer to a permission prompt), where the device is, the parts of the screen and the server's
 * files the tests read, and the members they meet.
 */
package site.obteno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.binding.BaseMyPageBinding;
import stub.AppRunner;
import stub.Store;

final class Ui {

    private Ui() {
    }

    /** The member of AppRunner.logIn, past the first launch's question about notifications (answered yes). */
    static Store.User logIn(AppRunner app) throws Exception {
        // A first launch after login asks about notifications; tapping はい answers it so each test
        // starts on the main screen.
        Store.User me = app.logIn();
        tap(app, "はい");
        return me;
    }

    /** Opens my page (footer tab 4) and taps one of its buttons. */
    static void fromMyPage(AppRunner app, Function<BaseMyPageBinding, View> button) throws Exception {
        tap(app, "マイページ");
        // The function picks one view out of my page's binding, such as page.fourthButton, and
        // that view is tapped.
        tap(app, button.apply(DataBindingUtil.getBinding(shown(app).requireView())));
    }

    /** Taps the main screen's footer tab with this name. */
    static void tab(AppRunner app, String name) throws Exception {
        // Searching only the footer keeps a same-named label elsewhere on screen from being
        // tapped.
        tap(app, app.activity.findViewById(R.id.footerLayout), name);
    }

    /**
     * Taps the visible view that shows this text, description or hint (in the showing dialog, else
     * in the activity): the view itself or the row it sits in, whichever takes taps.
     */
    static void tap(AppRunner app, String label) throws Exception {
        tap(app, find(app, label));
    }

    /** Taps the view that shows this text, description or hint within the given view. */
    static void tap(AppRunner app, View within, String label) throws Exception {
        View view = find(within, label);
        // find returns null when no visible view under within carries the label.
        if (view == null) {
            throw new AssertionError("\"" + label + "\" is not in " + within);
        }
        tap(app, view);
    }

    /** Taps the view: it, its list row or its nearest clickable parent takes the touch. */
    static void tap(AppRunner app, View view) throws Exception {
        View target = view;
        // Climbs to the first clickable ancestor; a row inside an AbsListView is tapped through
        // performItemClick, since the list, not the row, handles the click.
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                app.settle();
                return;
            }
            target = parent;
        }
        // If nothing up the tree is clickable, the topmost view reached gets the click.
        target.performClick();
        app.settle();
    }

    /**
     * Taps the view while the server is slow to answer this call: returns once the app has asked,
     * with the answer (this reply) held back until the returned latch opens.
     */
    static CountDownLatch tapWhileSlow(AppRunner app, View view, String call, String reply) throws Exception {
        // asked opens when the server's handler is entered; answer is held by the test, and the
        // handler waits at most 10 seconds for it before replying anyway.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        app.server.on(call, request -> {
            asked.countDown();
            answer.await(10, TimeUnit.SECONDS);
            return reply;
        });
        View target = view;
        // No list-row handling here: it climbs parents until one is clickable.
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Up to 200 rounds, each advancing the main looper 50 ms and sleeping 10 ms of real time,
        // give the request's thread at least 2 real seconds to reach the server.
        for (int i = 0; i < 200 && asked.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (asked.getCount() > 0) {
            throw new AssertionError("the app did not call " + call);
        }
        return answer;
    }

    /**
     * Finds the view by its hint; the cast fails if that view is not an EditText.
     */
    static void type(AppRunner app, String hint, String text) {
        ((EditText) find(app, hint)).setText(text);
    }

    /** Picks an item of the showing dialog's list. */
    static void choose(AppRunner app, int item) throws Exception {
        shadowOf(alert(app)).clickOnItem(item);
        app.settle();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE...) of the showing dialog. */
    static void press(AppRunner app, int button) throws Exception {
        alert(app).getButton(button).performClick();
        app.settle();
    }

    static void back(AppRunner app) throws Exception {
        ((FragmentActivity) app.activity).getOnBackPressedDispatcher().onBackPressed();
        app.settle();
    }

    /** Answers the permission prompt that the current activity raised, as the user would. */
    static void answerPermissions(AppRunner app, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application too makes later permission checks agree with the
            // answer.
            shadowOf(app.activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        app.settle();
    }

    /** The device's location: a fix here arrives from its GPS. */
    static void locate(AppRunner app, double latitude, double longitude) throws Exception {
        // A GPS fix stamped now, passed to simulateLocation so the location listeners receive it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        app.settle();
    }

    /** The visible view on top (the showing dialog, else the activity) that shows this text, description or hint. */
    static View find(AppRunner app, String label) {
        Dialog dialog = app.dialog();
        // Searches the showing dialog's window when there is one, else the activity's, so labels
        // under a dialog are not found.
        View found = find(dialog != null ? dialog.getWindow().getDecorView() : app.activity.getWindow().getDecorView(), label);
        if (found == null) {
            throw new AssertionError("\"" + label + "\" is not on the screen: " + app.texts());
        }
        return found;
    }

    private static View find(View view, String label) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the content description, or for a TextView its text or hint; the search is
        // depth-first, and the first match in child order wins.
        if (label.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && (label.equals(((TextView) view).getText().toString())
                || label.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The showing dialog, an alert dialog. */
    private static AlertDialog alert(AppRunner app) {
        // Fails with the screen's texts when no dialog shows or when it is not an AlertDialog.
        if (!(app.dialog() instanceof AlertDialog)) {
            throw new AssertionError("no alert dialog shows: " + app.texts());
        }
        return (AlertDialog) app.dialog();
    }

    /** Asserts that the screen on top (AppRunner.texts()) shows each of these texts. */
    static void assertShows(AppRunner app, String... texts) {
        List<String> shown = app.texts();
        for (String text : texts) {
            if (!shown.contains(text)) {
                throw new AssertionError("\"" + text + "\" is not on the screen: " + shown);
            }
        }
    }

    /** Asserts that no progress dialog still shows, on top or under another dialog. */
    static void assertNoProgress() {
        // getShownDialogs includes dialogs hidden under others, so a progress dialog beneath an
        // alert is still caught.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                throw new AssertionError("a progress dialog still shows");
            }
        }
    }

    /** The fragment the main screen shows. */
    static Fragment shown(AppRunner app) {
        // The main screen's fragment is the one in R.id.container; over() looks in R.id.rootView
        // instead.
        return ((FragmentActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The fragment shown over the main screen (the picture viewer), or null. */
    static Fragment over(AppRunner app) {
        return ((FragmentActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView);
    }

    /** The card or row view at this position of the shown list. */
    static View item(AppRunner app, int position) {
        RecyclerView list = shown(app).requireView().findViewById(R.id.recyclerView);
        // findViewByPosition returns null for positions not laid out, so callers use positions
        // that are on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The drawable resource the image view shows. */
    static int image(View view) {
        // The resource id the drawable was created from, which tests compare with R.drawable
        // constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The bytes the server serves at this path (a file it keeps). */
    static byte[] fetch(AppRunner app, String path) throws Exception {
        // Reads over real HTTP from the stub server's URL for the path.
        try (InputStream in = new URL(app.server.url(path)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A registered member of the given age (as of a month past the birthday). */
    static Store.User member(Store store, String name, int sex, int age, String address, String latitude, String longitude) {
        Store.User user = store.newUser("device of " + name);
        user.registered = true;
        user.nickname = name;
        user.sex = sex;
        // Birthday is today in Tokyo minus age years and one more month, so the member is exactly
        // that age whatever today's date; age 28 gives a birthday 28 years and 1 month back.
        user.birthday = LocalDate.now(ZoneId.of("Asia/Tokyo")).minusYears(age).minusMonths(1).toString();
        user.address = address;
        user.latitude = latitude;
        user.longitude = longitude;
        // The "です。" ending is what SearchTest.cards() filters on to pick card texts.
        user.message = name + "です。";
        return user;
    }
}
