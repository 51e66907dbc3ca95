package eu.obvano.motveu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.umtelecom.play.R;

import eu.obvano.motveu.activities.LoginActivity;
import eu.obvano.motveu.activities.MainActivity;

import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

import middleware.MiddlewareServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as its user does: the middleware stand-in, its "sprefs" settings, the screens. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the middleware stand-in and points the running app at it through its settings. */
    public static MiddlewareServer startMiddleware() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not collide.
        MiddlewareServer server = MiddlewareServer.start(0);
        // commit, not apply, so the settings are written before the app starts and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("sprefs", Context.MODE_PRIVATE).edit()
                .putString("csms_url", server.csmsUrl())
                .putString("csms_user", server.csmsUser())
                .putString("mw_url", server.mwUrl())
                .putInt("vendor_id", 1)
                .putInt("portal_id", 1)
                .putString("provider_url", server.baseUrl())
                .putString("csms_secret", server.csmsSecret())
                .commit();
        return server;
    }

    /** Logs in through the log-in screen that the app's start shows; returns the screen that follows it. */
    public static Activity logIn(String login, String password) {
        // With no session, the launcher activity forwards to the log-in screen, which follow then
        // starts.
        Activity loginScreen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        if (!(loginScreen instanceof LoginActivity)) {
            throw new AssertionError("no log-in screen: " + loginScreen);
        }
        return logIn(loginScreen, login, password);
    }

    /** Logs in on the given log-in screen; returns the screen that follows it. */
    public static Activity logIn(Activity loginScreen, String login, String password) {
        ((EditText) loginScreen.findViewById(R.id.edit_text_login)).setText(login);
        ((EditText) loginScreen.findViewById(R.id.edit_text_password)).setText(password);
        loginScreen.findViewById(R.id.button_login).performClick();
        // The log-in reply comes on another thread. peek leaves the started intent queued for
        // follow to take.
        waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        return follow(loginScreen);
    }

    /** Logs in with an account of one profile and returns the main screen once its tabs show. */
    public static MainActivity logInToTabs(String login, String password) {
        Activity main = logIn(login, password);
        waitUntil(() -> showsTabs(main));
        return (MainActivity) main;
    }

    /** Whether the main screen shows its bottom tabs, which it does once the session is loaded. */
    public static boolean showsTabs(Activity main) {
        View home = main.findViewById(R.id.navigation_home);
        return home != null && home.getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 15 s cap makes a screen that never answers fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what other threads posted to the main thread; the sleep gives those threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs whatever the last callback posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android does, the activity that the previous screen asked for. */
    public static Activity follow(Activity from) {
        // Takes the intent off the queue, so a second follow needs a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The intent is passed on so its extras reach the new activity.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts on screen, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of a view and its children, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The first fragment of that type with a view, searched through the activity's child fragment managers. */
    public static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Breadth-first: pop takes from the head and children join at the tail. Only added
        // fragments have child managers worth searching.
        ArrayDeque<Fragment> all = new ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!all.isEmpty()) {
            Fragment f = all.pop();
            if (type.isInstance(f) && f.getView() != null) return f;
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, even children that are marked
        // visible.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
