/*
 * Checks my page for a logged-in member. The store's profile values and points must show as
 * labelled text, and each of the four buttons must open its screen, with back returning. Two
 * failure cases follow: a loading dialog closed with back must not stop later ones from showing,
 * and a refused log-in must show the server's message. Values are set on the store's user before
 * the tab is tapped, so the page has to fetch them when it opens.
 */
package site.obteno.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.find;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.tab;
import static site.obteno.ui.Ui.tap;
import static site.obteno.ui.Ui.tapWhileSlow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.binding.BaseMyPageBinding;
import stub.AppRunner;
import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyPageTest {

    @Rule
    public final AppRunner app = new AppRunner();
    private Store.User me;

    @Before
    public void start() throws Exception {
        me = logIn(app);
    }

    @Test
    public void myPageShowsTheMemberAndItsButtonsOpenTheirScreens() throws Exception {
        // Height and the four parameters are given as the server would send them. The page must
        // turn each parameter into its label, for example 2 into 学生 for the third.
        me.height = "158";
        me.params[0] = "1";
        me.params[1] = "3";
        me.params[2] = "2";
        me.params[3] = "0";
        me.points = 120;
        // Keeping an upload gives the member a picture, so the thumbnail must end up with a
        // drawable.
        me.picture = app.server.store.keep(new Store.Upload("me.png", "image/png", new byte[] {1, 2, 3}));
        tap(app, "マイページ");

        assertTrue(shown(app) instanceof MyPageFragment);
        assertNotNull(((ImageView) shown(app).requireView().findViewById(R.id.thumbnail)).getDrawable());
        // Age is worked out from the birthday the same way on every run, so the expected text
        // holds on any day.
        int age = Period.between(LocalDate.parse(me.birthday), LocalDate.now()).getYears();
        assertShows(app, "120 pt", "さくら", "日本, 東京都, 新宿区", "よろしくお願いします。",
                "年齢", age + "歳", "身長", "158cm", "体型", "普通", "職業", "学生", "お酒", "飲まない", "タバコ", "吸う",
                "ユーザーID", me.uid);

        List<Function<BaseMyPageBinding, View>> buttons = List.of(page -> page.firstButton, page -> page.secondButton,
                page -> page.thirdButton, page -> page.fourthButton);
        List<Class<?>> screens = List.of(MyProfileFragment.class, FavoriteFragment.class, HelpListFragment.class, SettingFragment.class);
        for (int i = 0; i < buttons.size(); i++) {
            // The binding is fetched again on each pass because going back rebuilds my page's
            // view.
            tap(app, buttons.get(i).apply(DataBindingUtil.getBinding(shown(app).requireView())));
            assertTrue(screens.get(i).isInstance(shown(app)));
            back(app);
        }
    }

    @Test
    public void aLoadingMessageClosedWithBackDoesNotKeepTheNextOneAway() throws Exception {
        // The getLoginUserData reply is held until the latch counts down and then answers as not
        // logged in. Meanwhile the loading dialog stays up.
        CountDownLatch reply = tapWhileSlow(app, find(app, "マイページ"), "getLoginUserData", StubServer.NOT_LOGGED_IN);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // Back closes the loading dialog while the request is still pending. The late reply then
        // brings its error dialog, dismissed with OK.
        loading.onBackPressed();
        reply.countDown();
        app.settle();
        tap(app, "OK");

        // Counting the dialogs shown so far lets the check below look only at those from the next
        // switch.
        int shown = ShadowDialog.getShownDialogs().size();
        tab(app, "掲示板");
        // Switching to the board must open a fresh ProgressDialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().skip(shown).anyMatch(dialog -> dialog instanceof ProgressDialog));
    }

    @Test
    public void aRefusedLogInShowsTheServersMessage() throws Exception {
        // A key the server does not know makes it refuse the log-in that my page sends.
        me.key = "expired";
        tap(app, "マイページ");

        assertShows(app, "ログインしてください。");
    }
}
