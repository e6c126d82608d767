/*
 * Robolectric tests of three account jobs on the settings screen: registering a mail address and
 * password, taking over another account by its mail address and password, and leaving the service.
 * openSettings runs before each test. It plants a second registered member in the test server's
 * store, logs in as a new member whose mail address is also in the app's preferences, and opens
 * the settings screen. Each test then taps through the screens by label and checks both the
 * server's records and the SharedPreferences the app writes.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
import static site.obteno.ui.Ui.fromMyPage;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;

import android.content.SharedPreferences;

import androidx.databinding.DataBindingUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.binding.BaseMailAddressBinding;
import app.binding.EditFormBinding;
import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AccountTest {

    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();
    private Store.User me;
    /** The member's account from an earlier phone, with a mail address to take it over by. */
    private Store.User old;

    /** A member with a mail address on the settings screen (my page's settings button). */
    @Before
    public void openSettings() throws Exception {
        old = app.server.store.newUser("old phone");
        old.registered = true;
        old.nickname = "ゆうき";
        old.mail = "yuki@obteno.example";
        old.password = "umi-2019";
        me = logIn(app);
        me.mail = "sakura@obteno.example";
        // The address also goes into the app's preferences, as if it had been registered on this
        // phone, so the mail address screen has one to show.
        prefs.edit().putString("MAIL_ADDRESS", me.mail).apply();
        fromMyPage(app, page -> page.fourthButton);
    }

    /**
     * The binding is looked up on whichever fragment is shown at call time, so call this only
     * while the mail address form is on screen.
     */
    private void mailAddress(String mail, String password) throws Exception {
        BaseMailAddressBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        form.primaryInput.setText(mail);
        form.secondaryInput.setText(password);
        tap(app, "登録");
    }

    /**
     * Works the same way for the takeover form, which has its own binding type and button label.
     */
    private void takeOver(String mail, String password) throws Exception {
        EditFormBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        form.inputFirst.setText(mail);
        form.inputSecond.setText(password);
        tap(app, "引き継ぐ");
    }

    @Test
    public void aNewMailAddressIsSavedAndShown() throws Exception {
        tap(app, "メールアドレス登録");
        assertShows(app, "sakura@obteno.example");
        mailAddress("hana@obteno.example", "sora-77");

        assertShows(app, "保存しました。");
        assertEquals("hana@obteno.example", me.mail);
        assertEquals("sora-77", me.password);
        assertEquals("hana@obteno.example", prefs.getString("MAIL_ADDRESS", ""));
        // The password is kept encrypted, never as typed.
        String kept = prefs.getString("PASSWORD", "");
        assertFalse(kept.isEmpty() || kept.contains("sora-77"));
        tap(app, "OK");
        assertShows(app, "hana@obteno.example");
        BaseMailAddressBinding form = DataBindingUtil.getBinding(shown(app).requireView());
        // The two fields are joined so that one assertion proves both were cleared after saving.
        assertEquals("", form.primaryInput.getText().toString() + form.secondaryInput.getText());
    }

    @Test
    public void aMailAddressNeedsBothFieldsAndOneNoOtherMemberUses() throws Exception {
        tap(app, "メールアドレス登録");
        // With an empty password the app refuses before anything changes; the OK that follows
        // closes the warning and leaves the form open for the next try.
        mailAddress("hana@obteno.example", "");
        assertShows(app, "メールアドレスとパスワードを入力してください。");
        tap(app, "OK");
        // This is the other member's address, so the server refuses it as already in use.
        mailAddress("yuki@obteno.example", "sora-77");
        assertShows(app, "このメールアドレスは既に使われています。");

        // Neither failed attempt changed the member's server record or the stored address.
        assertEquals("sakura@obteno.example", me.mail);
        assertEquals("sakura@obteno.example", prefs.getString("MAIL_ADDRESS", ""));
    }

    @Test
    public void takeoverLogsInAsTheOtherAccount() throws Exception {
        tap(app, "アカウント引き継ぎ");
        takeOver("yuki@obteno.example", "umi-2019");
        assertShows(app, "アカウントを引き継ぎました。");
        // The stored identity is switched before the user confirms: the UID is already the old
        // account's at this point.
        assertEquals(old.uid, prefs.getString("UID", ""));
        assertEquals(2, prefs.getInt("REGIST_CD", 0));
        tap(app, "OK");

        // After OK the app goes on to MainActivity, whose log-in stores the old account's one-time
        // key.
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(old.key, prefs.getString("ONETIME_KEY", ""));
        // The log-in's member info brings the account's password: it is kept encrypted.
        String kept = prefs.getString("PASSWORD", "");
        assertFalse(kept.isEmpty() || kept.contains("umi-2019"));
        // The old account is now bound to this device's Android ID, and the member who logged in
        // first is left with none.
        assertEquals(AppRunner.androidId(), old.androidId);
        assertNull(me.androidId);
        tap(app, "マイページ");
        assertShows(app, "ゆうき");
    }

    @Test
    public void aWrongPasswordTakesNothingOver() throws Exception {
        tap(app, "アカウント引き継ぎ");
        takeOver("yuki@obteno.example", "umi-2020");

        assertShows(app, "メールアドレスまたはパスワードが違います。");
        // A refused takeover keeps the current member's UID and leaves the old account's device ID
        // as it was.
        assertEquals(me.uid, prefs.getString("UID", ""));
        assertEquals("old phone", old.androidId);
    }

    @Test
    public void secessionWithAReasonAfterOneNo() throws Exception {
        tap(app, "退会する");
        assertShows(app, "恋人ができた", "使い方がわからない", "その他", "[退会する]");
        tap(app, "使い方がわからない");
        tap(app, "退会する");
        assertShows(app, "退会しますか？この操作は取り消せません。");
        // Saying no returns to the settings screen with the member still registered, so the whole
        // flow can be run again from the start.
        tap(app, "いいえ");
        assertTrue(shown(app) instanceof SettingFragment);
        assertTrue(me.registered);

        tap(app, "退会する");
        tap(app, "使い方がわからない");
        tap(app, "退会する");
        tap(app, "OK");
        assertShows(app, "退会しました。ご利用ありがとうございました。");
        // Picking the second listed reason stores 2, and leaving blanks the nickname in the server
        // record.
        assertEquals(2, me.secessionReason);
        assertFalse(me.registered);
        assertEquals("", me.nickname);
        assertEquals(1, prefs.getInt("REGIST_CD", 0));
        tap(app, "OK");
        // The last OK closes the activity instead of returning to the settings screen.
        assertTrue(app.activity.isFinishing());
    }
}
