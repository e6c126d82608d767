/*
 * Robolectric tests of the bulletin board, driven the way a user drives it. The footer tab loads
 * the list; a row expands in place to show the body, its attachment button and a comment field;
 * tapping the row opens the detail screen. The @Before step logs in a member with 100 points and
 * fills the test server's store with two other members and two posts, one with a picture and one
 * with a movie. Tests set prices in store.actionCosts, then check the points left, what reached
 * the store, the dialogs shown and which views are visible. Helpers at the bottom find views by id
 * or, where the layout gives none, by their position in the header.
 */
package site.obteno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Ui.assertShows;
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
import static stub.StubServer.row;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.BaseBbsDetailBinding;
import app.binding.CardRecyclerBaseBinding;
import app.binding.HeaderListBaseBinding;
import app.binding.ComposeBaseBinding;
import stub.AppRunner;
import stub.DocumentPicker;
import stub.Store;

/** The bulletin board's jobs, from log-in through footer tab 3 (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * This is the same store the rule's server reads, so users and posts added here are what the
     * app fetches.
     */
    private final Store store = app.server.store;
    private Store.User me;
    private Store.User yuki;
    private Store.User hana;
    /** yuki's post with a picture (category 趣味) and hana's with a movie (雑談); the list shows hana's first. */
    private Store.Post photoPost;
    private Store.Post moviePost;

    @Before
    public void start() throws Exception {
        me = logIn(app);
        // The point arithmetic in the tests below starts from these 100 points.
        me.points = 100;
        yuki = member(store, "ゆうき", 0, 36, "日本, 大阪府, 大阪市", "34.69", "135.50");
        hana = member(store, "はな", 1, 28, "日本, 東京都, 渋谷区", "35.66", "139.70");
        photoPost = post(yuki, 2, "週末の予定", "映画に行きます。\n一緒にどうですか。");
        // store.keep returns the reference that the post's image field holds and that
        // app.server.url turns into the file's URL.
        photoPost.image = store.keep(new Store.Upload("photo.jpg", "image/jpeg", new byte[] {1, 2, 3}));
        // This post is added second and is listed first, so the list is ordered newest first.
        moviePost = post(hana, 1, "おすすめのカフェ", "駅前の新しいお店です。");
        moviePost.video = store.keep(new Store.Upload("cafe.mp4", "video/mp4", new byte[] {4, 5, 6}));
    }

    @Test
    public void boardListShowsThePostsForItsPoint() throws Exception {
        // Action 0 is priced at 3 points; opening the board tab spends it, which leaves 97.
        store.actionCosts.put(0, 3);
        tab(app, "掲示板");
        assertEquals(2, list().getAdapter().getItemCount());
        // The user info is the prefecture, a full-width space, then the age band computed by
        // band().
        assertRow(0, "はな", "東京都　" + band(hana), "雑談", "おすすめのカフェ");
        assertRow(1, "ゆうき", "大阪府　" + band(yuki), "趣味", "週末の予定");
        // The movie post's icon is INVISIBLE, not GONE; only the picture post shows this icon.
        assertEquals(View.INVISIBLE, item(app, 0).findViewById(R.id.iconAttachmentImage).getVisibility());
        assertEquals(View.VISIBLE, item(app, 1).findViewById(R.id.iconAttachmentImage).getVisibility());
        assertShows(app, "はな", "雑談", "おすすめのカフェ", "ゆうき", "週末の予定");
        assertEquals(97, me.points);
    }

    @Test
    public void rowExpandsWithThePostAndCollapses() throws Exception {
        tab(app, "掲示板");
        // Row 1 is the picture post, because the list is newest first.
        expand(1);
        // When expanded, the content joins the title and the body with a newline; when collapsed
        // it shows only the title.
        assertEquals("週末の予定\n映画に行きます。\n一緒にどうですか。", text(item(app, 1), R.id.content));
        for (int id : new int[] {R.id.btnImage, R.id.messageCaption, R.id.editTextMessage, R.id.btnSend, R.id.iconToggleClose}) {
            assertEquals(View.VISIBLE, item(app, 1).findViewById(id).getVisibility());
        }
        // The video button stays GONE for a post that has a picture.
        assertEquals(View.GONE, item(app, 1).findViewById(R.id.btnVideo).getVisibility());
        collapse(1);
        assertEquals("週末の予定", text(item(app, 1), R.id.content));
        assertEquals(View.GONE, item(app, 1).findViewById(R.id.editTextMessage).getVisibility());
    }

    @Test
    public void postOpensInTheDetailAndTheListStaysOnBack() throws Exception {
        tab(app, "掲示板");
        // The time is read from the list first, so the detail is checked against what the list
        // showed.
        String time = text(item(app, 0), R.id.datetime);
        open(0);
        assertTrue(shown(app) instanceof BbsDetailFragment);
        View detail = shown(app).getView();
        assertEquals("はな", text(detail, R.id.nickName));
        assertEquals("東京都　" + band(hana), text(detail, R.id.userInfo));
        assertEquals("おすすめのカフェ\n駅前の新しいお店です。", text(detail, R.id.bbsContent));
        assertEquals("雑談", text(detail, R.id.categoryName));
        assertEquals(time, text(detail, R.id.datetime));
        // imageView3 is the button that opens the movie (see attachmentsOpenForTheirPoints), so
        // only it shows for this post.
        assertEquals(View.VISIBLE, detailBinding().imageView3.getVisibility());
        assertEquals(View.GONE, detailBinding().imageView1.getVisibility());

        // The post is added while the detail is open: Back returns to the list still holding 2
        // rows, and only pressing the tab again reloads it with the new post on top.
        post(hana, 4, "公園でピクニック", "晴れたら行きましょう。");
        back(app);
        assertTrue(shown(app) instanceof BbsListFragment);
        assertEquals(2, list().getAdapter().getItemCount());
        tab(app, "掲示板");
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("公園でピクニック", text(item(app, 0), R.id.content));
    }

    @Test
    public void openedRowsShowOnlyTheirOwnAttachmentWhileScrolling() throws Exception {
        // Eight more posts alternate between picture and movie, so the list has to scroll and
        // recycled rows hold both kinds.
        for (int i = 0; i < 8; i++) {
            Store.Post post = post(yuki, 2, (i % 2 == 0 ? "写真" : "動画") + i, "本文");
            post.image = i % 2 == 0 ? photoPost.image : "";
            post.video = i % 2 == 0 ? "" : moviePost.video;
        }
        tab(app, "掲示板");
        RecyclerView list = list();
        // The list scrolls 20 steps down and 20 back up, 300 px each. Each step expands every
        // collapsed row whose top is on screen, then checks that each expanded row shows only the
        // button for its own kind of attachment, even in a recycled row.
        for (int step = 0; step < 40; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.iconToggleOpen).getVisibility() == View.VISIBLE && row.getTop() >= 0) {
                    tap(app, row.findViewById(R.id.iconToggleOpen));
                }
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.iconToggleClose).getVisibility() == View.VISIBLE) {
                    // The picture posts are the ones titled 写真 plus a number and the seeded 週末の予定
                    // post; every other post here has a movie.
                    boolean photo = text(row, R.id.content).startsWith("写真") || text(row, R.id.content).startsWith("週末");
                    assertEquals(text(row, R.id.content), photo ? View.VISIBLE : View.GONE, row.findViewById(R.id.btnImage).getVisibility());
                    assertEquals(text(row, R.id.content), photo ? View.GONE : View.VISIBLE, row.findViewById(R.id.btnVideo).getVisibility());
                }
            }
            list.scrollBy(0, step < 20 ? 300 : -300);
            app.settle();
        }
    }

    @Test
    public void attachmentsOpenForTheirPoints() throws Exception {
        tab(app, "掲示板");
        expand(1);
        tap(app, item(app, 1).findViewById(R.id.btnImage));
        Fragment shown = over(app);
        assertTrue(shown instanceof ShowImageFragment);
        assertEquals(app.server.url(photoPost.image), shown.requireArguments().getString("ARG_IMAGE_URL"));
        assertEquals(90, me.points);

        back(app);
        open(0);
        tap(app, detailBinding().imageView3);
        // The movie opens in another app: the last intent recorded in app.outside is a VIEW intent
        // with the file's URL and a video MIME type.
        Intent video = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(app.server.url(moviePost.video), video.getDataString());
        assertEquals("video/*", video.getType());
        assertEquals(70, me.points);
    }

    @Test
    public void commentFromTheListAndRepliesFromTheDetailReachTheWriter() throws Exception {
        tab(app, "掲示板");
        expand(1);
        ((EditText) item(app, 1).findViewById(R.id.editTextMessage)).setText("はじめまして");
        // A comment sent from the expanded row goes to the writer as a message and adds to that
        // post's reply count.
        tap(app, item(app, 1).findViewById(R.id.btnSend));
        assertShows(app, context.getString(R.string.dialog_send_result));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("はじめまして"), messages(yuki));
        assertEquals(1, photoPost.replies);

        open(0);
        for (String reply : new String[] {"素敵ですね", "また行きたいです"}) {
            detailBinding().editText.setText(reply);
            tap(app, detailBinding().imageView2);
            assertShows(app, context.getString(R.string.dialog_send_result));
            // The field is cleared as soon as the result dialog appears, before it is confirmed.
            assertEquals("", detailBinding().editText.getText().toString());
            press(app, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(List.of("素敵ですね", "また行きたいです"), messages(hana));
        assertEquals(2, moviePost.replies);
        assertEquals(70, me.points);
    }

    @Test
    public void writerIsReportedThenBlockedAndTheProfileOpens() throws Exception {
        tab(app, "掲示板");
        open(0);
        // The writer's header block opens the profile.
        tap(app, detailBinding().constraintLayout);
        assertTrue(shown(app) instanceof ProfileFragment);
        back(app);

        tap(app, reportIcon());
        // The report icon first offers these two choices, and the positive button takes the first
        // one. Once the report is made, the next tap goes straight to the block confirmation.
        assertEquals(List.of("通報する", "ブロックする"), app.texts().subList(0, 2));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertShows(app, context.getString(R.string.dialog_confirm_report));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertShows(app, context.getString(R.string.dialog_report_result));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(me.reports.contains(hana.id));

        tap(app, reportIcon());
        assertShows(app, context.getString(R.string.dialog_confirm_block));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertShows(app, context.getString(R.string.dialog_block_result));
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(me.blocks.contains(hana.id));
        // Blocking moves from the detail to the message thread screen, and the reloaded list no
        // longer has the blocked writer's post.
        assertTrue(shown(app) instanceof MessageThreadFragment);
        tab(app, "掲示板");
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("ゆうき", text(item(app, 0), R.id.nickName));
    }

    @Test
    public void filtersAreSavedAndTheListReloadsWithThem() throws Exception {
        // There are four posts so that each filter removes one. The Tokyo picture post fails the
        // area filter, the fishing post fails the attachment filter, and the café post fails the
        // category filter.
        post(hana, 2, "東京の写真", "夜景です。").image = photoPost.image;
        post(yuki, 2, "釣りの話", "海に行きました。");
        tab(app, "掲示板");
        assertEquals(4, list().getAdapter().getItemCount());
        // The header's second child is the filter button, which has no id.
        tap(app, ((ViewGroup) shown(app).getView().findViewById(R.id.header)).getChildAt(1));
        assertTrue(shown(app) instanceof BbsSettingFragment);
        // texts() alternates each filter's label with its current value; all three start unset.
        assertEquals(List.of("カテゴリ", "指定なし", "地域", "指定なし", "添付", "指定なし"), app.texts().subList(0, 6));
        // Positions 2, 27 and 1 pick 趣味, 大阪府 and 画像あり, and the same numbers are what get stored in
        // the preferences below.
        setting(0, 2);
        setting(1, 27);
        setting(2, 1);
        assertEquals(List.of("カテゴリ", "趣味", "地域", "大阪府", "添付", "画像あり"), app.texts().subList(0, 6));
        // iconFirst saves the three preferences and returns to a reloaded list.
        tap(app, ((CardRecyclerBaseBinding) DataBindingUtil.getBinding(shown(app).getView())).iconFirst);
        assertEquals(2, AppRunner.prefs().getInt("BOARD_CATEGORY_ID", -1));
        assertEquals(27, AppRunner.prefs().getInt("BOARD_AREA", -1));
        assertEquals(1, AppRunner.prefs().getInt("BOARD_ATTACHMENT", -1));
        assertTrue(shown(app) instanceof BbsListFragment);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("週末の予定", text(item(app, 0), R.id.content));
    }

    @Test
    public void newPostWithPictureOrMovieIsStoredAndListed() throws Exception {
        // Action 3, a new post, costs the 5 set here, so the points go from 100 to 95 after the
        // first post and to 90 after the second.
        store.actionCosts.put(3, 5);
        tab(app, "掲示板");
        ComposeBaseBinding form = newPost();
        assertTrue(shown(app) instanceof BbsPostFragment);
        tap(app, form.categoryText);
        assertEquals(List.of("カテゴリ", "雑談", "趣味", "恋愛相談", "お出かけ"), app.texts().subList(0, 5));
        // Position 2 is 恋愛相談, the third entry, and it is stored as category 3: category ids follow
        // the chooser's order, starting at 1.
        choose(app, 2);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals("恋愛相談", form.categoryText.getText().toString());

        // ISO-8859-1 maps each of these characters to exactly one byte, so the bytes read back can
        // be compared one for one.
        byte[] png = "\u0089PNG picture".getBytes(StandardCharsets.ISO_8859_1);
        compose(form, "はじめての投稿", "よろしくお願いします。\n仲良くしてください。", 0, "photo.png", "image/png", png);
        assertEquals(View.VISIBLE, form.attachmentPreview.getVisibility());
        assertEquals("画像を添付しました", form.attachmentLabel.getText().toString());
        send();
        assertShows(app, context.getString(R.string.dialog_post_result));
        press(app, DialogInterface.BUTTON_POSITIVE);
        // After the result dialog the form is emptied but stays open, so the second post reuses
        // the same binding and keeps the chosen category.
        assertEquals("", form.titleInput.getText().toString());
        assertEquals("", form.messageInput.getText().toString());
        assertEquals(View.GONE, form.attachmentPreview.getVisibility());
        Store.Post posted = store.posts.get(store.posts.size() - 1);
        assertEquals(me.id, posted.writer);
        assertEquals(3, posted.category);
        assertEquals("はじめての投稿", posted.title);
        assertEquals("よろしくお願いします。\n仲良くしてください。", posted.body);
        assertArrayEquals(png, fetch(app, posted.image));
        assertEquals(95, me.points);

        compose(form, "動画も", "海の動画です。", 1, "clip.mp4", "video/mp4", new byte[] {0, 0, 0, 24});
        assertEquals(View.VISIBLE, form.attachmentPreview.getVisibility());
        assertEquals("動画を添付しました", form.attachmentLabel.getText().toString());
        send();
        press(app, DialogInterface.BUTTON_POSITIVE);
        posted = store.posts.get(store.posts.size() - 1);
        assertEquals(3, posted.category);
        // The second post carries only its movie; nothing is left over from the first post's
        // picture.
        assertEquals("", posted.image);
        assertArrayEquals(new byte[] {0, 0, 0, 24}, fetch(app, posted.video));
        assertEquals(90, me.points);

        tab(app, "掲示板");
        assertEquals(4, list().getAdapter().getItemCount());
        // The member's own posts appear in the list too, with the logged-in member's name and age
        // band.
        assertRow(0, "さくら", "東京都　" + band(me), "恋愛相談", "動画も");
        assertEquals("はじめての投稿", text(item(app, 1), R.id.content));
    }

    @Test
    public void shortPointsOpenThePointDialogAndNothingIsTaken() throws Exception {
        // 5 points against a price of 10: loading the list fails with the point dialog and shows
        // no rows.
        me.points = 5;
        store.actionCosts.put(0, 10);
        tab(app, "掲示板");
        assertPointDialog();
        assertEquals(0, list().getAdapter().getItemCount());
        // Loading the list is made free so the other actions can be reached; each of them still
        // fails while only 5 points remain.
        store.actionCosts.put(0, 0);
        tab(app, "掲示板");
        expand(1);
        tap(app, item(app, 1).findViewById(R.id.btnImage));
        assertPointDialog();
        // No picture screen opens over the list.
        assertEquals(null, over(app));
        ((EditText) item(app, 1).findViewById(R.id.editTextMessage)).setText("はじめまして");
        tap(app, item(app, 1).findViewById(R.id.btnSend));
        assertPointDialog();

        open(0);
        detailBinding().editText.setText("素敵ですね");
        tap(app, detailBinding().imageView2);
        assertPointDialog();
        // Neither the comment from the list nor the reply from the detail created a message
        // thread.
        assertTrue(store.threads.isEmpty());

        // A post priced at 10 also costs more than the 5 points left, so the store keeps only its
        // two seeded posts.
        store.actionCosts.put(3, 10);
        back(app);
        ComposeBaseBinding form = newPost();
        tap(app, form.categoryText);
        press(app, DialogInterface.BUTTON_POSITIVE);
        form.titleInput.setText("はじめての投稿");
        form.messageInput.setText("よろしくお願いします。");
        send();
        assertPointDialog();
        assertEquals(2, store.posts.size());
        assertEquals(5, me.points);
    }

    @Test
    public void emptyFieldsAndGoneOrReportedItemsAreRefused() throws Exception {
        tab(app, "掲示板");
        expand(1);
        // An empty comment from the list gives no dialog at all and sends nothing, while the
        // detail screen warns about an empty reply.
        tap(app, item(app, 1).findViewById(R.id.btnSend));
        assertNull(app.dialog());
        assertTrue(store.threads.isEmpty());
        collapse(1);
        open(0);
        tap(app, detailBinding().imageView2);
        assertShows(app, context.getString(R.string.dialog_empty_message));
        press(app, DialogInterface.BUTTON_POSITIVE);
        // The report is recorded in the store directly, so the app's report attempt below is
        // refused as already made.
        me.reports.add(hana.id);
        tap(app, reportIcon());
        // The first press takes the report choice and the second confirms it.
        press(app, DialogInterface.BUTTON_POSITIVE);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertShows(app, "既に通報しています。");
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.threads.isEmpty());

        back(app);
        // The post is deleted on the server after the list has loaded, so expanding or opening the
        // stale row both hit a missing post.
        store.posts.remove(photoPost);
        expand(1);
        assertShows(app, "この投稿は削除されました。");
        press(app, DialogInterface.BUTTON_POSITIVE);
        open(1);
        assertTrue(shown(app) instanceof BbsDetailFragment);
        assertShows(app, "この投稿は削除されました。");
        press(app, DialogInterface.BUTTON_POSITIVE);

        back(app);
        ComposeBaseBinding form = newPost();
        form.messageInput.setText("カテゴリもタイトルもない");
        // A body alone is not enough: the category and the title are also required.
        tap(app, confirmIcon());
        assertShows(app, context.getString(R.string.dialog_empty_bbs_post));
        // Only one post is left because the picture post was removed above; the incomplete form
        // added nothing.
        assertEquals(1, store.posts.size());
    }

    @Test
    public void repliesShortOfTheirFieldsEndInAnAlert() throws Exception {
        tab(app, "掲示板");
        expand(1);
        // An empty usePoint reply lacks the expected fields, and both the list's picture button
        // and the detail's movie button turn it into the generic error alert.
        app.server.on("usePoint", request -> "");
        tap(app, item(app, 1).findViewById(R.id.btnImage));
        assertErrorAlert();
        open(0);
        tap(app, detailBinding().imageView3);
        assertErrorAlert();

        back(app);
        // A SUCCESS reply with a single field is too short for the post data, so both expanding
        // and opening end in the error alert.
        app.server.on("getUserData", request -> row("SUCCESS", "おすすめのカフェ"));
        expand(0);
        assertErrorAlert();
        open(0);
        assertErrorAlert();
        // For a FAILED reply, the second field is shown to the user as the message.
        app.server.on("searchBoards", request -> row("FAILED", "掲示板はただいま休止中です。"));
        tab(app, "掲示板");
        assertShows(app, "掲示板はただいま休止中です。");
    }

    @Test
    public void categoriesThatFailedToLoadLeaveThePostWithoutOne() throws Exception {
        // With the categories call failing, the form still opens behind an error alert, the
        // category label stays unchanged, and a post without a category is refused.
        app.server.lose("getBoardCategories");
        tab(app, "掲示板");
        ComposeBaseBinding form = newPost();
        assertErrorAlert();
        String label = form.categoryText.getText().toString();
        tap(app, form.categoryText);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(label, form.categoryText.getText().toString());
        form.titleInput.setText("はじめての投稿");
        form.messageInput.setText("よろしくお願いします。");
        tap(app, confirmIcon());
        assertShows(app, context.getString(R.string.dialog_empty_bbs_post));
    }

    // ---- the app as the user drives it

    private Store.Post post(Store.User writer, int category, String title, String body) {
        // The post is added straight to the store, so the app sees it only on its next fetch.
        Store.Post post = new Store.Post((int) store.nextId(), writer.id, category, title, body);
        store.posts.add(post);
        return post;
    }

    private void setting(int row, int item) throws Exception {
        tap(app, item(app, row));
        choose(app, item);
        press(app, DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the row's post in the list (the toggle: more of it and the comment field). */
    private void expand(int row) throws Exception {
        tap(app, item(app, row).findViewById(R.id.iconToggleOpen));
    }

    private void collapse(int row) throws Exception {
        tap(app, item(app, row).findViewById(R.id.iconToggleClose));
    }

    /** Opens the row's post in the detail screen. */
    private void open(int row) throws Exception {
        tap(app, item(app, row).findViewById(R.id.layout));
    }

    /** The list's header icon: the new post form. */
    private ComposeBaseBinding newPost() throws Exception {
        tap(app, ((HeaderListBaseBinding) DataBindingUtil.getBinding(shown(app).getView())).backIcon);
        return DataBindingUtil.getBinding(shown(app).getView());
    }

    /** Fills the post form and attaches a file through the picker (choice 0 image, 1 video). */
    private void compose(ComposeBaseBinding form, String title, String body, int kind, String name, String type, byte[] bytes) throws Exception {
        form.titleInput.setText(title);
        form.messageInput.setText(body);
        tap(app, form.attachmentButton);
        choose(app, kind);
        press(app, DialogInterface.BUTTON_POSITIVE);
        // DocumentPicker answers the picker the form just opened, using the given file name, type
        // and bytes.
        DocumentPicker.pick(app, name, type, bytes);
    }

    private void send() throws Exception {
        tap(app, confirmIcon());
        assertShows(app, context.getString(R.string.dialog_confirm_post));
        press(app, DialogInterface.BUTTON_POSITIVE);
    }

    private void assertErrorAlert() throws Exception {
        assertShows(app, context.getString(R.string.dialogErrorMessage));
        press(app, DialogInterface.BUTTON_POSITIVE);
    }

    private void assertPointDialog() throws Exception {
        assertShows(app, context.getString(R.string.dialogPointErrorMessage));
        // The dialog is dismissed rather than pressed, so no button action runs.
        app.dialog().dismiss();
        app.settle();
    }

    // ---- what the screen and the server hold

    private RecyclerView list() {
        return shown(app).getView().findViewById(R.id.recyclerView);
    }

    private BaseBbsDetailBinding detailBinding() {
        return DataBindingUtil.getBinding(shown(app).getView());
    }

    /** The detail's header icon (no id in the layout: the header's only child). */
    private View reportIcon() {
        return ((ViewGroup) ((ViewGroup) shown(app).getView()).getChildAt(0)).getChildAt(0);
    }

    /** The post form's send icon (no id in the layout: the header's second child). */
    private View confirmIcon() {
        return ((ViewGroup) ((ViewGroup) shown(app).getView()).getChildAt(0)).getChildAt(1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String name, String info, String category, String title) {
        assertEquals(name, text(item(app, position), R.id.nickName));
        assertEquals(info, text(item(app, position), R.id.userInfo));
        assertEquals(category, text(item(app, position), R.id.categoryName));
        assertEquals(title, text(item(app, position), R.id.content));
    }

    private String band(Store.User user) {
        // The age is counted in whole years from the member's ISO birthday to today and then
        // passed through the app's own banding, so the expected label follows the date the test
        // runs on.
        return AppUtils.ageRangeText(context, Period.between(LocalDate.parse(user.birthday), LocalDate.now()).getYears());
    }

    /** The texts of the messages in my thread with a member. */
    private List<String> messages(Store.User to) {
        List<String> texts = new ArrayList<>();
        for (Store.Thread thread : store.threads) {
            // partnerOf gives the other member in a thread, so only threads between the logged-in
            // member and this member count, with their messages in store order.
            if (thread.partnerOf(me.id) == to.id) {
                thread.messages.forEach(message -> texts.add(message.text));
            }
        }
        return texts;
    }
}
