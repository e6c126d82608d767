/*
 * Robolectric tests that start the app from a fresh install and drive the entry screens by tapping
 * and typing visible texts. They check the SharedPreferences keys (UID, REGIST_CD, ONETIME_KEY,
 * LATITUDE and the search defaults) and the stub store's user records. A server endpoint is made
 * to fail with `app.server.lose`, and the map and geocoder are steered through the static
 * `MapsHost` and `GeocoderHost` stubs. The address screen's result does not come back by itself,
 * so `returnTo` hands it to the form before the form is read again. Registration leads to the
 * tutorial, and ending the tutorial leads to the main screen.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Ui.answerPermissions;
import static site.obteno.ui.Ui.assertNoProgress;
import static site.obteno.ui.Ui.choose;
import static site.obteno.ui.Ui.find;
import static site.obteno.ui.Ui.locate;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tap;
import static site.obteno.ui.Ui.type;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppRunner;
import stub.GeocoderHost;
import stub.MapsHost;
import stub.Store;

/** The entry screen, the registration form with its address screens, and taking over an account by mail. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Obtained through the static `AppRunner.prefs()`, so it does not need the rule instance
     * declared below it.
     */
    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();

    /** A first launch, then the entry screen's "register" button: the registration form for this device's new member. */
    private Store.User openForm() throws Exception {
        app.launch();
        tap(app, "はじめる（新規登録）");
        assertTrue(app.activity instanceof RegistActivity);
        // The first launch stores this device's new user id under UID; the store is keyed by that
        // id.
        return app.server.store.users.get(prefs.getString("UID", ""));
    }

    @Test
    public void takeOverLogsInWithMailAndPassword() throws Exception {
        // This member belongs to another device. Taking it over moves UID to the member's uid and
        // sets REGIST_CD to 2, and ONETIME_KEY is set only once MainActivity opens.
        Store.User member = app.server.store.newUser("the member's old phone");
        member.registered = true;
        member.nickname = "みなと";
        member.mail = "minato@example.jp";
        member.password = "umi2024";
        app.launch();
        tap(app, "ログイン・アカウント引き継ぎ");
        type(app, "メールアドレス", "minato@example.jp");
        type(app, "パスワード", "umi2024");
        tap(app, "引き継ぐ");
        assertEquals(List.of("アカウントを引き継ぎました。", "OK"), app.texts());
        assertEquals(member.uid, prefs.getString("UID", ""));
        assertEquals(2, prefs.getInt("REGIST_CD", 0));

        tap(app, "OK");
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(member.key, prefs.getString("ONETIME_KEY", ""));
    }

    @Test
    public void takeOverRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        Store.User member = app.server.store.newUser("the member's old phone");
        member.mail = "minato@example.jp";
        member.password = "umi2024";
        app.launch();
        // Kept so the test can check later that three failed attempts left the device's id
        // untouched.
        String device = prefs.getString("UID", "");
        tap(app, "ログイン・アカウント引き継ぎ");
        type(app, "メールアドレス", "minato@example.jp");
        tap(app, "引き継ぐ");
        assertEquals(List.of("エラー", "メールアドレスとパスワードを入力してください。", "OK"), app.texts());
        tap(app, "OK");
        type(app, "パスワード", "yama2024");
        tap(app, "引き継ぐ");
        assertEquals(List.of("エラー", "メールアドレスまたはパスワードが違います。", "OK"), app.texts());
        tap(app, "OK");
        // The take-over goes through the "register" endpoint, so losing it yields the
        // communication error; `assertNoProgress` checks that no progress indicator is left
        // behind.
        app.server.lose("register");
        tap(app, "引き継ぐ");
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
        assertNoProgress();
        tap(app, "OK");
        assertEquals(device, prefs.getString("UID", ""));
        // No attempt issued a key to the member.
        assertNull(member.key);

        tap(app, "戻る");
        // Back closes the take-over screen with no fragment left shown.
        assertNull(shown(app));
    }

    @Test
    public void formLinksShowTheArticlesAndSubmitNeedsTheAgreement() throws Exception {
        Store.User me = openForm();
        Activity form = app.activity;
        String[][] links = {{"利用規約", "https://service.example/terms/"},
                {"プライバシーポリシー", "https://service.example/privacy/"},
                {"特定商取引法に基づく表記", "https://service.example/company/"}};
        for (String[] link : links) {
            tap(app, link[0]);
            assertTrue(app.activity instanceof ProvisionalTermsActivity);
            List<String> texts = app.texts();
            assertEquals(List.of(link[0], "[閉じる]"), texts.subList(0, 2));
            // The body must begin with the article's title and a newline; the body text is the
            // failure message.
            assertTrue(texts.get(2), texts.get(2).startsWith(link[0] + "\n"));
            TextView body = (TextView) app.activity.findViewById(R.id.content);
            // The first link span in the body must point to the expected article URL.
            URLSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
            assertEquals(link[1], spans[0].getURL());
            tap(app, "閉じる");
            assertTrue(app.activity.isFinishing());
            // Closing finishes the article screen, and the test points the runner back at the form
            // by hand.
            app.activity = form;
        }

        // A failed article fetch shows the error dialog instead, and the article screen is then
        // closed as before.
        app.server.lose("getUnauthArticle");
        tap(app, "利用規約");
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
        assertNoProgress();
        tap(app, "OK");
        tap(app, "閉じる");
        app.activity = form;

        type(app, "ニックネームを入力", "はると");
        tap(app, "登録する");
        // The agreement is checked on submit, and the member stays unregistered.
        assertEquals(List.of("エラー", "利用規約とプライバシーポリシーに同意してください。", "OK"), app.texts());
        assertFalse(me.registered);
    }

    @Test
    public void addressFromThePrefectureAndCityLists() throws Exception {
        openForm();
        tap(app, "タップして住まいを選択");
        // With location denied, the form falls back to the prefecture list.
        answerPermissions(app, false);
        assertEquals("都道府県", app.texts().get(0));
        choose(app, 12);
        tap(app, "OK");
        assertEquals(List.of("市区町村", "千代田区", "中央区", "港区", "新宿区", "渋谷区", "八王子市", "キャンセル", "OK"), app.texts());
        // City index 3 is the fourth city listed, counting from the first at 0.
        choose(app, 3);
        tap(app, "OK");
        assertEquals("日本, 東京都, 新宿区", address());

        // The last entry has no cities: the prefecture list's text alone.
        tap(app, "タップして住まいを選択");
        answerPermissions(app, false);
        // Index 47 is the last prefecture entry, which has no city list.
        choose(app, 47);
        tap(app, "OK");
        assertEquals("海外", address());
    }

    @Test
    public void mapCentreIsGeocodedCheckedAndReturned() throws Exception {
        openForm();
        Activity form = app.activity;
        // The device knows where it is: allowed, the form stores it and opens the map there.
        locate(app, 35.4437, 139.638);
        openMap();
        assertEquals("35.4437", prefs.getString("LATITUDE", ""));
        assertEquals(1, MapsHost.mapType());
        assertEquals(35.4437, MapsHost.camera().target.latitude, 1e-9);
        assertEquals(139.638, MapsHost.camera().target.longitude, 1e-9);
        assertEquals(15.5f, MapsHost.camera().zoom, 0);
        // The centre is geocoded and returned as a full address.
        tap(app, "この場所に決定");
        returnTo(form);
        assertEquals("日本, 神奈川県, 横浜市", address());
    }

    @Test
    public void mapFailuresFallBackToTheLists() throws Exception {
        openForm();
        Activity form = app.activity;
        // No fix yet when allowed: the map opens once the device's first fix arrives.
        tap(app, "タップして住まいを選択");
        answerPermissions(app, true);
        // With no fix yet, the form stays put until the first fix arrives.
        assertTrue(app.activity instanceof RegistActivity);
        locate(app, 35.689658, 139.691642);
        assertTrue(app.activity instanceof ProfileAddressActivity);
        assertEquals(35.689658, MapsHost.camera().target.latitude, 1e-9);
        // An offline geocoder forces the fallback dialog.
        GeocoderHost.offline = true;
        tap(app, "この場所に決定");
        assertEquals(List.of("現在地から住所を取得できませんでした。都道府県と市区町村を選んでください。", "はい"), app.texts());
        assertNoProgress();
        tap(app, "はい");
        // OK on the prefecture list takes its default entry; a city is then picked and cancelled.
        tap(app, "OK");
        choose(app, 4);
        tap(app, "キャンセル");
        // Asked again, the city list opens on its first city, which OK then takes.
        tap(app, "この場所に決定");
        tap(app, "はい");
        tap(app, "OK");
        tap(app, "OK");
        Map<String, String> result = returnTo(form);
        assertEquals("日本, 東京都, 千代田区", address());
        // The latitude comes from the map even though the address came from the lists.
        assertEquals("35.689658", result.get("latitude"));

        // Over the sea the geocoder finds no country: the same dialog, then the lists.
        GeocoderHost.offline = false;
        openMap();
        // `drag` moves the camera centre that the confirm button geocodes.
        MapsHost.drag(35.15, 139.35);
        tap(app, "この場所に決定");
        assertEquals(List.of("現在地から住所を取得できませんでした。都道府県と市区町村を選んでください。", "はい"), app.texts());
        assertNoProgress();
        tap(app, "はい");
        tap(app, "キャンセル");

        // The server refuses a place it does not know: the same dialog, then the lists.
        MapsHost.drag(35.8096, 139.0967);
        tap(app, "この場所に決定");
        tap(app, "はい");
        // The prefecture list opens without the city step here, and the last entry yields the
        // overseas address.
        choose(app, 47);
        tap(app, "OK");
        returnTo(form);
        assertEquals("海外", address());
    }

    @Test
    public void submitRegistersTheMemberWhoThenLogsIn() throws Exception {
        Store.User me = openForm();
        type(app, "ニックネームを入力", "ゆい");
        type(app, "自己紹介を入力", "カフェ巡りが好きです。");
        tap(app, "♀");
        tap(app, "利用規約とプライバシーポリシーに同意する");
        tap(app, "登録する");
        // The address is checked before anything is sent.
        assertEquals(List.of("エラー", "住所を選択してください。", "OK"), app.texts());
        tap(app, "OK");
        tap(app, "タップして住まいを選択");
        answerPermissions(app, false);
        // OK twice takes the default prefecture and its first city, giving the address asserted
        // below.
        tap(app, "OK");
        tap(app, "OK");
        tap(app, "登録する");

        assertTrue(app.activity instanceof TutorialActivity);
        assertTrue(me.registered);
        // The "♀" choice is stored as sex 1.
        assertEquals(1, me.sex);
        assertEquals("ゆい", me.nickname);
        assertEquals("カフェ巡りが好きです。", me.message);
        assertEquals("日本, 東京都, 千代田区", me.address);
        // Registration also writes REGIST_CD 2 and the default location, search sex and attachment
        // settings.
        assertEquals(2, prefs.getInt("REGIST_CD", 0));
        assertEquals(1, prefs.getInt("OPEN_LOCATION", 0));
        assertEquals(1, prefs.getInt("SEARCH_SEX", 0));
        assertEquals(1, prefs.getInt("SEARCH_ATTACHMENT", 0));

        endTutorial(app.activity);
        assertTrue(app.activity instanceof MainActivity);
        // The one-time key is stored only once the main screen opens.
        assertEquals(me.key, prefs.getString("ONETIME_KEY", ""));
    }

    private String address() {
        return ((TextView) find(app, "タップして住まいを選択")).getText().toString();
    }

    /** The address screen, as the form opens it where the device is: a tap on the address, location allowed. */
    private void openMap() throws Exception {
        tap(app, "タップして住まいを選択");
        // When a fix is already known, the tap opens the map directly with no permission prompt to
        // answer.
        if (!(app.activity instanceof ProfileAddressActivity)) {
            answerPermissions(app, true);
        }
        assertTrue(app.activity instanceof ProfileAddressActivity);
    }

    /** The address screen has finished: its result goes back to the form, as Android hands it. */
    private Map<String, String> returnTo(Activity form) {
        Activity map = app.activity;
        assertTrue(map.isFinishing());
        Intent data = shadowOf(map).getResultIntent();
        // The form receives the result code and data of the finished address screen, under an
        // intent naming that screen.
        shadowOf(form).receiveResult(new Intent(form, ProfileAddressActivity.class), shadowOf(map).getResultCode(), data);
        app.activity = form;
        // `Map.of` throws on a null value, so all three extras must be present in the result.
        return Map.of("countryCd", data.getStringExtra("countryCd"), "latitude", data.getStringExtra("latitude"),
                "longitude", data.getStringExtra("longitude"));
    }

    /** The tutorial page's last link, tapped: the WebView hands it to the page's client. */
    private void endTutorial(Activity tutorial) throws Exception {
        WebView page = findWebView(tutorial.getWindow().getDecorView());
        assertEquals("https://app.service.example/tutorial/", shadowOf(page).getLastLoadedUrl());
        Uri end = Uri.parse("https://app.service.example/tutorial/end/");
        // The page's client is called directly with a request for the end URL, as a main-frame GET
        // with a user gesture; `settle` then runs the navigation it starts.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return end; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        app.settle();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The search is depth first and returns the first WebView in child order; views that are
        // not groups end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // No WebView anywhere below gives null.
        return null;
    }
}
