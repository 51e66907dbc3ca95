/*
 * Follows a session past the log-in screen, against a middleware server started for each test. A
 * stored token skips the log-in screen, and several profiles go through the list and a PIN. A
 * vendor without edges, and a server that is suspended and then resumed, still end on the tabs. A
 * provider id switches the base URLs, and an expired token leads back to log-in. AppRun.logIn and
 * showsTabs carry the shared steps, and token reads the stored token from SecurePreferences.
 */
package eu.obvano.motveu.activities;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.logIn;
import static eu.obvano.motveu.AppRun.showsTabs;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.ApiClient;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.securepreferences.SecurePreferences;

/** The session from start to the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private MiddlewareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null when no token is stored, which expiredTokenLeadsBackToLogIn waits for.
     */
    private static String token() {
        return new SecurePreferences(RuntimeEnvironment.getApplication(), "", "user_prefs.xml").getString("key_token", null);
    }

    @Test
    public void storedTokenLogsInWithoutTheLoginScreen() {
        Activity main = logIn("tom@play.test", "tom123");
        waitUntil(() -> showsTabs(main));

        // A second MainActivity reads the token stored by the first log-in and reaches the tabs
        // without going through the log-in screen.
        Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> showsTabs(restarted));
        assertTrue(texts(restarted).contains("TV"));
    }

    @Test
    public void severalProfilesPassTheListAndAProtectedOneItsPin() {
        Activity list = follow(logIn("anna@play.test", "anna123"));
        assertTrue(list instanceof SelectProfileActivity);
        waitUntil(() -> texts(list).contains("Kids"));
        Activity pin = choose(list, "Kids");
        assertTrue(pin instanceof PinActivity);

        EditText pinInput = pin.findViewById(R.id.edit_text_pin);
        pinInput.setText("1234");
        // The PIN is checked as it is typed, with no button: a wrong one shows the message and
        // starts nothing.
        assertTrue(texts(pin).contains("Wrong PIN. Try again."));
        assertEquals(null, shadowOf(pin).peekNextStartedActivity());
        pinInput.setText("0000");
        // The right PIN starts MainActivity with the chosen profile in current_profile.
        Activity main = follow(pin);
        assertEquals("Kids", ((Profile) main.getIntent().getSerializableExtra("current_profile")).getName());
        waitUntil(() -> showsTabs(main));
    }

    @Test
    public void aVendorWithoutEdgesStillReachesTheTabs() {
        // Set before logging in, so the session starts with no edges in the server's answer.
        server.answerNoEdges();
        Activity main = logIn("tom@play.test", "tom123");
        waitUntil(() -> showsTabs(main));
    }

    /**
     * Looks only at the rows the RecyclerView has laid out, clicks the first whose text contains
     * the name and follows the screen it starts; a name that is not found fails the test.
     */
    private static Activity choose(Activity list, String name) {
        androidx.recyclerview.widget.RecyclerView recycler = list.findViewById(R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (AppRun.texts(recycler.getChildAt(i)).contains(name)) {
                recycler.getChildAt(i).performClick();
                return follow(list);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void failedSessionLoadShowsTheErrorAndRetryRecovers() throws Exception {
        Activity main = logIn("tom@play.test", "tom123");
        waitUntil(() -> showsTabs(main));
        server.suspend();
        // Reuses the logged-in intent, so the new activity loads the session while the server is
        // suspended.
        Activity offline = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        waitUntil(() -> texts(offline).contains("Cannot connect. Check your internet connection."));

        server.resume();
        offline.findViewById(R.id.button_retry).performClick();
        // Retry after resume must bring back the tabs and remove the error text.
        waitUntil(() -> showsTabs(offline) && !texts(offline).contains("Cannot connect"));
    }

    @Test
    public void providerIdPointsTheAppAtItsServers() {
        SharedPreferences sprefs = RuntimeEnvironment.getApplication().getSharedPreferences("sprefs", Context.MODE_PRIVATE);
        // Stores other base URLs and a secret before the screen opens, so the assertions can tell
        // whether a provider lookup replaced them.
        sprefs.edit().putString("mw_url", "https://elsewhere.example/mw/").putString("csms_url", "https://elsewhere.example/csms/").remove("csms_secret").commit();
        sprefs.edit().putString("csms_secret", "other").commit();
        Activity loginScreen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());

        ((EditText) loginScreen.findViewById(R.id.edit_text_provider)).setText("nobody");
        loginScreen.findViewById(R.id.button_provider).performClick();
        // An unknown provider id shows the error and leaves the stored middleware URL in
        // ApiClient.
        waitUntil(() -> loginScreen.findViewById(R.id.text_view_error).getVisibility() == View.VISIBLE);
        assertEquals("https://elsewhere.example/mw/", ApiClient.getInstance().getMwBaseUrl());

        ((EditText) loginScreen.findViewById(R.id.edit_text_provider)).setText("play");
        loginScreen.findViewById(R.id.button_provider).performClick();
        // A known id moves both base URLs to the server's, after which the screen goes on to
        // log-in.
        waitUntil(() -> server.mwUrl().equals(ApiClient.getInstance().getMwBaseUrl()));
        assertEquals(server.csmsUrl(), ApiClient.getInstance().getCsmsBaseUrl());
        waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        Activity main = logIn(follow(loginScreen), "tom@play.test", "tom123");
        waitUntil(() -> showsTabs(main));
    }

    @Test
    public void expiredTokenLeadsBackToLogIn() {
        Activity main = logIn("tom@play.test", "tom123");
        waitUntil(() -> showsTabs(main));
        String token = token();
        assertNotNull(token);
        // From now on the server rejects this token, and the restarted activity has to notice it.
        server.expireToken(token);

        Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the next activity and the cleared token, so the stored token is known to
        // be gone before following.
        waitUntil(() -> shadowOf(restarted).peekNextStartedActivity() != null && token() == null);
        Activity next = follow(restarted);
        assertTrue(next instanceof MainActivity);
        // The restart passes through another MainActivity before it reaches the log-in screen.
        assertTrue(follow(next) instanceof LoginActivity);
    }
}
