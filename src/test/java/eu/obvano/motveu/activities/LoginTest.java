/*
 * Checks the log-in screen against a middleware server started for each test. A wrong password
 * keeps the user on the screen with the server's error text. Good credentials store a token in
 * SecurePreferences and reach the main screen's tabs. Social sign-in is called through
 * AuthViewModel directly. logIn opens MainActivity, follows it to LoginActivity and submits the
 * form, then returns without waiting, so each test waits for its own condition.
 */
package eu.obvano.motveu.activities;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.viewmodel.AuthViewModel;

import java.util.ArrayList;
import java.util.List;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import social.SocialSignIn;
import com.securepreferences.SecurePreferences;

/** The app starts at MainActivity and, with nothing stored, logs in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MiddlewareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity logIn(String login, String password) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity loginScreen = follow(main);
        assertTrue(loginScreen instanceof LoginActivity);
        ((EditText) loginScreen.findViewById(R.id.edit_text_login)).setText(login);
        ((EditText) loginScreen.findViewById(R.id.edit_text_password)).setText(password);
        loginScreen.findViewById(R.id.button_login).performClick();
        return loginScreen;
    }

    @Test
    public void wrongPasswordShowsTheCsmsErrorAndStays() {
        Activity loginScreen = logIn("tom@play.test", "nope");
        waitUntil(() -> texts(loginScreen).contains("Wrong login or password."));
        // getNextStartedActivity is null when the screen has started nothing, so the user is still
        // on the log-in screen.
        assertEquals(null, shadowOf(loginScreen).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsSaveTheTokenAndReachTheTabs() {
        Activity loginScreen = logIn("tom@play.test", "tom123");
        waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        // Reads key_token from user_prefs.xml through SecurePreferences; the assertion below fails
        // if the login did not store it.
        String token = new SecurePreferences(loginScreen, "", "user_prefs.xml").getString("key_token", null);
        assertNotNull(token);

        Activity main = follow(loginScreen);
        // The home tab view may not exist yet or may still be hidden, so the wait checks both.
        waitUntil(() -> main.findViewById(R.id.navigation_home) != null
                && main.findViewById(R.id.navigation_home).getVisibility() == android.view.View.VISIBLE);
        assertTrue(texts(main).contains("Home"));
    }

    @Test
    public void socialSignInLogsInThroughTheCsms() {
        Activity loginScreen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        // the social buttons belong to the product's own servers, not to another provider's
        assertEquals(View.GONE, loginScreen.findViewById(R.id.button_google).getVisibility());

        // Gets the AuthViewModel for the log-in activity, so the sign-in methods can be called
        // without their buttons.
        AuthViewModel auth = new ViewModelProvider((FragmentActivity) loginScreen).get(AuthViewModel.class);
        List<ApiResponse<LoginResponse>> replies = new ArrayList<>();
        // observeForever collects the replies in order, and each wait on the list's size makes the
        // two calls run one after the other.
        auth.loginWithSession("google-anna").observeForever(replies::add);
        waitUntil(() -> replies.size() == 1);
        // The second token comes from SocialSignIn.signIn with its FACEBOOK constant and is then
        // sent to the server through loginWithToken.
        auth.loginWithToken(SocialSignIn.signIn(loginScreen, SocialSignIn.FACEBOOK)).observeForever(replies::add);
        waitUntil(() -> replies.size() == 2);
        assertEquals("anna@play.test", replies.get(0).data.getCustomersLogin());
        // The second reply must have status 1 and carry a customer token.
        assertEquals(1, replies.get(1).status);
        assertNotNull(replies.get(1).data.getCustomersToken());
    }
}
