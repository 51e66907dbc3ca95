/*
 * Shows a message, then clears it and hides the view after a delay, through a runnable posted on
 * the view itself.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TimedTextView extends AppCompatTextView {

    private final Runnable hideRunnable = () -> {
        setText(null);
        setVisibility(GONE);
    };

    public TimedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showMessage(CharSequence message, long durationMs) {
        // Cancels any pending hide, so each new call restarts the timer.
        removeCallbacks(hideRunnable);
        setText(message);
        // An empty message or a duration of zero or less still sets the text, but leaves
        // visibility unchanged and schedules no hide.
        if (!TextUtils.isEmpty(message) && durationMs > 0) {
            setVisibility(VISIBLE);
            postDelayed(hideRunnable, durationMs);
        }
    }
}
