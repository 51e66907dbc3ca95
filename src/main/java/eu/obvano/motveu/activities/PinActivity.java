/*
 * Reads the login response and the chosen profile from the starting intent, shows the profile name
 * and checks the PIN as it is typed. At four characters, a match with the profile's PIN opens
 * MainActivity in a fresh task carrying both extras, and a mismatch shows the error text and
 * clears the field. The forgot-PIN button opens ForgotPinActivity with only the login response.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.umtelecom.play.R;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

/**
 * Asks for the PIN of the chosen profile before its session starts.
 */
public class PinActivity extends BaseActivity {

    private LoginResponse loginResponse;
    private Profile profile;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        loginResponse = (LoginResponse) getIntent().getSerializableExtra("login_response");
        // The profile extra must be present, since the next line reads its name without a null
        // check.
        profile = (Profile) getIntent().getSerializableExtra("current_profile");
        ((TextView) findViewById(R.id.text_view_profile)).setText(profile.getName());
        errorText = findViewById(R.id.text_view_error);
        EditText pinInput = findViewById(R.id.edit_text_pin);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is checked below four characters, and a wrong four-character entry is
                // cleared at once, so the user starts over from an empty field.
                if (s.length() < 4) return;
                if (s.toString().equals(profile.getPin())) {
                    openMain();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    // Clearing runs this watcher again with an empty text, which the length check
                    // above stops.
                    s.clear();
                }
            }
        });
        findViewById(R.id.button_forgot_pin).setOnClickListener(v -> {
            Intent intent = new Intent(this, ForgotPinActivity.class);
            intent.putExtra("login_response", loginResponse);
            startActivity(intent);
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("login_response", loginResponse);
        intent.putExtra("current_profile", profile);
        // Clearing the task means Back from the main screen does not return to this PIN screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "Profile PIN";
    }
}
