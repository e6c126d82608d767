/*
 * Robolectric tests of the settings screen, opened in each test from my page's fourthButton after
 * logging in. Two location toggles in the first list are flipped through the server; each flip
 * must land in both the Store user and the shared preferences and survive reopening the screen.
 * Further rows open the mail, account transfer, withdrawal and terms screens, and each document
 * shows its title, body and first link. A toggle the server refuses, because the session key no
 * longer matches, must leave every value and image as it was.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.fromMyPage;
import static site.obteno.ui.Ui.image;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import android.content.SharedPreferences;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.binding.ThreeIconListBinding;
import stub.AppRunner;
import stub.Store;

/**
 * A 1000dp-tall screen gives the lists room for every row, so toggle() can take a row's view by
 * child index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();
    private Store.User me;

    /** A member on the settings screen (my page's fourth button). */
    @Before
    public void openSettings() throws Exception {
        me = logIn(app);
        fromMyPage(app, page -> page.fourthButton);
    }

    /** The toggle of the settings screen's first list's row 0 (publish location) or 1 (fixed location). */
    private ImageView toggle(int row) {
        // RecyclerView children exist only for laid-out rows, so getChildAt(row) relies on the
        // rows being in view in their order.
        ThreeIconListBinding settings = DataBindingUtil.getBinding(shown(app).requireView());
        return settings.recyclerViewA.getChildAt(row).findViewById(R.id.toggle);
    }

    @Test
    public void togglesFlipAndPersistAndTheRowsOpenTheirScreens() throws Exception {
        assertTrue(shown(app) instanceof SettingFragment);
        // Defaults: location is published (on) and not fixed (off).
        assertEquals(R.drawable.btn_set_on, image(toggle(0)));
        assertEquals(R.drawable.btn_set_off, image(toggle(1)));

        tap(app, toggle(0));
        tap(app, toggle(1));
        // One tap each gives openLocation 0 and lockLocation 1, both in the store and in prefs.
        assertEquals(0, me.openLocation);
        assertEquals(1, me.lockLocation);
        assertEquals(0, prefs.getInt("OPEN_LOCATION", -1));
        assertEquals(1, prefs.getInt("LOCK_LOCATION", -1));
        // Leaving and reopening rebuilds the rows, so the images now come from the saved state.
        back(app);
        fromMyPage(app, page -> page.fourthButton);
        assertEquals(R.drawable.btn_set_off, image(toggle(0)));
        assertEquals(R.drawable.btn_set_on, image(toggle(1)));

        tap(app, "メールアドレス登録");
        assertTrue(shown(app) instanceof MailAddressFragment);
        back(app);
        tap(app, "アカウント引き継ぎ");
        assertTrue(shown(app) instanceof SucceedFragment);
        back(app);
        tap(app, "退会する");
        assertTrue(shown(app) instanceof SecessionFragment);
        back(app);
        // Each entry holds a row label, a phrase the body must contain, and the URL the body's
        // first link must carry.
        String[][] documents = {{"利用規約", "第1条 本サービスは18歳以上の独身の方がご利用いただけます。", "https://service.example/terms/"},
                {"プライバシーポリシー", "取得した個人情報は本サービスの提供のためにのみ利用します。", "https://service.example/privacy/"},
                {"特定商取引法に基づく表記", "販売事業者: Obteno運営事務局", "https://service.example/company/"}};
        for (String[] document : documents) {
            tap(app, document[0]);
            assertTrue(shown(app) instanceof TermsFragment);
            // The texts list is the failure message; the title must be the first text and the body
            // the second.
            assertTrue(app.texts().toString(), app.texts().get(0).equals(document[0]) && app.texts().get(1).contains(document[1]));
            TextView body = shown(app).requireView().findViewById(R.id.content);
            // Reads the URLSpans of the body's text; the first one must point at the document's
            // address.
            URLSpan[] links = ((android.text.Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
            assertEquals(document[2], links[0].getURL());
            back(app);
        }
    }

    @Test
    public void aRefusedToggleStaysAsItWas() throws Exception {
        // A key that differs from the store's makes the server refuse the toggle with ログインしてください。,
        // so the store, prefs and image all keep 1/on.
        me.key = "expired";
        tap(app, toggle(0));

        assertShows(app, "ログインしてください。");
        assertEquals(1, me.openLocation);
        assertEquals(1, prefs.getInt("OPEN_LOCATION", -1));
        assertEquals(R.drawable.btn_set_on, image(toggle(0)));
    }
}
