/*
 * Seeds the logged-in member's inbox before each test, then opens the message tab. It holds three
 * threads: one the member started with けん, one from ゆうた who is a favorite and has written an
 * unread letter, and a notice. Tests read the RecyclerView's rows by position, switch its filter
 * tabs, delete a thread through a confirmation dialog and open the notice row. Helpers join a
 * row's three texts into one string and find the filter icons by their place above the list.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.image;
import static site.obteno.ui.Ui.item;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.member;
import static site.obteno.ui.Ui.press;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tab;
import static site.obteno.ui.Ui.tap;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppRunner;
import stub.MessageEndpoints;
import stub.Store;

/** The message inbox (footer tab 2): rows, tabs, deleting a thread, opening a notice. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * This is the same store the rule's server answers from, so changes here are what the app sees
     * on its next request.
     */
    private final Store store = app.server.store;
    private Store.User me;
    private Store.User yuta;
    private Store.Thread chat;
    private Store.Thread notice;

    @Before
    public void start() throws Exception {
        me = logIn(app);
        yuta = member(store, "ゆうた", 0, 36, "日本, 大阪府, 大阪市", "34.69", "135.50");
        Store.User ken = store.newUser("ken's device");
        ken.nickname = "けん";
        MessageEndpoints.send(store, me.id, ken.id, "はじめまして");
        MessageEndpoints.send(store, yuta.id, me.id, "こんにちは");
        // ゆうた's message is the last one sent, so the last thread in the store is that
        // conversation, the one the deletion test removes.
        chat = store.threads.get(store.threads.size() - 1);
        // The favorite is added before the tab opens, so the favorites filter already includes
        // ゆうた.
        me.favorites.add(yuta.id);
        notice = MessageEndpoints.notice(store, me.id, "メンテナンスのお知らせ",
                "明日メンテナンスを行います。詳しくは https://app.service.example/news/1 をご覧ください。");
        tab(app, "メッセージ");
    }

    private RecyclerView list() {
        return app.activity.findViewById(R.id.recyclerView);
    }

    /**
     * Joining with "|" makes an empty field show as two adjacent bars, as in "けん||はじめまして".
     */
    private String texts(View row) {
        return ((TextView) row.findViewById(R.id.nickName)).getText() + "|" + ((TextView) row.findViewById(R.id.userInfo)).getText()
                + "|" + ((TextView) row.findViewById(R.id.message)).getText();
    }

    @Test
    public void inboxShowsThreadsNewestFirstAndTheTabsFilterThem() throws Exception {
        assertTrue(shown(app) instanceof MessageThreadFragment);
        RecyclerView list = list();
        // Newest first, the order is the notice, then ゆうた's reply, then the member's own message
        // to けん.
        assertEquals(3, list.getChildCount());
        assertEquals("お知らせ||メンテナンスのお知らせ", texts(item(app, 0)));
        // The info line combines age and address. The country is dropped and the prefecture and
        // city are run together after a full-width space.
        assertEquals("ゆうた|36歳　大阪府大阪市|こんにちは", texts(item(app, 1)));
        assertEquals("けん||はじめまして", texts(item(app, 2)));
        // yuta's letter is unread: the red mark and the closed letter; ken has written none.
        assertEquals(View.VISIBLE, item(app, 1).findViewById(R.id.iconUnread).getVisibility());
        assertEquals(R.drawable.letter, image(item(app, 1).findViewById(R.id.letter)));
        // けん has sent nothing, so his row hides the letter but keeps its space.
        assertEquals(View.INVISIBLE, item(app, 2).findViewById(R.id.letter).getVisibility());

        // Icon 1 keeps only favorites. The pressed icon switches to its _on image while the others
        // show their plain image.
        tap(app, tabIcon(1));
        assertEquals(1, list.getChildCount());
        assertEquals("ゆうた", ((TextView) item(app, 0).findViewById(R.id.nickName)).getText().toString());
        assertEquals(R.drawable.tab_favorite_on, image(tabIcon(1)));
        assertEquals(R.drawable.tab_all, image(tabIcon(0)));
        tap(app, tabIcon(2));
        assertEquals(1, list.getChildCount());
        assertEquals("お知らせ", ((TextView) item(app, 0).findViewById(R.id.nickName)).getText().toString());
        assertEquals(R.drawable.tab_news_on, image(tabIcon(2)));
        assertEquals(R.drawable.tab_favorite, image(tabIcon(1)));
    }

    @Test
    public void longPressDeletesTheThreadAfterConfirming() throws Exception {
        // Row 1 is ゆうた's thread, the one held in chat.
        item(app, 1).performLongClick();
        assertEquals(Arrays.asList("このメッセージを削除しますか？", "いいえ", "はい"), app.texts());
        press(app, DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes the thread on the server and reloads the list, leaving two rows.
        assertTrue(!store.threads.contains(chat));
        assertEquals(2, list().getChildCount());
        assertEquals("お知らせ||メンテナンスのお知らせ", texts(item(app, 0)));
        assertEquals("けん||はじめまして", texts(item(app, 1)));

        // The thread went meanwhile (the partner deleted it): the server's refusal shows.
        item(app, 1).performLongClick();
        store.threads.clear();
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("エラー", "メッセージが見つかりません。", "OK"), app.texts());
    }

    @Test
    public void noticeRowOpensTheNoticeAndItsLink() throws Exception {
        tap(app, item(app, 0));
        assertTrue(shown(app) instanceof SystemChatFragment);
        // The stored stamp splits on '-', ' ' and ':' into year, month, day, hour, minute and
        // second. The screen shows parts 1 to 4 as month/day hour:minute.
        String[] date = notice.messages.get(0).date.split("[- :]");
        // The body is taken as the second child of the fragment's root view.
        TextView body = (TextView) ((ViewGroup) shown(app).getView()).getChildAt(1);
        assertEquals(date[1] + "/" + date[2] + " " + date[3] + ":" + date[4],
                ((TextView) shown(app).getView().findViewById(R.id.messageDate)).getText().toString());
        assertEquals(notice.messages.get(0).text, body.getText().toString());
        // Opening the notice marks it read in the store.
        assertTrue(notice.messages.get(0).read);

        tap(app, body);
        // Tapping the body follows the link in its text. The app's last outgoing intent must be a
        // VIEW of that address alone.
        Intent link = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app.service.example/news/1", link.getDataString());
    }

    private ImageView tabIcon(int n) {
        // The filter icons are the children of the first view in the list's parent, counted from 0
        // for all.
        return (ImageView) ((ViewGroup) ((ViewGroup) list().getParent()).getChildAt(0)).getChildAt(n);
    }
}
