/*
 * The start command (README): starts the app server's stand-in on 127.0.0.1, launches the app
 * under Robolectric through its manifest's Application and launcher activity, lets its start-up
 * chain run and prints what the screen then shows, one text per line, with a screenshot in
 * target/ where Robolectric's native graphics allow. -Dstart.registered=true starts it as a
 * device whose member has registered. A launcher, not a test: `mvn test` does not run it.
 */
package stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        if (Boolean.getBoolean("start.registered")) {
            app.logIn();
        } else {
            app.launch();
        }
        System.out.println("== " + app.activity.getClass().getSimpleName() + " (server " + app.server.baseUrl() + ")");
        for (String text : app.texts()) {
            System.out.println(text);
        }
        try {
            View root = app.activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/screen.png");
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
        app.stop();
    }
}
