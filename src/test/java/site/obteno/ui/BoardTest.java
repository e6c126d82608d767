package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.binding.BaseFormBinding;
import app.binding.CardRecyclerBaseBinding;
import app.binding.HeaderListBaseBinding;
import app.binding.ProfileEditBaseBinding;
import stub.AppRunner;
import stub.DocumentPicker;
import stub.Store;

/** The bulletin board's jobs, from log-in through footer tab 3 (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRunner app;
    private Store store;
    private Store.User me;
    private Store.User yuki;
    private Store.User hana;
    /** yuki's post with a picture (category 趣味) and hana's with a movie (雑談); the list shows hana's first. */
    private Store.Post photoPost;
    private Store.Post moviePost;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void boardListShowsThePostsForItsPoint() throws Exception {
        logIn();
        store.actionCosts.put(0, 3);
        tab(3);
        assertEquals(2, list().getAdapter().getItemCount());
        assertRow(0, "はな", "東京都　" + band(hana), "雑談", "おすすめのカフェ");
        assertRow(1, "ゆうき", "大阪府　" + band(yuki), "趣味", "週末の予定");
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iconAttachmentImage).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iconAttachmentImage).getVisibility());
        assertTrue(app.texts().containsAll(List.of("はな", "雑談", "おすすめのカフェ", "ゆうき", "週末の予定")));
        assertEquals(97, me.points);
    }

    @Test
    public void rowExpandsWithThePostAndCollapses() throws Exception {
        logIn();
        tab(3);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        assertEquals("週末の予定\n映画に行きます。\n一緒にどうですか。", text(row(1), R.id.content));
        for (int id : new int[] {R.id.btnImage, R.id.messageCaption, R.id.editTextMessage, R.id.btnSend, R.id.iconToggleClose}) {
            assertEquals(View.VISIBLE, row(1).findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, row(1).findViewById(R.id.btnVideo).getVisibility());
        row(1).findViewById(R.id.iconToggleClose).performClick();
        app.settle();
        assertEquals("週末の予定", text(row(1), R.id.content));
        assertEquals(View.GONE, row(1).findViewById(R.id.editTextMessage).getVisibility());
    }

    @Test
    public void postOpensInTheDetailAndTheListStaysOnBack() throws Exception {
        logIn();
        tab(3);
        String time = text(row(0), R.id.datetime);
        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        assertTrue(current() instanceof BbsDetailFragment);
        View detail = current().getView();
        assertEquals("はな", text(detail, R.id.nickName));
        assertEquals("東京都　" + band(hana), text(detail, R.id.userInfo));
        assertEquals("おすすめのカフェ\n駅前の新しいお店です。", text(detail, R.id.bbsContent));
        assertEquals("雑談", text(detail, R.id.categoryName));
        assertEquals(time, text(detail, R.id.datetime));
        assertEquals(View.VISIBLE, detailBinding().imageView3.getVisibility());
        assertEquals(View.GONE, detailBinding().imageView1.getVisibility());

        post(hana, 4, "公園でピクニック", "晴れたら行きましょう。");
        back();
        assertTrue(current() instanceof BbsListFragment);
        assertEquals(2, list().getAdapter().getItemCount());
        tab(3);
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("公園でピクニック", text(row(0), R.id.content));
    }

    @Test
    public void attachmentsOpenForTheirPoints() throws Exception {
        logIn();
        tab(3);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        row(1).findViewById(R.id.btnImage).performClick();
        app.settle();
        Fragment shown = activity().getSupportFragmentManager().findFragmentById(R.id.rootView);
        assertTrue(shown instanceof ShowImageFragment);
        assertEquals(app.server.url(photoPost.image), shown.requireArguments().getString("ARG_IMAGE_URL"));
        assertEquals(90, me.points);

        back();
        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        detailBinding().imageView3.performClick();
        app.settle();
        Intent video = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(app.server.url(moviePost.video), video.getDataString());
        assertEquals("video/*", video.getType());
        assertEquals(70, me.points);
    }

    @Test
    public void commentFromTheListAndRepliesFromTheDetailReachTheWriter() throws Exception {
        logIn();
        tab(3);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        ((EditText) row(1).findViewById(R.id.editTextMessage)).setText("はじめまして");
        row(1).findViewById(R.id.btnSend).performClick();
        app.settle();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_send_result)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("はじめまして"), messages(yuki));
        assertEquals(1, photoPost.replies);

        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        for (String reply : new String[] {"素敵ですね", "また行きたいです"}) {
            detailBinding().editText.setText(reply);
            detailBinding().imageView2.performClick();
            app.settle();
            assertTrue(app.texts().contains(context.getString(R.string.dialog_send_result)));
            assertEquals("", detailBinding().editText.getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(List.of("素敵ですね", "また行きたいです"), messages(hana));
        assertEquals(2, moviePost.replies);
        assertEquals(70, me.points);
    }

    @Test
    public void writerIsReportedThenBlockedAndTheProfileOpens() throws Exception {
        logIn();
        tab(3);
        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        detailBinding().constraintLayout.performClick();
        app.settle();
        assertTrue(current() instanceof ProfileFragment);
        back();

        reportIcon().performClick();
        app.settle();
        assertEquals(List.of("通報する", "ブロックする"), app.texts().subList(0, 2));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(context.getString(R.string.dialog_confirm_report)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(context.getString(R.string.dialog_report_result)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(me.reports.contains(hana.id));

        reportIcon().performClick();
        app.settle();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_confirm_block)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains(context.getString(R.string.dialog_block_result)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(me.blocks.contains(hana.id));
        assertTrue(current() instanceof MessageThreadFragment);
        tab(3);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("ゆうき", text(row(0), R.id.nickName));
    }

    @Test
    public void filtersAreSavedAndTheListReloadsWithThem() throws Exception {
        logIn();
        post(hana, 2, "東京の写真", "夜景です。").image = photoPost.image;
        post(yuki, 2, "釣りの話", "海に行きました。");
        tab(3);
        assertEquals(4, list().getAdapter().getItemCount());
        ((ViewGroup) current().getView().findViewById(R.id.header)).getChildAt(1).performClick();
        app.settle();
        assertTrue(current() instanceof BbsSettingFragment);
        assertEquals(List.of("カテゴリ", "指定なし", "地域", "指定なし", "添付", "指定なし"), app.texts().subList(0, 6));
        setting(0, 2);
        setting(1, 27);
        setting(2, 1);
        assertEquals(List.of("カテゴリ", "趣味", "地域", "大阪府", "添付", "画像あり"), app.texts().subList(0, 6));
        ((CardRecyclerBaseBinding) DataBindingUtil.getBinding(current().getView())).iconFirst.performClick();
        app.settle();
        assertEquals(2, prefs().getInt("BOARD_CATEGORY_ID", -1));
        assertEquals(27, prefs().getInt("BOARD_AREA", -1));
        assertEquals(1, prefs().getInt("BOARD_ATTACHMENT", -1));
        assertTrue(current() instanceof BbsListFragment);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("週末の予定", text(row(0), R.id.content));
    }

    @Test
    public void newPostWithPictureOrMovieIsStoredAndListed() throws Exception {
        logIn();
        store.actionCosts.put(3, 5);
        tab(3);
        ((HeaderListBaseBinding) DataBindingUtil.getBinding(current().getView())).backIcon.performClick();
        app.settle();
        assertTrue(current() instanceof BbsPostFragment);
        ProfileEditBaseBinding form = DataBindingUtil.getBinding(current().getView());
        form.saveButton.performClick();
        app.settle();
        assertEquals(List.of("カテゴリ", "雑談", "趣味", "恋愛相談", "お出かけ"), app.texts().subList(0, 5));
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("恋愛相談", form.saveButton.getText().toString());

        byte[] png = "\u0089PNG picture".getBytes(StandardCharsets.ISO_8859_1);
        compose(form, "はじめての投稿", "よろしくお願いします。\n仲良くしてください。", 0, "photo.png", "image/png", png);
        assertEquals(View.VISIBLE, form.attachmentPreview.getVisibility());
        assertEquals("画像を添付しました", form.attachmentLabel.getText().toString());
        send();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_post_result)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", form.introInput.getText().toString());
        assertEquals("", form.nameInput.getText().toString());
        assertEquals(View.GONE, form.attachmentPreview.getVisibility());
        Store.Post posted = store.posts.get(store.posts.size() - 1);
        assertEquals(me.id, posted.writer);
        assertEquals(3, posted.category);
        assertEquals("はじめての投稿", posted.title);
        assertEquals("よろしくお願いします。\n仲良くしてください。", posted.body);
        assertArrayEquals(png, upload(posted.image));
        assertEquals(95, me.points);

        compose(form, "動画も", "海の動画です。", 1, "clip.mp4", "video/mp4", new byte[] {0, 0, 0, 24});
        assertEquals(View.VISIBLE, form.attachmentPreview.getVisibility());
        assertEquals("動画を添付しました", form.attachmentLabel.getText().toString());
        send();
        press(DialogInterface.BUTTON_POSITIVE);
        posted = store.posts.get(store.posts.size() - 1);
        assertEquals(3, posted.category);
        assertEquals("", posted.image);
        assertArrayEquals(new byte[] {0, 0, 0, 24}, upload(posted.video));
        assertEquals(90, me.points);

        tab(3);
        assertEquals(4, list().getAdapter().getItemCount());
        assertRow(0, "さくら", "東京都　" + band(me), "恋愛相談", "動画も");
        assertEquals("はじめての投稿", text(row(1), R.id.content));
    }

    @Test
    public void shortPointsOpenThePointDialogAndNothingIsTaken() throws Exception {
        logIn();
        me.points = 5;
        store.actionCosts.put(0, 10);
        tab(3);
        assertPointDialog();
        assertEquals(0, list().getAdapter().getItemCount());
        store.actionCosts.put(0, 0);
        tab(3);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        row(1).findViewById(R.id.btnImage).performClick();
        app.settle();
        assertPointDialog();
        assertEquals(null, activity().getSupportFragmentManager().findFragmentById(R.id.rootView));
        ((EditText) row(1).findViewById(R.id.editTextMessage)).setText("はじめまして");
        row(1).findViewById(R.id.btnSend).performClick();
        app.settle();
        assertPointDialog();

        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        detailBinding().editText.setText("素敵ですね");
        detailBinding().imageView2.performClick();
        app.settle();
        assertPointDialog();
        assertTrue(store.threads.isEmpty());

        store.actionCosts.put(3, 10);
        back();
        ((HeaderListBaseBinding) DataBindingUtil.getBinding(current().getView())).backIcon.performClick();
        app.settle();
        ProfileEditBaseBinding form = DataBindingUtil.getBinding(current().getView());
        form.saveButton.performClick();
        app.settle();
        press(DialogInterface.BUTTON_POSITIVE);
        form.introInput.setText("はじめての投稿");
        form.nameInput.setText("よろしくお願いします。");
        send();
        assertPointDialog();
        assertEquals(2, store.posts.size());
        assertEquals(5, me.points);
    }

    @Test
    public void emptyFieldsAndGoneOrReportedItemsAreRefused() throws Exception {
        logIn();
        tab(3);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        row(1).findViewById(R.id.btnSend).performClick();
        app.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.threads.isEmpty());
        row(1).findViewById(R.id.iconToggleClose).performClick();
        app.settle();
        row(0).findViewById(R.id.layout).performClick();
        app.settle();
        detailBinding().imageView2.performClick();
        app.settle();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_empty_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        me.reports.add(hana.id);
        reportIcon().performClick();
        app.settle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains("既に通報しています。"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.threads.isEmpty());

        back();
        store.posts.remove(photoPost);
        row(1).findViewById(R.id.iconToggleOpen).performClick();
        app.settle();
        assertTrue(app.texts().contains("この投稿は削除されました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        row(1).findViewById(R.id.layout).performClick();
        app.settle();
        assertTrue(current() instanceof BbsDetailFragment);
        assertTrue(app.texts().contains("この投稿は削除されました。"));
        press(DialogInterface.BUTTON_POSITIVE);

        back();
        ((HeaderListBaseBinding) DataBindingUtil.getBinding(current().getView())).backIcon.performClick();
        app.settle();
        ProfileEditBaseBinding form = DataBindingUtil.getBinding(current().getView());
        form.nameInput.setText("カテゴリもタイトルもない");
        confirmIcon().performClick();
        app.settle();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_empty_bbs_post)));
        assertEquals(1, store.posts.size());
    }

    // ---- the app as the user drives it

    private void logIn() throws Exception {
        app = new AppRunner();
        store = app.server.store;
        me = app.logIn();
        me.points = 100;
        yuki = member("ゆうき", 0, "1990-01-01", "日本, 大阪府, 大阪市");
        hana = member("はな", 1, "1998-05-05", "日本, 東京都, 渋谷区");
        photoPost = post(yuki, 2, "週末の予定", "映画に行きます。\n一緒にどうですか。");
        photoPost.image = store.keep(new Store.Upload("photo.jpg", "image/jpeg", new byte[] {1, 2, 3}));
        moviePost = post(hana, 1, "おすすめのカフェ", "駅前の新しいお店です。");
        moviePost.video = store.keep(new Store.Upload("cafe.mp4", "video/mp4", new byte[] {4, 5, 6}));
    }

    private Store.User member(String name, int sex, String birthday, String address) {
        Store.User user = store.newUser("device of " + name);
        user.registered = true;
        user.nickname = name;
        user.sex = sex;
        user.birthday = birthday;
        user.address = address;
        return user;
    }

    private Store.Post post(Store.User writer, int category, String title, String body) {
        Store.Post post = new Store.Post((int) store.nextId(), writer.id, category, title, body);
        store.posts.add(post);
        return post;
    }

    private void tab(int number) throws Exception {
        int[] marks = {R.id.navSearchOn, R.id.navMessageOn, R.id.navBbsOn, R.id.navMyPageOn, R.id.navPointOn};
        ((View) app.activity.findViewById(marks[number - 1]).getParent()).performClick();
        app.settle();
    }

    private void back() throws Exception {
        activity().getOnBackPressedDispatcher().onBackPressed();
        app.settle();
    }

    private void setting(int row, int item) throws Exception {
        ((RecyclerView) current().getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        app.settle();
        choose(item);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills the post form and attaches a file through the picker (choice 0 image, 1 video). */
    private void compose(ProfileEditBaseBinding form, String title, String body, int kind, String name, String type, byte[] bytes) throws Exception {
        form.introInput.setText(title);
        form.nameInput.setText(body);
        form.backButton.performClick();
        app.settle();
        choose(kind);
        press(DialogInterface.BUTTON_POSITIVE);
        DocumentPicker.pick(app, name, type, bytes);
    }

    private void send() throws Exception {
        confirmIcon().performClick();
        app.settle();
        assertTrue(app.texts().contains(context.getString(R.string.dialog_confirm_post)));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }

    private void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        app.settle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertPointDialog() throws Exception {
        assertTrue(app.texts().contains(context.getString(R.string.dialogPointErrorMessage)));
        dialog().dismiss();
        app.settle();
    }

    // ---- what the screen and the server hold

    private MainActivity activity() {
        return (MainActivity) app.activity;
    }

    private Fragment current() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        return current().getView().findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private BaseFormBinding detailBinding() {
        return DataBindingUtil.getBinding(current().getView());
    }

    /** The detail's header icon (no id in the layout: the header's only child). */
    private View reportIcon() {
        return ((ViewGroup) ((ViewGroup) current().getView()).getChildAt(0)).getChildAt(0);
    }

    /** The post form's send icon (no id in the layout: the header's second child). */
    private View confirmIcon() {
        return ((ViewGroup) ((ViewGroup) current().getView()).getChildAt(0)).getChildAt(1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String name, String info, String category, String title) {
        assertEquals(name, text(row(position), R.id.nickName));
        assertEquals(info, text(row(position), R.id.userInfo));
        assertEquals(category, text(row(position), R.id.categoryName));
        assertEquals(title, text(row(position), R.id.content));
    }

    private String band(Store.User user) {
        return AppUtils.ageRangeText(context, Period.between(LocalDate.parse(user.birthday), LocalDate.now()).getYears());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    /** The texts of the messages in my thread with a member. */
    private List<String> messages(Store.User to) {
        List<String> texts = new ArrayList<>();
        for (Store.Thread thread : store.threads) {
            if (thread.partnerOf(me.id) == to.id) {
                thread.messages.forEach(message -> texts.add(message.text));
            }
        }
        return texts;
    }

    private byte[] upload(String path) throws Exception {
        try (InputStream in = new URL(app.server.url(path)).openStream()) {
            return in.readAllBytes();
        }
    }
}
