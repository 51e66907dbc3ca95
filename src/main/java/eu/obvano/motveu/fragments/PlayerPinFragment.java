/*
 * Runs a four-digit PIN entry screen for one profile. Each digit button appends to enteredPin,
 * fills the matching indicator circle, and compares the text so far with the profile's PIN. A
 * match notifies the listener and pops the parent back stack. A wrong four-digit entry shakes the
 * indicator row and then clears it. The delete/cancel button removes one digit, or leaves the
 * screen when nothing is typed. enteredPin and shakeAnimator are set in onViewCreated, so clicks
 * only work once the view exists.
 */
package eu.obvano.motveu.fragments;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.obvano.motveu.model.Profile;

import java.util.List;

public class PlayerPinFragment extends Fragment {

    public static final String TAG = PlayerPinFragment.class.getName();

    /**
     * Index i is filled when the (i+1)-th digit is typed, so the ids must stay in left-to-right
     * order.
     */
    @BindViews(value = {
            R.id.indicator_view_1,
            R.id.indicator_view_2,
            R.id.indicator_view_3,
            R.id.indicator_view_4
    })
    List<View> indicatorViews;

    /**
     * Rows whose top margin is reset from the current resources after a configuration change.
     */
    @BindViews(value = {
            R.id.linearlayout_r1,
            R.id.linearlayout_r2,
            R.id.linearlayout_r3,
            R.id.linearlayout_r4,
    })
    List<View> keyboardRows;

    @BindView(R.id.linearlayout_circles)
    LinearLayout indicatorsLinearLayout;

    @BindView(R.id.button_delete_cancel)
    AppCompatButton deleteCancelButton;

    private ObjectAnimator shakeAnimator;
    private Profile profile;
    private PinVerifiedListener listener;
    /**
     * Digits typed so far, from zero to four characters; it starts as "" in onViewCreated.
     */
    private String enteredPin;

    public interface PinVerifiedListener {
        void onPinVerified();
    }

    @OnClick({
            R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9
    })
    void onNumberClick(Button button) {
        // The button's label is the digit that gets appended, so each number button's text must be
        // exactly its digit.
        appendDigit(button.getText().toString());
    }

    @OnClick(R.id.button_delete_cancel)
    void onClearClick() {
        removeLastDigit();
    }

    /**
     * Profile and listener are stored straight into fields, not into the fragment arguments.
     */
    public static PlayerPinFragment newInstance(Profile profile, PinVerifiedListener listener) {
        PlayerPinFragment pinFragment = new PlayerPinFragment();
        pinFragment.profile = profile;
        pinFragment.listener = listener;

        return pinFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_pin, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Moves the indicator row sideways through damped keyframes over 500 ms and ends at rest
        // (0).
        shakeAnimator = ObjectAnimator.ofFloat(indicatorsLinearLayout, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(500);
        enteredPin = "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the spacing dimension so the rows pick up the value for the new configuration.
        int margin = getResources().getDimensionPixelSize(R.dimen.pin_button_inter_row_spacing);
        for (View view : keyboardRows) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = margin;
            view.setLayoutParams(layoutParams);
        }
    }

    private void appendDigit(String digit) {
        // A fifth digit is ignored, but the comparison below still runs.
        if (enteredPin.length() < 4) {
            enteredPin += digit;
            updateIndicator(enteredPin.length() - 1, true);
            deleteCancelButton.setText(R.string.label_delete);
        }

        // The check runs after every digit, so a shorter stored PIN matches as soon as its length
        // is reached; for a stored PIN of "12", typing 1 then 2 completes.
        if (enteredPin.equals(profile.getPin())) {
            completePinEntry();
        } else {
            if (enteredPin.length() == 4) {
                startShake();
                // After 200 ms, digits are removed one at a time so each indicator empties and the
                // label returns to cancel. The loop stops at empty, so it never reaches the
                // removeLastDigit branch that pops.
                deleteCancelButton.postDelayed(() -> {
                    while (!enteredPin.isEmpty()) {
                        removeLastDigit();
                    }
                }, 200);
            }
        }
    }

    private void completePinEntry() {
        if (listener != null) {
            listener.onPinVerified();
        }

        // The listener is notified before the screen leaves.
        getParentFragmentManager().popBackStack();
    }

    private void removeLastDigit() {
        if (enteredPin.length() > 0) {
            updateIndicator(enteredPin.length() - 1, false);
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            // With nothing left to delete, the button's next press acts as cancel.
            if (enteredPin.length() < 1) {
                deleteCancelButton.setText(R.string.label_cancel);
            }
        } else {
            // Pressing cancel on an empty entry leaves the screen without calling the listener.
            getParentFragmentManager().popBackStack();
        }
    }

    private void updateIndicator(int index, boolean active) {
        if (active) {
            indicatorViews.get(index).setBackgroundResource(R.drawable.pin_indicator_circle_filled);
        } else {
            indicatorViews.get(index).setBackgroundResource(R.drawable.pin_indicator_circle);
        }
    }

    private void startShake() {
        // Stops a second wrong entry from restarting the shake in the middle of the animation.
        if (!shakeAnimator.isRunning()) {
            shakeAnimator.start();
        }
    }
}
