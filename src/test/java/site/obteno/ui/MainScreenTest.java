/*
 * Exercises the main activity after log-in. Each test gets a fresh app from the AppRunner rule and
 * seeds the server's store before launching, or before pauseAndResume, where it needs data. Tests
 * act through tabs and taps, then read views, the app's shared preferences or the store's user
 * records. Three helpers drive the system side: the activity is paused and resumed through
 * instrumentation, a data message is handed straight to the app's Firebase service, and the
 * display is shrunk to stand for the soft keyboard.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.obteno.ui.Ui.answerPermissions;
import static site.obteno.ui.Ui.locate;
import static site.obteno.ui.Ui.logIn;
import static site.obteno.ui.Ui.shown;
import static site.obteno.ui.Ui.tab;
import static site.obteno.ui.Ui.tap;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import stub.AppRunner;
import stub.FcmHost;
import stub.Store;

/** The main screen: its opening, footer tabs, badge, news, push token and messages, location, keyboard and shared dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context, used to reach the notification manager and to build launch intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences, read to see what opening and location handling wrote.
     */
    private final SharedPreferences prefs = AppRunner.prefs();
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void openingStoresTheMemberAndTheTabsOpenTheirScreens() throws Exception {
        Store.User me = logIn(app);
        assertTrue(shown(app) instanceof SearchListFragment);
        assertEquals(me.mail, prefs.getString("MAIL_ADDRESS", null));
        // The password is kept encrypted, not as the server sends it.
        assertNotEquals(me.password, prefs.getString("PASSWORD", me.password));
        assertEquals(1, prefs.getInt("OPEN_LOCATION", 0));
        // 2 here contrasts with the 1 stored for a member the server has no nickname for.
        assertEquals(2, prefs.getInt("REGIST_CD", 0));

        // Each row holds a tab's label, the fragment it must show and the one indicator that must
        // then be visible. The order starts away from さがす, so every tap is a real switch, and ends
        // back on it.
        Object[][] tabs = {{"メッセージ", MessageThreadFragment.class, R.id.navMessageOn},
                {"掲示板", BbsListFragment.class, R.id.navBbsOn},
                {"マイページ", MyPageFragment.class, R.id.navMyPageOn},
                {"ポイント", BillingFragment.class, R.id.navPointOn},
                {"さがす", SearchListFragment.class, R.id.navSearchOn}};
        // Every indicator is checked after every switch, so exactly one is visible at a time: the
        // selected tab's.
        int[] indicators = {R.id.navSearchOn, R.id.navMessageOn, R.id.navBbsOn, R.id.navMyPageOn, R.id.navPointOn};
        for (Object[] tab : tabs) {
            tab(app, (String) tab[0]);
            assertEquals(tab[1], shown(app).getClass());
            for (int indicator : indicators) {
                assertEquals(indicator == (Integer) tab[2], app.activity.findViewById(indicator).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void anUnfinishedProfileGetsTheMakeProfileDialogOnSearchAndBoard() throws Exception {
        // The member is created on the server directly instead of through logIn. The stored UID
        // and a REGIST_CD of 2 then make the app open as registered while the server still has no
        // nickname.
        Store.User me = app.server.store.newUser(AppRunner.androidId());
        me.registered = true;
        // What the server reports for numbers never set (MyProfileFragment parses them).
        me.height = "0";
        Arrays.fill(me.params, "0");
        prefs.edit().putString("UID", me.uid).putInt("REGIST_CD", 2).apply();
        app.launch();
        // The server has no nickname for the member: 1.
        assertEquals(1, prefs.getInt("REGIST_CD", 0));
        // Starting on マイページ makes each of the two tabs below a switch that the dialog has to hold
        // back.
        tab(app, "マイページ");
        for (String tab : new String[]{"さがす", "掲示板"}) {
            tab(app, tab);
            // The dialog's title and buttons appear, and the fragment stays MyPageFragment, so the
            // switch waits on the member's choice.
            assertEquals(List.of("プロフィール登録", "キャンセル", "プロフィールを作成"), app.texts());
            assertTrue(shown(app) instanceof MyPageFragment);
            tap(app, "キャンセル");
        }
        // Choosing to make the profile instead of cancelling leads to the profile editor.
        tab(app, "さがす");
        tap(app, "プロフィールを作成");
        assertTrue(shown(app) instanceof MyProfileFragment);
    }

    @Test
    public void theUnreadBadgeFollowsTheServerOnResume() throws Exception {
        // The partner is made before logIn so that the logged-in member is a different user.
        Store.User partner = app.server.store.newUser("partner's phone");
        Store.User me = logIn(app);
        View badge = app.activity.findViewById(R.id.unreadBadge);
        assertEquals(View.GONE, badge.getVisibility());

        // One unread message from the partner is added behind the app's back. The badge can only
        // pick it up when the activity resumes and asks the server again.
        Store.Thread thread = new Store.Thread(app.server.store.nextId(), 2, partner.id, me.id);
        Store.Message message = new Store.Message(app.server.store.nextId(), partner.id, "こんにちは");
        thread.messages.add(message);
        app.server.store.threads.add(thread);
        pauseAndResume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Marking the message read in the store, not in the app, shows that the badge follows the
        // server's count.
        message.read = true;
        pauseAndResume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void newsShowTheInformationPageUntilClosed() throws Exception {
        // The news item is queued before logIn so that the very first opening shows it.
        app.server.store.news.add("新機能「掲示板」が使えるようになりました。");
        Store.User me = logIn(app);
        View popup = app.activity.findViewById(R.id.webContent);
        // The page in the popup is addressed by the member's key. The server then counts one news
        // item as seen.
        assertEquals("https://app.service.example/articles/getAndroidInformations/?id=" + me.key,
                shadowOf((WebView) popup).getLastLoadedUrl());
        assertEquals(1, me.newsSeen);

        tap(app, "閉じる");
        // Closing removes the popup view from the hierarchy, not merely hides it.
        assertNull(app.activity.findViewById(R.id.webContent));
        // Seen: the next resume shows nothing.
        pauseAndResume();
        assertNull(app.activity.findViewById(R.id.webContent));
    }

    @Test
    public void thePushTokenIsRegisteredOnResumeOnceFirebaseHasIt() throws Exception {
        Store.User me = logIn(app);
        // No Play services: Firebase has no token yet, and nothing is sent.
        assertEquals("", me.fcmToken);

        // Firebase gets a token and the service class it reports to. Registration only follows on
        // the next resume.
        FcmHost.token("fcm-token-7f3e", MyFcmListenerService.class);
        pauseAndResume();
        // Firebase answers getToken from its own thread, which settle() does not watch.
        for (int wait = 0; wait < 50 && me.fcmToken.isEmpty(); wait++) {
            Thread.sleep(100);
            app.settle();
        }
        assertEquals("fcm-token-7f3e", me.fcmToken);
        // Besides the server's record, the application object marks the token as registered.
        assertTrue(((AppController) app.activity.getApplication()).fcmTokenRegistered);
    }

    @Test
    public void aPushMessageOpensItsConversation() throws Exception {
        Store.User partner = app.server.store.newUser("partner's phone");
        partner.nickname = "はると";
        Store.User me = logIn(app);
        Store.Thread thread = new Store.Thread(app.server.store.nextId(), 2, partner.id, me.id);
        thread.messages.add(new Store.Message(app.server.store.nextId(), partner.id, "はじめまして"));
        app.server.store.threads.add(thread);

        // The push names the thread by id and carries type "2". Its notification's saved intent,
        // replayed as a launch, must end on the chat screen inside MainActivity.
        Notification notification = push("はるとさんからメッセージが届きました", thread.id, "2", null);
        assertEquals("channel1", notification.getChannelId());
        assertEquals("はるとさんからメッセージが届きました", notification.extras.getString(Notification.EXTRA_TEXT));
        app.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(app.activity instanceof MainActivity);
        assertEquals(ChatFragment.class, shown(app).getClass());

        // The same thread id with type "3" leads to the system chat screen instead.
        Notification notice = push("運営からのお知らせがあります", thread.id, "3", null);
        app.launch(shadowOf(notice.contentIntent).getSavedIntent());
        assertEquals(SystemChatFragment.class, shown(app).getClass());

        // A message about a member alone shows nothing; a launch that names a member opens the profile.
        assertNull(push("はるとさんがあなたをお気に入りに追加しました", 0, null, String.valueOf(partner.id)));
        // The launch goes through SplashActivity with only a userId extra.
        app.launch(new Intent(context, SplashActivity.class).putExtra("userId", partner.id));
        assertEquals(ProfileFragment.class, shown(app).getClass());
    }

    @Test
    public void allowedLocationIsStoredFromTheDevicesFirstFix() throws Exception {
        // Notifications are granted up front, so the only permission request left to catch is the
        // location one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.logIn();
        // It asks in about one launch of three.
        for (int launch = 0; launch < 40 && shadowOf(app.activity).getLastRequestedPermission() == null; launch++) {
            app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            app.settle();
        }
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions));
        // Allowed with no fix held yet: the first fix is stored, and the app stops listening.
        answerPermissions(app, true);
        // Before any fix the stored latitude reads 0.0.
        assertEquals("0.0", prefs.getString("LATITUDE", ""));
        locate(app, 35.689658, 139.691642);
        assertEquals("35.689658", prefs.getString("LATITUDE", ""));
        assertEquals("139.691642", prefs.getString("LONGITUDE", ""));
        // This later fix must be ignored, proving the listener was removed after the first.
        locate(app, 35.4437, 139.638);
        assertEquals("35.689658", prefs.getString("LATITUDE", ""));

        // The next launch asks no more and stores where the device last was.
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.settle();
        assertNull(shadowOf(app.activity).getLastRequestedPermission());
        // The device's last location is the second fix, which was ignored before, so it is what
        // this launch stores.
        assertEquals("35.4437", prefs.getString("LATITUDE", ""));
    }

    @Test
    public void theKeyboardHidesTheFooter() throws Exception {
        logIn(app);
        View footer = app.activity.findViewById(R.id.footerLayout);
        // A 300 px keyboard shrinks the visible frame; 0 restores it.
        keyboard(300);
        assertEquals(View.GONE, footer.getVisibility());
        keyboard(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void screensGetTheNetworkErrorDialog() throws Exception {
        logIn(app);
        tab(app, "マイページ");
        // Stopping the server only after マイページ has loaded means the failures come from the tab
        // switches below.
        app.server.stop();
        tab(app, "さがす");
        tab(app, "ポイント");
        // The error dialog is read once the last switch has failed.
        assertEquals(List.of("エラー", "通信に失敗しました。時間をおいて再度お試しください。", "OK"), app.texts());
    }

    /** The user leaves the app and comes back to it. */
    private void pauseAndResume() throws Exception {
        // Pausing before resuming makes the activity run its resume work again: badge, news and
        // token. Settling then lets those requests finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.activity);
        app.settle();
    }

    /** Firebase hands the app's service a data message; returns the notification it then shows, or null. */
    private Notification push(String text, long messageId, String type, String userId) throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first ensures notification 1 can only come from this message, so a null return
        // means nothing was posted.
        notifications.cancelAll();
        // Each optional key is added only when given, so a test can leave message_id, type or
        // user_id out entirely.
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("message", text);
        if (messageId > 0) {
            message.addData("message_id", String.valueOf(messageId));
        }
        if (type != null) {
            message.addData("type", type);
        }
        if (userId != null) {
            message.addData("user_id", userId);
        }
        // The service is created through its lifecycle, and then its handler is called directly,
        // as Firebase would call it.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(message.build());
        return shadowOf(notifications).getNotification(1);
    }

    /**
     * The soft keyboard opens, covering the bottom of the window by its height (0: it closes),
     * and the layout pass that follows runs. Under Robolectric the window's visible frame is the
     * display's size, so the keyboard takes its height from the display.
     */
    private void keyboard(int height) throws Exception {
        View root = app.activity.getWindow().getDecorView();
        // For a 1000 px root and a 300 px keyboard, the display becomes 700 px tall; with 0 it
        // returns to the root's full height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        // The layout dispatch makes the activity's global-layout listener compare the sizes again.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        app.settle();
    }
}
