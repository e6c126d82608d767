package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Taps.back;
import static site.obteno.ui.Taps.fromMyPage;
import static site.obteno.ui.Taps.logIn;
import static site.obteno.ui.Taps.shown;
import static site.obteno.ui.Taps.tap;
import static site.obteno.ui.Taps.texts;

import androidx.databinding.DataBindingUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.binding.ProfileFormBinding;
import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HelpTest {

    private AppRunner app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void helpEntriesOpenAndTheLastRowSendsAnInquiry() throws Exception {
        app = new AppRunner();
        Store.User me = logIn(app);
        fromMyPage(app, page -> page.thirdButton);
        assertTrue(shown(app) instanceof HelpListFragment);
        assertTrue(texts(app).toString(), texts(app).containsAll(Arrays.asList("ポイントとは", "退会するには", "機種変更のとき", "お問い合わせ")));

        tap(app, "ポイントとは");
        assertTrue(shown(app) instanceof HelpDetailFragment);
        assertTrue(texts(app).toString(), texts(app).containsAll(Arrays.asList("ポイントとは", "メッセージの送信や写真の閲覧に使います。\nポイント画面から購入できます。")));
        back(app);

        tap(app, "お問い合わせ");
        assertTrue(shown(app) instanceof InquiryFragment);
        ProfileFormBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        tap(app, "送信");
        assertNull(Taps.dialog());
        form.inputField.setText("   ");
        tap(app, "送信");
        assertTrue(texts(app).toString(), texts(app).contains("お問い合わせ内容を入力してください。"));
        tap(app, "OK");
        assertTrue(app.server.store.inquiries.isEmpty());

        form.inputField.setText("購入したポイントが反映されません。");
        tap(app, "送信");
        assertTrue(texts(app).toString(), texts(app).contains("送信しました。"));
        assertEquals(1, app.server.store.inquiries.size());
        assertEquals(me.id + " 購入したポイントが反映されません。", String.join(" ", app.server.store.inquiries.get(0)));
        assertEquals("", form.inputField.getText().toString());
    }
}
