package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Taps.back;
import static site.obteno.ui.Taps.fromMyPage;
import static site.obteno.ui.Taps.logIn;
import static site.obteno.ui.Taps.shown;
import static site.obteno.ui.Taps.tap;
import static site.obteno.ui.Taps.texts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.binding.ThreeIconListBinding;
import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    private AppRunner app;

    @After
    public void stop() {
        app.stop();
    }

    /** The toggle of the settings screen's first list's row 0 (publish location) or 1 (fixed location). */
    private ImageView toggle(int row) {
        ThreeIconListBinding settings = DataBindingUtil.getBinding(shown(app).requireView());
        return settings.recyclerViewA.getChildAt(row).findViewById(R.id.toggle);
    }

    private int drawn(int row) {
        return shadowOf(toggle(row).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesFlipAndPersistAndTheRowsOpenTheirScreens() throws Exception {
        app = new AppRunner();
        Store.User me = logIn(app);
        fromMyPage(app, page -> page.fourthButton);
        assertTrue(shown(app) instanceof SettingFragment);
        assertEquals(R.drawable.btn_set_on, drawn(0));
        assertEquals(R.drawable.btn_set_off, drawn(1));

        tap(app, toggle(0));
        tap(app, toggle(1));
        assertEquals(0, me.openLocation);
        assertEquals(1, me.lockLocation);
        assertEquals(0, prefs.getInt("OPEN_LOCATION", -1));
        assertEquals(1, prefs.getInt("LOCK_LOCATION", -1));
        back(app);
        fromMyPage(app, page -> page.fourthButton);
        assertEquals(R.drawable.btn_set_off, drawn(0));
        assertEquals(R.drawable.btn_set_on, drawn(1));

        tap(app, "メールアドレス登録");
        assertTrue(shown(app) instanceof MailAddressFragment);
        back(app);
        tap(app, "アカウント引き継ぎ");
        assertTrue(shown(app) instanceof SucceedFragment);
        back(app);
        tap(app, "退会する");
        assertTrue(shown(app) instanceof SecessionFragment);
        back(app);
        String[][] documents = {{"利用規約", "第2条 他の会員への迷惑行為を禁止します。", "https://app.service.example/terms/"},
                {"プライバシーポリシー", "取得した情報はサービスの提供にのみ利用します。", "https://app.service.example/privacy/"},
                {"特定商取引法に基づく表記", "お支払い方法: Google Playの決済", "mailto:support@app.service.example"}};
        for (String[] document : documents) {
            tap(app, document[0]);
            assertTrue(shown(app) instanceof TermsFragment);
            assertTrue(texts(app).toString(), texts(app).get(0).equals(document[0]) && texts(app).get(1).contains(document[1]));
            TextView body = shown(app).requireView().findViewById(R.id.content);
            URLSpan[] links = ((android.text.Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
            assertEquals(document[2], links[0].getURL());
            back(app);
        }
    }

    @Test
    public void aRefusedToggleStaysAsItWas() throws Exception {
        app = new AppRunner();
        Store.User me = logIn(app);
        fromMyPage(app, page -> page.fourthButton);
        me.key = "expired";
        tap(app, toggle(0));

        assertTrue(texts(app).toString(), texts(app).contains("ログインしてください。"));
        assertEquals(1, me.openLocation);
        assertEquals(1, prefs.getInt("OPEN_LOCATION", -1));
        assertEquals(R.drawable.btn_set_on, drawn(0));
    }
}
