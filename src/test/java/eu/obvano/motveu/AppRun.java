package eu.obvano.motveu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        MiddlewareServer server = MiddlewareServer.start(0);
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

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android does, the activity that the previous screen asked for. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts on screen, one a line. */
    public static String texts(Activity activity) {
        return textsOf(activity.getWindow().getDecorView());
    }

    /** The texts of a view and its children, one a line. */
    public static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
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
