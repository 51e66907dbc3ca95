/*
 * Runs the app once against a local middleware server and reports the screen it ends on.
 * MainActivity is built through Robolectric and follow moves on to the screen it starts. When the
 * play.login property is set, the run fills in the log-in form and waits for either a started
 * activity or the visible error text, then follows up to two more screens. The last screen's text
 * is printed, and its decor view is drawn into a PNG under target. The server is stopped in
 * finally, so a failing step still shuts it down.
 */
package eu.obvano.motveu;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import br.umtelecom.play.R;

import eu.obvano.motveu.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import middleware.MiddlewareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the middleware stand-in, launches the app as Android does
 * (MainApplication, then the launcher activity) and, given -Dplay.login and -Dplay.password, signs
 * in through the log-in screen. Prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MiddlewareServer server = AppRun.startMiddleware();
        try {
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen = follow(screen);
            String login = System.getProperty("play.login");
            if (login != null) {
                // A final copy of the screen for the lambdas below, since screen itself is
                // reassigned further on.
                Activity loginScreen = screen;
                ((EditText) screen.findViewById(R.id.edit_text_login)).setText(login);
                ((EditText) screen.findViewById(R.id.edit_text_password)).setText(System.getProperty("play.password", ""));
                screen.findViewById(R.id.button_login).performClick();
                // Waiting on both outcomes also ends the wait on a rejected password; the check
                // after it tells which one happened.
                waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null
                        || loginScreen.findViewById(R.id.text_view_error).getVisibility() == View.VISIBLE);
                if (shadowOf(loginScreen).peekNextStartedActivity() != null) {
                    screen = follow(loginScreen);
                    Activity next = screen;
                    // The screen reached after logging in may start another one on its own; the
                    // five-second deadline ends the wait when it does not.
                    long end = System.currentTimeMillis() + 5000;
                    waitUntil(() -> System.currentTimeMillis() > end || shadowOf(next).peekNextStartedActivity() != null);
                    if (shadowOf(next).peekNextStartedActivity() != null) {
                        screen = follow(next);
                    }
                }
            }
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + texts(screen));
            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
            // draw produce real pixels for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
