/*
 * Shows an overlay when playback finishes, offering replay or, when more content follows, playing
 * the next item automatically after a 15-second countdown that the user can cancel. show asks the
 * NextContentProvider whether anything follows, sets the button visibility and starts the
 * countdown. A main-thread Handler ticks countdownRunnable once a second until it reaches zero,
 * then takes the same path as the play-next button. Replay, play-next and the finished countdown
 * each go through hide, which stops the countdown, fades the view out and sets it GONE when the
 * fade ends; the PlayerCompletedListener is then told which choice was made.
 */
package eu.obvano.motveu.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.utils.SimpleAnimatorListener;

import java.util.Locale;

public class PlayerCompletedView extends ConstraintLayout {

    @BindView(R.id.button_replay) MaterialButton replayButton;
    @BindView(R.id.button_play_next) MaterialButton playNextButton;
    @BindView(R.id.text_view_time_remaining) TextView timeTextView;
    @BindView(R.id.button_cancel) MaterialButton cancelButton;

    private final Handler handler;
    /**
     * Each run is one tick, and the count drops first: startCountdown shows 15, the ticks show 14
     * down to 1, and the fifteenth tick reaches 0 and plays the next item instead of rescheduling.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;

            if (countdownSeconds > 0) {
                updateCountdownText();
                handler.postDelayed(this, 1000);
                return;
            }

            // Clears any other queued copy of this runnable before handing over to the play-next
            // path.
            handler.removeCallbacks(this);
            onPlayNextClick();
        }
    };

    private NextContentProvider nextContentProvider;
    private PlayerCompletedListener listener;
    /**
     * Seconds left, meaningful only while countdownRunnable is queued.
     */
    private int countdownSeconds;

    public PlayerCompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.player_completed_view, this);
        ButterKnife.bind(this);

        // Bound to the main looper so the countdown ticks, and the view changes they cause, run on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * showCountdown matters only when hasNext is true; without a next item only replay is offered.
     * With a next item, the countdown state hides replay and shows the timer and cancel, while the
     * plain state shows replay and play-next side by side.
     */
    private void updateButtons(boolean showCountdown, boolean hasNext) {
        if (hasNext) {
            replayButton.setVisibility(showCountdown ? View.GONE : View.VISIBLE);
            playNextButton.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
            return;
        }

        replayButton.setVisibility(View.VISIBLE);
        playNextButton.setVisibility(View.GONE);
        timeTextView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private void cancelCountdown() {
        handler.removeCallbacks(countdownRunnable);
    }

    private void startCountdown() {
        // Removing any pending tick first keeps a repeated show from running two countdowns at
        // once, which would make it count down twice as fast.
        cancelCountdown();
        countdownSeconds = 15;
        updateCountdownText();
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void updateCountdownText() {
        String template = getResources().getString(R.string.message_next_event_starts_in);
        // The string resource serves as a format template that receives the integer seconds.
        timeTextView.setText(String.format(Locale.getDefault(), template, countdownSeconds));
    }

    @OnClick(R.id.button_cancel)
    void onCancelClick() {
        cancelCountdown();
        // Cancel only stops the timer; the overlay stays up with both replay and play-next
        // offered.
        updateButtons(false, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window, so the countdown cannot trigger
        // play-next for a detached view.
        cancelCountdown();
    }

    @OnClick(R.id.button_play_next)
    void onPlayNextClick() {
        hide();

        if (listener != null) {
            listener.onPlayNext();
        }
    }

    @OnClick(R.id.button_replay)
    void onReplayClick() {
        hide();

        if (listener != null) {
            listener.onReplay();
        }
    }

    public void setListener(PlayerCompletedListener listener) {
        this.listener = listener;
    }

    public void setNextContentProvider(NextContentProvider nextContentProvider) {
        this.nextContentProvider = nextContentProvider;
    }

    public void hide() {
        hideWithAnimation(true);
    }

    public void hideWithAnimation(boolean animated) {
        // The countdown stops first so that a hidden overlay cannot auto-advance; a zero duration
        // still ends through the animator, so the end listener still sets the view GONE.
        cancelCountdown();
        animate().setDuration(animated ? 200 : 0).setInterpolator(new AccelerateInterpolator())
            .setListener(new HideOnEndListener())
            .alpha(0)
            .start();
    }

    public void show(boolean animated) {
        boolean hasNext = nextContentProvider != null && nextContentProvider.hasNext();

        updateButtons(true, hasNext);
        if (hasNext) startCountdown();

        setVisibility(View.VISIBLE);
        // Clearing the hide listener keeps the end of this fade-in from setting the view GONE, and
        // visibility is set before the fade so that the alpha change can be seen.
        animate().setDuration(animated ? 200 : 0).setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .alpha(1)
                .start();
    }

    private class HideOnEndListener extends SimpleAnimatorListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Called after hide has started the fade-out, and only when a listener has been set.
     */
    public interface PlayerCompletedListener {
        void onReplay();
        void onPlayNext();
    }

    /**
     * Asked again on each show, so the answer can differ between playbacks.
     */
    public interface NextContentProvider {
        boolean hasNext();
    }

}
