/*
 * Drives the help screens as a logged-in member. My page's third button opens the help list, an
 * entry opens its detail, and back returns to the list. The last row opens the inquiry form. That
 * form is tried with an empty body, a blank body and a real one. Only the real one may reach the
 * server's inquiries, and sending it must empty the form.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.fromMyPage;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import androidx.databinding.DataBindingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.binding.BaseInquiryBinding;
import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HelpTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void helpEntriesOpenAndTheLastRowSendsAnInquiry() throws Exception {
        Store.User me = logIn(app);
        fromMyPage(app, page -> page.thirdButton);
        assertTrue(shown(app) instanceof HelpListFragment);
        assertShows(app, "ポイントとは", "退会するには", "機種変更のとき", "お問い合わせ");

        tap(app, "ポイントとは");
        assertTrue(shown(app) instanceof HelpDetailFragment);
        assertShows(app, "ポイントとは", "メッセージの送信や写真の閲覧に使います。\nポイント画面から購入できます。");
        back(app);

        tap(app, "お問い合わせ");
        assertTrue(shown(app) instanceof InquiryFragment);
        BaseInquiryBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        // With an untouched field, sending shows no dialog at all. Blank text gets a prompt
        // instead, and neither case stores an inquiry.
        tap(app, "送信");
        assertNull(app.dialog());
        form.inputField.setText("   ");
        tap(app, "送信");
        assertShows(app, "お問い合わせ内容を入力してください。");
        tap(app, "OK");
        // OK only closes the prompt; it must not send the blank text.
        assertTrue(app.server.store.inquiries.isEmpty());

        form.inputField.setText("購入したポイントが反映されません。");
        tap(app, "送信");
        assertShows(app, "送信しました。");
        assertEquals(1, app.server.store.inquiries.size());
        // Each stored inquiry is a list of parts, so joining them with spaces gives the sender's
        // id followed by the text.
        assertEquals(me.id + " 購入したポイントが反映されません。", String.join(" ", app.server.store.inquiries.get(0)));
        // Clearing the field after success means a second tap on 送信 would hit the empty-field
        // case.
        assertEquals("", form.inputField.getText().toString());
    }
}
