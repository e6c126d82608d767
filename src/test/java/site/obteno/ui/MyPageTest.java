package site.obteno.ui;

import static org.junit.Assert.assertTrue;
import static site.obteno.ui.Taps.back;
import static site.obteno.ui.Taps.shown;
import static site.obteno.ui.Taps.logIn;
import static site.obteno.ui.Taps.tap;
import static site.obteno.ui.Taps.texts;

import androidx.databinding.DataBindingUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.binding.BaseActionListBinding;
import stub.AppRunner;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyPageTest {

    private AppRunner app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void myPageShowsTheMemberAndItsButtonsOpenTheirScreens() throws Exception {
        app = new AppRunner();
        Store.User me = logIn(app);
        me.height = "158";
        me.params[0] = "1";
        me.params[1] = "3";
        me.params[2] = "2";
        me.params[3] = "0";
        me.points = 120;
        tap(app, "マイページ");

        assertTrue(shown(app) instanceof MyPageFragment);
        int age = Period.between(LocalDate.parse(me.birthday), LocalDate.now()).getYears();
        List<String> texts = texts(app);
        for (String shown : new String[] {"120 pt", "さくら", "日本, 東京都, 新宿区", "よろしくお願いします。",
                "年齢", age + "歳", "身長", "158cm", "体型", "普通", "職業", "学生", "お酒", "飲まない", "タバコ", "吸う",
                "ユーザーID", me.uid}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        BaseActionListBinding page = DataBindingUtil.getBinding(shown(app).requireView());
        tap(app, page.firstButton);
        assertTrue(shown(app) instanceof MyProfileFragment);
        back(app);
        page = DataBindingUtil.getBinding(shown(app).requireView());
        tap(app, page.secondButton);
        assertTrue(shown(app) instanceof FavoriteFragment);
        back(app);
        page = DataBindingUtil.getBinding(shown(app).requireView());
        tap(app, page.thirdButton);
        assertTrue(shown(app) instanceof HelpListFragment);
        back(app);
        page = DataBindingUtil.getBinding(shown(app).requireView());
        tap(app, page.fourthButton);
        assertTrue(shown(app) instanceof SettingFragment);
    }

    @Test
    public void aRefusedLogInShowsTheServersMessage() throws Exception {
        app = new AppRunner();
        Store.User me = logIn(app);
        me.key = "expired";
        tap(app, "マイページ");

        assertTrue(texts(app).toString(), texts(app).contains("ログインしてください。"));
    }
}
