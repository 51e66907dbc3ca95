/*
 * Signs the user in and moves on to MainActivity, or switches the app to another provider's
 * servers. Every sign-in path hands its LiveData to observeLogin: typed credentials, either social
 * button, or the automatic log-in with stored credentials in onCreate. On success, observeLogin
 * stores the customer token and starts MainActivity with the login response in a fresh task;
 * otherwise it shows a mapped error. Choosing a provider fetches its settings, writes them to the
 * "sprefs" preferences, drops the stored token, clears the database, and then restarts this screen
 * with automatic log-in turned off.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import social.SocialSignIn;
import com.securepreferences.SecurePreferences;

import eu.obvano.motveu.model.Provider;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.CsmsErrorMapper;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.SocialLoginConfig;
import eu.obvano.motveu.viewmodel.AuthViewModel;
import eu.obvano.motveu.viewmodel.ProviderViewModel;

/**
 * Log-in with login and password (or a social sign-in), and the choice of a provider, whose
 * servers the app then uses.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Scoped to this activity by ViewModelProvider, so both view models survive rotation but not
     * the restart after a provider change.
     */
    private AuthViewModel authViewModel;
    private ProviderViewModel providerViewModel;
    private EditText loginInput;
    private EditText passwordInput;
    private EditText providerInput;
    private TextView errorText;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        authViewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        providerViewModel = new ViewModelProvider(this).get(ProviderViewModel.class);
        loginInput = findViewById(R.id.edit_text_login);
        passwordInput = findViewById(R.id.edit_text_password);
        providerInput = findViewById(R.id.edit_text_provider);
        errorText = findViewById(R.id.text_view_error);
        progress = findViewById(R.id.progress_bar);

        findViewById(R.id.button_login).setOnClickListener(v -> login());
        findViewById(R.id.button_provider).setOnClickListener(v -> chooseProvider());
        findViewById(R.id.button_forgot_password).setOnClickListener(v ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));
        findViewById(R.id.button_register).setOnClickListener(v ->
                startActivity(new Intent(this, RegistrationActivity.class)));
        View facebook = findViewById(R.id.button_facebook);
        // Each social button is shown only when SocialLoginConfig enables it for this app.
        facebook.setVisibility(SocialLoginConfig.isFacebookLoginEnabled(this) ? View.VISIBLE : View.GONE);
        // The two social buttons pass their sign-in result to different view model methods, token
        // and session, but both results are observed the same way.
        facebook.setOnClickListener(v -> observeLogin(
                authViewModel.loginWithToken(SocialSignIn.signIn(this, SocialSignIn.FACEBOOK))));
        View google = findViewById(R.id.button_google);
        google.setVisibility(SocialLoginConfig.isGoogleLoginEnabled(this) ? View.VISIBLE : View.GONE);
        google.setOnClickListener(v -> observeLogin(
                authViewModel.loginWithSession(SocialSignIn.signIn(this, SocialSignIn.GOOGLE))));

        SecurePreferences prefs = new SecurePreferences(this, "", "user_prefs.xml");
        String login = prefs.getString("key_sp_login", null);
        String password = prefs.getString("key_sp_password", null);
        // The extra defaults to true, so auto log-in runs unless a caller passes false, as
        // chooseProvider does. Both the stored login and the stored password must be non-empty.
        if (getIntent().getBooleanExtra("should_auto_login", true)
                && !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            observeLogin(authViewModel.login(login, password));
        }
    }

    private void login() {
        // The login is trimmed but the password is not, so spaces typed in a password count.
        String login = loginInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (login.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.message_enter_login_and_password));
            return;
        }
        observeLogin(authViewModel.login(login, password));
    }

    /**
     * Each call observes a new LiveData. A null value keeps the spinner on, and only a status of 1
     * with data counts as success.
     */
    private void observeLogin(LiveData<ApiResponse<LoginResponse>> result) {
        setLoading(true);
        result.observe(this, response -> {
            if (response == null) return;
            setLoading(false);
            if (response.status == 1 && response.data != null) {
                new SecurePreferences(this, "", "user_prefs.xml").edit()
                        .putString("key_token", response.data.getCustomersToken()).commit();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("login_response", response.data);
                // The fresh task removes this screen, so back cannot return to the log-in form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (response.error != null) {
                showError(getString(ErrorMessages.getErrorMessageResId(response.error)));
            } else {
                showError(getString(CsmsErrorMapper.toMessageResource(response.status)));
            }
        });
    }

    private void chooseProvider() {
        String providerId = providerInput.getText().toString().trim();
        // An empty provider id does nothing, and no error is shown.
        if (providerId.isEmpty()) return;
        setLoading(true);
        providerViewModel.getProvider(providerId).observe(this, response -> {
            if (response == null) return;
            if (response.status != 1 || response.data == null) {
                setLoading(false);
                showError(getString(response.error != null
                        ? ErrorMessages.getErrorMessageResId(response.error)
                        : CsmsErrorMapper.toMessageResource(response.status)));
                return;
            }
            Provider provider = response.data;
            // commit writes synchronously, so the server settings are saved before the screen
            // restarts on them.
            getSharedPreferences("sprefs", MODE_PRIVATE).edit()
                    .putString("csms_url", provider.getCsmsUrl())
                    .putString("csms_user", provider.getCsmsUser())
                    .putString("mw_url", provider.getMwUrl())
                    .putInt("vendor_id", provider.getVendorId())
                    .putInt("portal_id", provider.getPortalId())
                    .putString("csms_secret", provider.getCsmsSecret())
                    .commit();
            // The stored token belongs to the previous provider's servers, so it is dropped.
            new SecurePreferences(this, "", "user_prefs.xml").edit().remove("key_token").commit();
            // The restart waits until the database clear reports back.
            providerViewModel.clearDatabase().observe(this, cleared -> {
                // this screen's view model talks to the server it started with: start it afresh on the chosen provider
                startActivity(new Intent(this, LoginActivity.class).putExtra("should_auto_login", false));
                finish();
            });
        });
    }

    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        // A non-null name makes BaseActivity log a screen_view on each resume.
        return "Login";
    }
}
