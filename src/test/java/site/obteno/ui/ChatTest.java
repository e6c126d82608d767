package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.AppRunner;
import stub.MessageEndpoints;
import stub.Store;

/** A chat, opened from the inbox (footer tab 2): its messages, pages, sending, attachments and links. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private AppRunner app;
    private Store store;
    private Store.User me;
    private Store.User yuta;
    private Store.Thread chat;

    @Before
    public void start() throws Exception {
        app = new AppRunner();
        store = app.server.store;
        me = app.logIn();
        me.points = 100;
        yuta = store.newUser("yuta's device");
        yuta.nickname = "ゆうた";
        MessageEndpoints.send(store, yuta.id, me.id, "こんにちは");
        chat = store.threads.get(0);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The inbox's first row, opened. */
    private void openChat() throws Exception {
        ((View) app.activity.findViewById(R.id.navMessageOn).getParent()).performClick();
        app.settle();
        ((RecyclerView) app.activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        app.settle();
    }

    private Fragment shown() {
        return ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The chat's parts: 0 the title bar, 1 the list, 2 clip, input and send. */
    private View part(int n) {
        return ((ViewGroup) shown().getView()).getChildAt(n);
    }

    private RecyclerView list() {
        return (RecyclerView) part(1);
    }

    private View row(int position) throws Exception {
        list().scrollToPosition(position);
        app.settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title() {
        return ((TextView) ((ViewGroup) part(0)).getChildAt(1)).getText().toString();
    }

    /** What a bubble says: "<" and the text for the partner's, ">" for mine. */
    private String bubble(int position) throws Exception {
        View row = row(position);
        if (row.findViewById(R.id.receiverLayout).getVisibility() == View.VISIBLE) {
            return "<" + ((TextView) row.findViewById(R.id.receiverMessage)).getText();
        }
        return row.findViewById(R.id.senderLayout).getVisibility() == View.VISIBLE
                ? ">" + ((TextView) row.findViewById(R.id.senderMessage)).getText() : "";
    }

    private EditText input() {
        return (EditText) ((ViewGroup) part(2)).getChildAt(1);
    }

    private void send(String text) throws Exception {
        input().setText(text);
        ((ViewGroup) part(2)).getChildAt(2).performClick();
        app.settle();
    }

    @Test
    public void chatShowsThePartnerAndTheBubblesNewestLast() throws Exception {
        MessageEndpoints.send(store, me.id, yuta.id, "はじめまして");
        MessageEndpoints.send(store, yuta.id, me.id, "よろしく");
        openChat();
        assertTrue(shown() instanceof ChatFragment);
        assertEquals("ゆうた", title());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("<こんにちは", bubble(0));
        assertEquals(">はじめまして", bubble(1));
        assertEquals("<よろしく", bubble(2));
        assertTrue(chat.messages.get(0).read && chat.messages.get(2).read);
    }

    @Test
    public void notificationOpensTheChatByItsMessageAlone() throws Exception {
        app.launch(new Intent(app.activity, SplashActivity.class).putExtra("messageId", chat.id).putExtra("type", 2));
        assertTrue(shown() instanceof ChatFragment);
        assertEquals("ゆうた", title());
        assertEquals("<こんにちは", bubble(0));

        // A notification of a chat that is gone meanwhile: the server's refusal shows.
        store.threads.clear();
        app.launch(new Intent(app.activity, SplashActivity.class).putExtra("messageId", chat.id).putExtra("type", 2));
        assertEquals(Arrays.asList("エラー", "メッセージが見つかりません。", "OK"), app.texts());
    }

    @Test
    public void loadMoreRowPrependsTheOlderPage() throws Exception {
        for (int i = 2; i <= 53; i++) {
            MessageEndpoints.send(store, i % 2 == 0 ? me.id : yuta.id, i % 2 == 0 ? yuta.id : me.id, "メッセージ" + i);
        }
        openChat();
        assertEquals(51, list().getAdapter().getItemCount());
        assertEquals("<メッセージ53", bubble(50));
        assertEquals(">メッセージ4", bubble(1));
        View more = row(0).findViewById(R.id.btnNext);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        app.settle();
        assertEquals(53, list().getAdapter().getItemCount());
        assertEquals("<こんにちは", bubble(0));
        assertEquals(">メッセージ2", bubble(1));
        assertEquals("<メッセージ3", bubble(2));
        assertEquals(">メッセージ4", bubble(3));
    }

    @Test
    public void sendPostsTheTextAndReloads() throws Exception {
        openChat();
        send("");
        assertEquals(Arrays.asList("エラー", "メッセージを入力してください。", "OK"), app.texts());
        ShadowDialog.getLatestDialog().dismiss();

        send("元気ですか？");
        assertEquals("", input().getText().toString());
        assertEquals(2, chat.messages.size());
        assertEquals("元気ですか？", chat.messages.get(1).text);
        assertEquals(me.id, chat.messages.get(1).from);
        assertEquals(90, me.points);
        assertEquals(">元気ですか？", bubble(1));

        me.points = 5;
        send("また明日");
        assertEquals(Arrays.asList("ポイントが足りません。ポイントを購入しますか？", "はい"), app.texts());
        assertEquals(2, chat.messages.size());
        assertEquals(5, me.points);
    }

    @Test
    public void pickedPictureAndMovieAreSentAndShown() throws Exception {
        openChat();
        PickedFiles picked = Robolectric.setupContentProvider(PickedFiles.class, "picked");
        byte[] photo = "photo bytes".getBytes(StandardCharsets.ISO_8859_1);
        pick(0, picked, Uri.parse("content://picked/photo.jpg"), "image/jpeg", photo);
        send("写真です");
        Store.Message sent = chat.messages.get(1);
        assertEquals("写真です", sent.text);
        assertArrayEquals(photo, fetch(sent.image));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.senderAttachmentImage).getVisibility());

        byte[] movie = "movie bytes".getBytes(StandardCharsets.ISO_8859_1);
        pick(1, picked, Uri.parse("content://picked/movie.mp4"), "video/mp4", movie);
        send("動画です");
        assertArrayEquals(movie, fetch(chat.messages.get(2).video));
        assertEquals("", chat.messages.get(2).image);
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.senderAttachmentVideo).getVisibility());
    }

    @Test
    public void partnersPictureOpensOverTheChatAndTheMovieInAPlayer() throws Exception {
        Store.Message picture = MessageEndpoints.send(store, yuta.id, me.id, "写真");
        picture.image = store.keep(new Store.Upload("p.jpg", "image/jpeg", new byte[] {1, 2}));
        Store.Message movie = MessageEndpoints.send(store, yuta.id, me.id, "動画");
        movie.video = store.keep(new Store.Upload("m.mp4", "video/mp4", new byte[] {3, 4}));
        openChat();
        row(1).findViewById(R.id.receiverAttachmentImage).performClick();
        app.settle();
        Fragment over = ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView);
        assertTrue(over instanceof ShowImageFragment);
        assertEquals(app.server.url(picture.image), over.getArguments().getString("ARG_IMAGE_URL"));
        ((ViewGroup) over.getView()).getChildAt(0).performClick();
        app.settle();
        assertEquals(null, ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.rootView));
        assertTrue(shown() instanceof ChatFragment);

        row(2).findViewById(R.id.receiverAttachmentVideo).performClick();
        app.settle();
        Intent player = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(app.server.url(movie.video), player.getDataString());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void headerAndAvatarOpenThePartnersProfileAndPaidTextThePointShop() throws Exception {
        MessageEndpoints.send(store, yuta.id, me.id, "続きはポイントで").paid = true;
        openChat();
        ((ViewGroup) part(0)).getChildAt(1).performClick();
        app.settle();
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(yuta.id, shown().getArguments().getInt("ARG_USER_ID"));

        app.activity.onBackPressed();
        app.settle();
        row(0).findViewById(R.id.receiverThumbnail).performClick();
        app.settle();
        assertEquals(yuta.id, shown().getArguments().getInt("ARG_USER_ID"));

        app.activity.onBackPressed();
        app.settle();
        row(0).findViewById(R.id.receiverMessage).performClick();
        app.settle();
        assertTrue(shown() instanceof ChatFragment);
        row(1).findViewById(R.id.receiverMessage).performClick();
        app.settle();
        assertTrue(shown() instanceof BillingFragment);
    }

    /** Clip, the kind (0 picture, 1 movie), OK: the picker opens and hands back this file, as the host would. */
    private void pick(int kind, PickedFiles picked, Uri uri, String type, byte[] bytes) throws Exception {
        picked.types.put(uri, type);
        shadowOf(app.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        ((ViewGroup) part(2)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(kind), kind, kind);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent picker = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals(kind == 0 ? "image/jpeg" : "video/mp4", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        app.settle();
    }

    private byte[] fetch(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(app.server.url(path)).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Stands in for the documents app that the OpenDocument picker returns from: it names and types
     * the picked file; Robolectric's content resolver holds its bytes.
     */
    public static class PickedFiles extends ContentProvider {
        final java.util.Map<Uri, String> types = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return types.get(uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
