/*
 * Drives the forgot-password, forgot-PIN and registration screens through their real views,
 * against a middleware server started for each test and stopped after it. Clicks go through
 * performClick, and the tests then wait for a view to appear, for a toast or for a started
 * activity, because replies arrive asynchronously. Codes the server would send are read back with
 * lastCode and typed into the forms, along with wrong values that check the error toasts. Helpers
 * find views by id or, on the registration form, find a TextInputLayout by its hint text through a
 * depth-first search of the window.
 */
package eu.obvano.motveu.activities;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.umtelecom.play.R;

import com.google.android.material.textfield.TextInputLayout;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, forgot PIN and registration: from the log-in / PIN screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {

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
     * Builds MainActivity and follows it; the test fails here unless that leads to LoginActivity.
     */
    private static Activity loginScreen() {
        Activity login = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clears earlier toasts first, so the wait below ends only on a toast raised by this click;
     * the toast's text is returned for the caller to compare.
     */
    private static String toastAfter(Runnable click) {
        ShadowToast.reset();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife's click debounce lets the next click through
        click.run();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills in and submits the log-in form, waits until the screen starts another activity, and
     * returns what follow gives for the log-in screen.
     */
    private static Activity logIn(Activity login, String user, String password) {
        type(login, R.id.edit_text_login, user);
        type(login, R.id.edit_text_password, password);
        login.findViewById(R.id.button_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheMailedCode() {
        Activity forgot = follow(clickOn(loginScreen(), R.id.button_forgot_password));
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.edittext_email, "tom@play.test");
        forgot.findViewById(R.id.button_get_code).performClick();
        waitUntil(() -> shown(forgot, R.id.button_confirm));
        // The code the server recorded for this address, read back in place of the mail.
        String code = server.lastCode("tom@play.test");

        type(forgot, R.id.edittext_code, code);
        type(forgot, R.id.edittext_password, "fresh1");
        type(forgot, R.id.edittext_repeat_password, "fresh2");
        // The code is right here and only the repeated password differs, so this toast can only be
        // the mismatch.
        assertEquals("The passwords do not match.", toastAfter(() -> forgot.findViewById(R.id.button_confirm).performClick()));

        type(forgot, R.id.edittext_code, "wrong");
        type(forgot, R.id.edittext_repeat_password, "fresh1");
        // Now the passwords match and only the code is wrong.
        assertEquals("The code is not valid.", toastAfter(() -> forgot.findViewById(R.id.button_confirm).performClick()));
        assertTrue(shown(forgot, R.id.button_confirm)); // the form is back for another try

        type(forgot, R.id.edittext_code, code);
        forgot.findViewById(R.id.button_confirm).performClick();
        waitUntil(() -> shown(forgot, R.id.linearlayout_success));

        Activity login = follow(clickOn(forgot, R.id.button_login));
        // Logging in with the new password shows that the change reached the server.
        Activity main = logIn(login, "tom@play.test", "fresh1");
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void forgotPinGivesTheMainProfileTheNewPin() {
        Activity main = logIn(loginScreen(), "anna@play.test", "anna123");
        // After logging in, MainActivity itself starts the next screen, so a second wait is needed
        // before following it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity select = follow(main);
        assertTrue(select instanceof SelectProfileActivity); // anna has two profiles
        LoginResponse response = (LoginResponse) select.getIntent().getSerializableExtra("login_response");
        // The PIN screen is opened directly for the second profile, with the login response taken
        // from the profile list's intent.
        Intent pinIntent = new Intent(select, PinActivity.class)
                .putExtra("login_response", response).putExtra("current_profile", response.getProfiles().get(1));
        Activity pin = Robolectric.buildActivity(PinActivity.class, pinIntent).setup().get();

        Activity forgot = follow(clickOn(pin, R.id.button_forgot_pin));
        type(forgot, R.id.edittext_email, "anna@play.test");
        forgot.findViewById(R.id.button_get_code).performClick();
        waitUntil(() -> shown(forgot, R.id.button_confirm));
        type(forgot, R.id.edittext_code, server.lastCode("anna@play.test"));
        type(forgot, R.id.edittext_pin, "4321");
        type(forgot, R.id.edittext_repeat_pin, "4321");
        forgot.findViewById(R.id.button_confirm).performClick();
        waitUntil(() -> shown(forgot, R.id.linearlayout_success));

        // Back after success starts the profile list again; getNextStartedActivity returns that
        // intent, so its login_response can be checked for the new PIN.
        forgot.onBackPressed();
        Intent back = shadowOf(forgot).getNextStartedActivity();
        assertEquals(SelectProfileActivity.class.getName(), back.getComponent().getClassName());
        LoginResponse updated = (LoginResponse) back.getSerializableExtra("login_response");
        // The first profile is the main one, as the id check confirms, and it holds the new PIN
        // even though the form was reached from the second profile's PIN screen.
        Profile anna = updated.getProfiles().get(0);
        assertEquals(updated.getMainProfileId(), anna.getId());
        assertEquals("4321", anna.getPin());

        // the PIN screen of that profile now opens it with the new PIN
        Activity pinAgain = Robolectric.buildActivity(PinActivity.class, new Intent(select, PinActivity.class)
                .putExtra("login_response", updated).putExtra("current_profile", anna)).setup().get();
        type(pinAgain, R.id.edit_text_pin, "4321");
        // Typing the four digits is enough: no button is clicked before MainActivity is started.
        assertEquals(MainActivity.class.getName(), shadowOf(pinAgain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void haveCodeFormChangesItForTheEmailTypedThere() {
        // Both forms use the same ids for the email and code fields and differ only in the secret
        // fields passed in.
        haveCodeAfterAFailedRequest(Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get(),
                R.id.edittext_password, R.id.edittext_repeat_password);
        haveCodeAfterAFailedRequest(Robolectric.buildActivity(ForgotPinActivity.class).setup().get(),
                R.id.edittext_pin, R.id.edittext_repeat_pin);
    }

    /** Tom's code is mailed, a request for a mistyped address fails, then he types his own in the have-code form. */
    private void haveCodeAfterAFailedRequest(Activity forgot, int secretId, int repeatId) {
        type(forgot, R.id.edittext_email, "tom@play.test");
        forgot.findViewById(R.id.button_get_code).performClick();
        waitUntil(() -> shown(forgot, R.id.button_confirm));
        String code = server.lastCode("tom@play.test");
        // Back leaves the code step; the email field is then filled with a mistyped address, and
        // the request for it only brings a toast.
        forgot.onBackPressed();
        type(forgot, R.id.edittext_email, "tom@play.tst");
        // Only the arrival of the error toast matters here, not its text.
        toastAfter(() -> forgot.findViewById(R.id.button_get_code).performClick());

        // The have-code form takes the email itself, so the code is applied to the address typed
        // there and not to the last one requested.
        clickOn(forgot, R.id.button_have_code);
        type(forgot, R.id.edittext_email, "tom@play.test");
        type(forgot, R.id.edittext_code, code);
        type(forgot, secretId, "4321");
        type(forgot, repeatId, "4321");
        forgot.findViewById(R.id.button_confirm).performClick();
        waitUntil(() -> shown(forgot, R.id.linearlayout_success));
    }

    @Test
    public void registrationConfirmsThePhoneCodeAndEndsOnTheSuccessScreen() {
        Activity reg = follow(clickOn(loginScreen(), R.id.button_register));
        assertTrue(reg instanceof RegistrationActivity);
        // The registration fields are waited for by hint, and the test fills none of them until
        // the Phone field exists.
        waitUntil(() -> field(reg, "Phone") != null);

        fill(reg, "Login", "tom@play.test");
        fill(reg, "Password", "secret1");
        fill(reg, "Repeat password", "secret1");
        fill(reg, "First name", "Nina");
        fill(reg, "Phone", "+420 111 222 333");
        ((android.widget.CheckBox) reg.findViewById(R.id.checkbox_terms)).setChecked(true);
        // Last name is left empty so that the first submit is refused with that field's error.
        reg.findViewById(R.id.button_submit).performClick();
        assertEquals("This field is required.", String.valueOf(field(reg, "Last name").getError()));
        assertNull(field(reg, "PIN").getError()); // the stand-in's customer config does not require a PIN

        fill(reg, "Last name", "Novak");
        // With every field filled in, the taken login is reported by a toast.
        assertEquals("This login already exists.", toastAfter(() -> reg.findViewById(R.id.button_submit).performClick()));

        fill(reg, "Login", "nina@play.test");
        reg.findViewById(R.id.button_submit).performClick();
        // A code field appears once the form is accepted, and the code sent for the new login is
        // read back from the server.
        waitUntil(() -> reg.findViewById(R.id.edit_text_code) != null);
        String code = server.lastCode("nina@play.test");

        type(reg, R.id.edit_text_phone, "+420 111 222 333");
        // Picks a code that surely differs from the real one: 999999, or 111111 when 999999 is the
        // real code.
        type(reg, R.id.edit_text_code, "999999".equals(code) ? "111111" : "999999");
        assertEquals("The code is not valid.", toastAfter(() -> reg.findViewById(R.id.submit_button).performClick()));

        type(reg, R.id.edit_text_code, code);
        reg.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> reg.findViewById(R.id.text_view_title) != null);
        // Passing texts(reg) as the message shows the screen's text when the success string is
        // missing.
        assertTrue(texts(reg), texts(reg).contains(reg.getString(R.string.message_registration_success_method_none)));

        Activity next = follow(clickOn(reg, R.id.button));
        assertTrue(next instanceof MainActivity);
    }

    /**
     * Idles the main looper after the click, so the work the click posts runs before the caller
     * inspects the screen or follows it.
     */
    private static Activity clickOn(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    private static void fill(Activity a, String hint, String text) {
        field(a, hint).getEditText().setText(text);
    }

    /**
     * Searches the whole window from the decor view, because the form's fields are found by hint
     * rather than by id.
     */
    private static TextInputLayout field(Activity a, String hint) {
        return find(a.getWindow().getDecorView(), hint);
    }

    /**
     * Goes depth-first through the children in order: the first layout whose hint text equals the
     * given one is returned, and null means none matched. String.valueOf turns a null hint into
     * the text null, so the comparison never throws.
     */
    private static TextInputLayout find(View v, String hint) {
        if (v instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) v).getHint()))) {
            return (TextInputLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextInputLayout found = find(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
