/*
 * Robolectric tests that open a chat from the inbox and check both the screen and the stub
 * server's store after each action. The `start` method logs in with 100 points, creates a partner
 * member and sends one incoming message, so every test begins with a single thread holding one
 * message. The helpers reach views by child position in the chat fragment's layout: `part`,
 * `list`, `row` and `bubble` read what is shown, while `send` fills the input and taps the send
 * button. The tests cover paging, the point cost of sending, attachments, and where taps on the
 * header, avatar and paid text lead.
 */
package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.back;
import static site.obteno.ui.Ui.choose;
import static site.obteno.ui.Ui.fetch;
import static site.obteno.ui.Ui.item;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.member;
import static site.obteno.ui.Ui.over;
import static site.obteno.ui.Ui.press;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tab;
import static site.obteno.ui.Ui.tap;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppRunner;
import stub.DocumentPicker;
import stub.MessageEndpoints;
import stub.Store;

/** A chat, opened from the inbox (footer tab 2): its messages, pages, sending, attachments and links. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Declared after `app`, so the rule's server already exists when this initializer runs;
     * putting this field first would fail at construction.
     */
    private final Store store = app.server.store;
    private Store.User me;
    private Store.User yuta;
    private Store.Thread chat;

    @Before
    public void start() throws Exception {
        me = logIn(app);
        // A sent message costs 10 points, so 100 covers the sends in these tests;
        // `sendPostsTheTextAndReloads` traces 100 down to 90.
        me.points = 100;
        yuta = member(store, "ゆうた", 0, 30, "日本, 大阪府, 大阪市", "34.69", "135.50");
        // This incoming message gives the inbox its only row, so `store.threads.get(0)` is this
        // thread and `openChat` opens it.
        MessageEndpoints.send(store, yuta.id, me.id, "こんにちは");
        chat = store.threads.get(0);
    }

    /** The inbox's first row, opened. */
    private void openChat() throws Exception {
        tab(app, "メッセージ");
        tap(app, item(app, 0));
    }

    /** The chat's parts: 0 the title bar, 1 the list, 2 clip, input and send. */
    private View part(int n) {
        // Every helper depends on the root being a ViewGroup with its children in the documented
        // order; reordering the layout breaks them all.
        return ((ViewGroup) shown(app).getView()).getChildAt(n);
    }

    private RecyclerView list() {
        return (RecyclerView) part(1);
    }

    private View row(int position) throws Exception {
        // Rows off screen have no view holder, so the list is scrolled there and settled first;
        // without this, `findViewHolderForAdapterPosition` can return null and the next call
        // throws.
        list().scrollToPosition(position);
        app.settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title() {
        // The partner's name is the title bar's second child.
        return ((TextView) ((ViewGroup) part(0)).getChildAt(1)).getText().toString();
    }

    /** What a bubble says: "<" and the text for the partner's, ">" for mine. */
    private String bubble(int position) throws Exception {
        View row = row(position);
        if (row.findViewById(R.id.receiverLayout).getVisibility() == View.VISIBLE) {
            return "<" + ((TextView) row.findViewById(R.id.receiverMessage)).getText();
        }
        // A row with neither layout visible, such as the load-more row, yields "".
        return row.findViewById(R.id.senderLayout).getVisibility() == View.VISIBLE
                ? ">" + ((TextView) row.findViewById(R.id.senderMessage)).getText() : "";
    }

    private EditText input() {
        // The bottom bar holds the clip button at 0, the input at 1 and send at 2.
        return (EditText) ((ViewGroup) part(2)).getChildAt(1);
    }

    private void send(String text) throws Exception {
        input().setText(text);
        tap(app, ((ViewGroup) part(2)).getChildAt(2));
    }

    @Test
    public void chatShowsThePartnerAndTheBubblesNewestLast() throws Exception {
        MessageEndpoints.send(store, me.id, yuta.id, "はじめまして");
        MessageEndpoints.send(store, yuta.id, me.id, "よろしく");
        openChat();
        assertTrue(shown(app) instanceof ChatFragment);
        assertEquals("ゆうた", title());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("<こんにちは", bubble(0));
        assertEquals(">はじめまして", bubble(1));
        assertEquals("<よろしく", bubble(2));
        // Opening the chat marks the partner's messages, positions 0 and 2, as read; message 1 is
        // mine.
        assertTrue(chat.messages.get(0).read && chat.messages.get(2).read);
    }

    @Test
    public void notificationOfAChatGoneMeanwhileShowsTheServersRefusal() throws Exception {
        // With the thread gone, the server cannot find the id the notification carries, so its
        // refusal is shown as a dialog.
        store.threads.clear();
        app.launch(new Intent(app.activity, SplashActivity.class).putExtra("messageId", chat.id).putExtra("type", 2));
        assertEquals(Arrays.asList("エラー", "メッセージが見つかりません。", "OK"), app.texts());
    }

    @Test
    public void loadMoreRowPrependsTheOlderPage() throws Exception {
        // Even `i` are mine and odd `i` are the partner's; with the first message this makes 53.
        // The newest page of 50 plus the load-more row gives 51 rows, and position 1 holds message
        // 4 because messages 1 to 3 are older.
        for (int i = 2; i <= 53; i++) {
            MessageEndpoints.send(store, i % 2 == 0 ? me.id : yuta.id, i % 2 == 0 ? yuta.id : me.id, "メッセージ" + i);
        }
        openChat();
        assertEquals(51, list().getAdapter().getItemCount());
        assertEquals("<メッセージ53", bubble(50));
        assertEquals(">メッセージ4", bubble(1));
        View more = row(0).findViewById(R.id.btnNext);
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(app, more);
        // The older page adds the last 3 messages and no load-more row remains: 53 rows, oldest
        // first.
        assertEquals(53, list().getAdapter().getItemCount());
        assertEquals("<こんにちは", bubble(0));
        assertEquals(">メッセージ2", bubble(1));
        assertEquals("<メッセージ3", bubble(2));
        assertEquals(">メッセージ4", bubble(3));

        // A message sent then shows the newest page again.
        send("またね");
        // 54 messages now exist; the newest page of 50 plus the load-more row again gives 51 rows,
        // with the new message at 50.
        assertEquals(51, list().getAdapter().getItemCount());
        assertEquals(">またね", bubble(50));
    }

    @Test
    public void sendPostsTheTextAndReloads() throws Exception {
        openChat();
        send("");
        assertEquals(Arrays.asList("エラー", "メッセージを入力してください。", "OK"), app.texts());
        // The error dialog must be dismissed so the next tap reaches the chat.
        app.dialog().dismiss();

        send("元気ですか？");
        assertEquals("", input().getText().toString());
        assertEquals(2, chat.messages.size());
        assertEquals("元気ですか？", chat.messages.get(1).text);
        assertEquals(me.id, chat.messages.get(1).from);
        assertEquals(90, me.points);
        assertEquals(">元気ですか？", bubble(1));

        // 5 is below the cost of 10, so the send is refused, a purchase prompt appears, nothing is
        // stored and the points stay unchanged.
        me.points = 5;
        send("また明日");
        assertEquals(Arrays.asList("ポイントが足りません。ポイントを購入しますか？", "はい"), app.texts());
        assertEquals(2, chat.messages.size());
        assertEquals(5, me.points);
    }

    @Test
    public void pickedPictureAndMovieAreSentAndShown() throws Exception {
        openChat();
        // ISO-8859-1 maps each character to one byte, so the array comparison against the stored
        // upload is exact.
        byte[] photo = "photo bytes".getBytes(StandardCharsets.ISO_8859_1);
        pick(0, "photo.jpg", "image/jpeg", photo);
        send("写真です");
        Store.Message sent = chat.messages.get(1);
        assertEquals("写真です", sent.text);
        // `fetch` reads back the bytes stored under the message's `image` key.
        assertArrayEquals(photo, fetch(app, sent.image));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.senderAttachmentImage).getVisibility());

        byte[] movie = "movie bytes".getBytes(StandardCharsets.ISO_8859_1);
        pick(1, "movie.mp4", "video/mp4", movie);
        send("動画です");
        assertArrayEquals(movie, fetch(app, chat.messages.get(2).video));
        // A movie message carries only `video`; its `image` stays empty.
        assertEquals("", chat.messages.get(2).image);
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.senderAttachmentVideo).getVisibility());

        // A name without an extension, as some albums give.
        pick(0, "IMG_0042", "image/jpeg", photo);
        send("もう一枚");
        // The upload is still stored as the message's image.
        assertArrayEquals(photo, fetch(app, chat.messages.get(3).image));
    }

    @Test
    public void partnersPictureOpensOverTheChatAndTheMovieInAPlayer() throws Exception {
        Store.Message picture = MessageEndpoints.send(store, yuta.id, me.id, "写真");
        // `store.keep` stores the upload and returns the key that the message field holds. These
        // two messages land at rows 1 and 2, after the starting message.
        picture.image = store.keep(new Store.Upload("p.jpg", "image/jpeg", new byte[] {1, 2}));
        Store.Message movie = MessageEndpoints.send(store, yuta.id, me.id, "動画");
        movie.video = store.keep(new Store.Upload("m.mp4", "video/mp4", new byte[] {3, 4}));
        openChat();
        tap(app, row(1).findViewById(R.id.receiverAttachmentImage));
        Fragment shownOver = over(app);
        assertTrue(shownOver instanceof ShowImageFragment);
        // The overlay receives the full URL built from the key, not the key itself.
        assertEquals(app.server.url(picture.image), shownOver.getArguments().getString("ARG_IMAGE_URL"));
        // Tapping the overlay's first child closes it, leaving the chat shown.
        tap(app, ((ViewGroup) shownOver.getView()).getChildAt(0));
        assertEquals(null, over(app));
        assertTrue(shown(app) instanceof ChatFragment);

        tap(app, row(2).findViewById(R.id.receiverAttachmentVideo));
        // The most recent intent sent outside the app is the player request.
        Intent player = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(app.server.url(movie.video), player.getDataString());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void headerAndAvatarOpenThePartnersProfileAndPaidTextThePointShop() throws Exception {
        // Only this second incoming message is paid; the first is not.
        MessageEndpoints.send(store, yuta.id, me.id, "続きはポイントで").paid = true;
        openChat();
        tap(app, ((ViewGroup) part(0)).getChildAt(1));
        assertTrue(shown(app) instanceof ProfileFragment);
        assertEquals(yuta.id, shown(app).getArguments().getInt("ARG_USER_ID"));

        back(app);
        tap(app, row(0).findViewById(R.id.receiverThumbnail));
        assertEquals(yuta.id, shown(app).getArguments().getInt("ARG_USER_ID"));

        back(app);
        // Text that is not paid does nothing when tapped; paid text at row 1 opens the point shop.
        tap(app, row(0).findViewById(R.id.receiverMessage));
        assertTrue(shown(app) instanceof ChatFragment);
        tap(app, row(1).findViewById(R.id.receiverMessage));
        assertTrue(shown(app) instanceof BillingFragment);
    }

    /** Clip, the kind (0 picture, 1 movie), OK: the picker opens for that kind and hands back this file, as the host would. */
    private void pick(int kind, String name, String type, byte[] bytes) throws Exception {
        // The clip button is the bottom bar's first child.
        tap(app, ((ViewGroup) part(2)).getChildAt(0));
        choose(app, kind);
        press(app, DialogInterface.BUTTON_POSITIVE);
        Intent picker = DocumentPicker.pick(app, name, type, bytes);
        // The picker is asked for the MIME type matching the chosen kind.
        assertEquals(kind == 0 ? "image/jpeg" : "video/mp4", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
    }
}
