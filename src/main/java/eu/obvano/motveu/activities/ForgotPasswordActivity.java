/*
 * Resets a password through the CSMS API in two steps: the user enters an email so a code is sent,
 * then submits that code with a new password typed twice. The button listeners validate input,
 * switch to the loading state and call requestNewPassword or changePassword. The Volley callbacks
 * of those two methods then show the code form, the success layout or an error toast. The screen's
 * state lives only in the visibility of its views: the show* methods write it, and showToast,
 * onBackPressed and onConfigurationChanged read it back. The email member carries the address into
 * the second step whenever the email input is hidden there.
 */
package eu.obvano.motveu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.umtelecom.play.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiStatus;
import eu.obvano.motveu.utils.CsmsCredentials;
import eu.obvano.motveu.utils.CsmsErrorMapper;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    private AppCompatEditText emailField, codeField, passwordField, repeatPasswordField;
    private AppCompatButton getCodeButton, confirmButton, haveCodeButton;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout successLayout;

    /**
     * Created lazily by whichever request runs first and then shared by both, so one queue serves
     * the screen until onDestroy stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Set by requestNewPassword before its request goes out, or by confirmListener from the
     * visible email input; confirmListener reads it when the code form hides that input.
     */
    private String email;

    /**
     * First step: an empty email stops with a toast naming the field by its hint; otherwise the
     * form gives way to the loading state before the request is queued.
     */
    private final View.OnClickListener getCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();

            String email = emailField.getText().toString();
            if (email.isEmpty()) {
                showValidationError(emailField.getHint().toString());
                return;
            }

            showLoading();
            requestNewPassword(email);
        }
    };

    /**
     * Reading the email input only when it is visible covers both ways into the code form: after
     * the have-code button the address is typed here, while after a successful code request the
     * input is hidden and the stored address is used.
     */
    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();

            if (emailField.getVisibility() == View.VISIBLE) {
                String e = emailField.getText().toString();
                if (e.isEmpty()) {
                    showValidationError(emailField.getHint().toString());
                    return;
                } else {
                    email = e;
                }
            }

            String email = ForgotPasswordActivity.this.email;
            if (email.isEmpty()) {
                showValidationError(emailField.getHint().toString());
                return;
            }

            String code = codeField.getText().toString();
            if (code.isEmpty()) {
                showValidationError(codeField.getHint().toString());
                return;
            }

            String password = passwordField.getText().toString();
            if (password.isEmpty()) {
                showValidationError(passwordField.getHint().toString());
                return;
            }

            String repeatPassword = repeatPasswordField.getText().toString();
            if (repeatPassword.isEmpty()) {
                showValidationError(repeatPasswordField.getHint().toString());
                return;
            }

            // Compared only once every field is non-empty, so a missing field is reported before a
            // mismatch; the comparison is exact and case-sensitive.
            if (!password.equals(repeatPassword)) {
                showError(R.string.message_passwords_do_not_match);
                return;
            }

            showLoading();
            changePassword(email, code, password);
        }
    };

    /**
     * For users who already hold a code: opens the code form with the email input shown, so the
     * address is typed here rather than taken from a code request.
     */
    private final View.OnClickListener haveCodeListener = view -> {
        hideKeyboard();
        showPasswordForm();
    };

    /**
     * Bound in initViews to the separate login button, which leaves this screen at any step.
     */
    private final View.OnClickListener loginListener = view -> navigateToLogin();

    /**
     * Sends login, code and the new password wrapped under a data key. On status 1 the form gives
     * way to the success layout. Any other status is mapped to a message resource by
     * CsmsErrorMapper, and a network error or an unparsable response shows the generic API error.
     * Every failure path goes through showToast, which uses the still-visible progress bar to
     * decide which form to restore.
     */
    private void changePassword(String email, String code, String password) {
        String url = ApiClient.getInstance().getCsmsBaseUrl() + "devices/motv/apiChangePassword";

        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            data.put("login", email);
            data.put("code", code);
            data.put("password", password);
            json.put("data", data);
        } catch (JSONException e1) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(), e1.toString());
            showError(R.string.message_generic_api_error);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                response -> {
                    Log.d(ForgotPasswordActivity.class.getSimpleName(), response.toString());
                    try {
                        ApiStatus apiStatus = new ApiStatus(response);
                        // status 1 means the request succeeded
                        if (apiStatus.getStatus() == 1) {
                            showSuccess();
                        } else {
                            showError(CsmsErrorMapper.toMessageResource(apiStatus.getStatus()));
                        }
                    } catch (JSONException e) {
                        Log.e(ForgotPasswordActivity.class.getSimpleName(), e.toString());
                        showError(R.string.message_generic_api_error);
                    }
                },
                error -> {
                    Log.d(ForgotPasswordActivity.class.getSimpleName(), error.toString());
                    showError(R.string.message_generic_api_error);
                }) {

            // Each API call carries the auth headers built by CsmsCredentials; Volley asks for
            // them when it sends the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CsmsCredentials.getInstance().createAuthHeaders();
            }
        };

        // Reuses the queue from an earlier request on this screen instead of starting a new queue
        // with its own dispatcher threads on every call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(request);
    }

    /**
     * Asks the server to send a reset code. The address is stored before the request is queued, so
     * on status 1 the code form can hide the email input and confirmListener still has the
     * address.
     */
    private void requestNewPassword(String email) {
        String url = ApiClient.getInstance().getCsmsBaseUrl() + "devices/motv/apiRequestNewPassword";

        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            data.put("login", email);
            json.put("data", data);
        } catch (JSONException e) {
            Log.e(ForgotPasswordActivity.class.getSimpleName(), e.toString());
            showError(R.string.message_generic_api_error);
        }

        this.email = email;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                response -> {
                    Log.d(ForgotPasswordActivity.class.getSimpleName(), response.toString());
                    try {
                        ApiStatus apiStatus = new ApiStatus(response);
                        // status 1 means the request succeeded
                        if (apiStatus.getStatus() == 1) {
                            showCodePasswordForm();
                        } else {
                            showError(CsmsErrorMapper.toMessageResource(apiStatus.getStatus()));
                        }
                    } catch (JSONException e) {
                        Log.e(ForgotPasswordActivity.class.getSimpleName(), e.toString());
                        showError(R.string.message_generic_api_error);
                    }
                },
                error -> {
                    Log.d(ForgotPasswordActivity.class.getSimpleName(), error.toString());
                    showError(R.string.message_generic_api_error);
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CsmsCredentials.getInstance().createAuthHeaders();
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(request);
    }

    /**
     * Entry state: only the email input with the get-code and have-code buttons. Like the other
     * form states, it sets every view the class keeps a reference to, so the result does not
     * depend on the previous state.
     */
    private void showGetCodeState() {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        emailField.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        codeField.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        repeatPasswordField.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        haveCodeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Code form reached from the have-code button; the email input stays visible because the
     * address must be typed along with the code.
     */
    private void showPasswordForm() {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        emailField.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.GONE);
        codeField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        repeatPasswordField.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        haveCodeButton.setVisibility(View.GONE);
    }

    /**
     * Code form after a successful code request; the email input is hidden because the stored
     * address is used instead.
     */
    private void showCodePasswordForm() {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        emailField.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.GONE);
        codeField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        repeatPasswordField.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        haveCodeButton.setVisibility(View.GONE);
    }

    /**
     * Hides every input and button while a request runs. showToast later reads the visible
     * progress bar as the sign that a request was pending.
     */
    private void showLoading() {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.GONE);
        emailField.setVisibility(View.GONE);
        codeField.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        repeatPasswordField.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        haveCodeButton.setVisibility(View.GONE);
    }

    /**
     * Touches only the scroll view and the success layout; with the success layout visible,
     * onBackPressed sends the user to login.
     */
    private void showSuccess() {
        scrollView.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the view references and listeners against the current content view, so it must run
     * again after every setContentView. The two action buttons are tinted with the accent colour
     * in SRC_IN mode, which keeps the drawable's shape and replaces its colour.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressbar);
        scrollView = findViewById(R.id.scrollview_root);
        successLayout = findViewById(R.id.linearlayout_success);
        emailField = findViewById(R.id.edittext_email);
        codeField = findViewById(R.id.edittext_code);
        passwordField = findViewById(R.id.edittext_password);
        repeatPasswordField = findViewById(R.id.edittext_repeat_password);
        getCodeButton = findViewById(R.id.button_get_code);
        confirmButton = findViewById(R.id.button_confirm);
        haveCodeButton = findViewById(R.id.button_have_code);

        getCodeButton.setOnClickListener(getCodeListener);
        confirmButton.setOnClickListener(confirmListener);
        haveCodeButton.setOnClickListener(haveCodeListener);

        getCodeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        confirmButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        findViewById(R.id.button_login).setOnClickListener(loginListener);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing LoginActivity in the task;
     * the should_auto_login extra is passed as false.
     */
    private void navigateToLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("should_auto_login", false);
        startActivity(loginIntent);
    }

    private void showError(int resId) {
        showToast(getString(resId));
    }

    /**
     * All error and validation messages end here. A visible progress bar means a request just
     * failed while the loading state hid the form, so the code field's text picks the form to
     * restore. A failed code request leaves the code field empty and returns to the get-code
     * state. A rejected code such as "1234" returns to the code form with the email input hidden,
     * where the email member set earlier still applies.
     */
    private void showToast(String message) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            // a request failed: back to the step it came from, not the blank loading screen
            if (codeField.getText().length() == 0) showGetCodeState(); else showCodePasswordForm();
        }
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The generic validation text is a format string filled with the field's hint, formatted with
     * Locale.US so the result does not follow the device locale.
     */
    private void showValidationError(String fieldName) {
        String message = getString(R.string.message_generic_validation_error);
        showToast(String.format(Locale.US, message, fieldName));
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sends the toolbar up arrow through the same logic as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * While the get-code button is hidden and success is not showing (a code form or loading),
     * back returns to the first step; otherwise it leaves for login. Pressing back during loading
     * shows the first step while the request still runs, and that request's callback can change
     * the screen again.
     */
    @Override
    public void onBackPressed() {
        if (getCodeButton.getVisibility() != View.VISIBLE && successLayout.getVisibility() != View.VISIBLE) {
            showGetCodeState();
        } else {
            navigateToLogin();
        }
    }

    /**
     * Runs when the system hands a configuration change to this instance instead of recreating it.
     * Inflating the layout again picks up resources for the new configuration but replaces every
     * view. So the visibilities and texts are captured from the old views first, and written onto
     * the new ones after initViews has rebound the references.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int successVisibility = successLayout.getVisibility();
        int progressVisibility = progressBar.getVisibility();
        int emailVisibility = emailField.getVisibility();
        int codeVisibility = codeField.getVisibility();
        int passwordVisibility = passwordField.getVisibility();
        int repeatPasswordVisibility = repeatPasswordField.getVisibility();
        int getCodeVisibility = getCodeButton.getVisibility();
        int confirmVisibility = confirmButton.getVisibility();
        int haveCodeVisibility = haveCodeButton.getVisibility();

        String email = emailField.getText().toString();
        String code = codeField.getText().toString();
        String password = passwordField.getText().toString();
        String repeatPassword = repeatPasswordField.getText().toString();

        setContentView(R.layout.activity_forgot_password);
        initViews();

        successLayout.setVisibility(successVisibility);
        progressBar.setVisibility(progressVisibility);
        emailField.setVisibility(emailVisibility);
        codeField.setVisibility(codeVisibility);
        passwordField.setVisibility(passwordVisibility);
        repeatPasswordField.setVisibility(repeatPasswordVisibility);
        getCodeButton.setVisibility(getCodeVisibility);
        confirmButton.setVisibility(confirmVisibility);
        haveCodeButton.setVisibility(haveCodeVisibility);

        emailField.setText(email);
        codeField.setText(code);
        passwordField.setText(password);
        repeatPasswordField.setText(repeatPassword);
    }

    /**
     * Starts at the first step; nothing is read from the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        showGetCodeState();
    }

    /**
     * Stops the queue's dispatchers once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Fixed label returned to BaseActivity through this override.
     */
    @Override
    protected String getScreenName() {
        return "Forgotten Password";
    }
}
