/*
 * Overlay of playback controls that fades in, hides itself four seconds after the last
 * interaction, and forwards play/pause, skip and scrub events to one optional Listener. A single
 * main-looper handler message (what 1) is the shared hide timer: showing and button taps restart
 * it, scrubbing cancels it until the scrub stops, and detaching clears it. init inflates and binds
 * in the constructor, so the bound fields are set before other methods run; padding and the
 * time-bar margin follow orientation.
 */
package eu.obvano.motveu.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.utils.SimpleAnimatorListener;

public class PlayerControlsView extends ConstraintLayout {
    // Message 1 hides the controls
    private final Handler hideHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            hide();
            return true;
        }

        return false;
    });
    /**
     * May be null; each notify path checks, so events are dropped when none is set.
     */
    private Listener listener;
    @BindView(R.id.root_view) ConstraintLayout rootView;
    @BindView(R.id.current_item_view) PlayerCurrentItemView currentItemView;
    @BindView(R.id.button_play) PlayPauseButton playPauseButton;

    @BindView(R.id.button_replay_10) MaterialButton rewindButton;
    @BindView(R.id.button_forward_10) MaterialButton fastForwardButton;

    @BindView(R.id.text_view_time) TextView timeTextView;
    @BindView(R.id.seek_bar) DefaultTimeBar timeBar;

    @BindView(R.id.media_route_button) MediaRouteButton mediaRouteButton;

    /**
     * Start and move cancel the pending hide so the controls stay up while dragging; stop,
     * canceled or not, restarts the 4 s timer. Local state changes before the listener is told.
     */
    private final TimeBar.OnScrubListener scrubListener = new TimeBar.OnScrubListener() {
        @Override public void onScrubStart(TimeBar bar, long position) {
            scrubbing = true;
            hideHandler.removeMessages(1);
            if (listener != null) { listener.onScrubStart(position); }
        }

        @Override public void onScrubStop(TimeBar bar, long position, boolean canceled) {
            scrubbing = false;
            scheduleHide();
            if (listener != null) { listener.onScrubStop(position, canceled); }
        }

        @Override public void onScrubMove(TimeBar bar, long position) {
            scrubbing = true;
            hideHandler.removeMessages(1);
            if (listener != null) { listener.onScrubMove(position); }
        }
    };
    private boolean scrubbing;

    public PlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come before bind, which fails if an id in player_controls_view is missing.
     */
    private void init(Context context) {
        ViewGroup.inflate(context, R.layout.player_controls_view, this);
        ButterKnife.bind(this);

        updatePadding(getResources().getConfiguration());
        updateTimeBarMargin(getResources().getConfiguration());

        timeBar.addListener(scrubListener);

        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);
    }

    public void show() { showAnimated(true); }

    /**
     * Sets VISIBLE first so the fade is seen; the hide timer starts only when the 200 ms fade
     * ends, so with no input the controls stay up about 4.2 s.
     */
    public void showAnimated(boolean animated) {
        setVisibility(VISIBLE);
        animate()
                .setDuration(animated ? 200 : 0L)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new ScheduleHideOnEndListener())
                .alpha(1f)
                .start();
    }

    /**
     * Visibility turns GONE only when the fade-out ends, so a toggle mid-fade still sees VISIBLE
     * and hides again.
     */
    public void toggleVisibility() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public PlayerCurrentItemView getCurrentItemView() { return currentItemView; }

    public MediaRouteButton getMediaRouteButton() {
        return mediaRouteButton;
    }

    public PlayPauseButton getPlayPauseButton() { return playPauseButton; }

    public DefaultTimeBar getTimeBar() {
        return timeBar;
    }

    public TextView getTimeTextView() {
        return timeTextView;
    }

    /**
     * Restarts the hide timer first so any tap buys another 4 s; the clicked view is matched by
     * identity.
     */
    @OnClick({R.id.button_play, R.id.button_replay_10, R.id.button_forward_10})
    void onButtonClick(View view) {
        scheduleHide();

        if (view == playPauseButton) {
            notifyPlayPause();
        } else if (view == rewindButton) {
            notifyRewind();
        } else if (view == fastForwardButton) {
            notifyFastForward();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding(newConfig);
        updateTimeBarMargin(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Prevents the hide message from firing after the view leaves the window.
        hideHandler.removeMessages(1);
    }

    private void notifyFastForward() {
        if (listener != null) { listener.onFastForward(); }
    }

    private void notifyPlayPause() {
        if (listener != null) { listener.onPlayPause(); }
    }

    private void notifyRewind() {
        if (listener != null) { listener.onRewind(); }
    }

    /**
     * Removing first keeps at most one pending hide, so calls push the deadline back: taps at 0 s
     * and 3 s hide at 7 s.
     */
    private void scheduleHide() {
        hideHandler.removeMessages(1);
        hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1), 4000);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This and setSeekAllowed both set the skip buttons' visibility, so the later call wins.
     */
    public void setPlaybackViewsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;

        timeTextView.setVisibility(visibility);
        timeBar.setVisibility(visibility);

        fastForwardButton.setVisibility(visibility);
        rewindButton.setVisibility(visibility);
    }

    /**
     * A disabled time bar stays visible but ignores touches, while the skip buttons are removed.
     */
    public void setSeekAllowed(boolean allowed) {
        timeBar.setEnabled(allowed);

        fastForwardButton.setVisibility(allowed ? VISIBLE : GONE);
        rewindButton.setVisibility(allowed ? VISIBLE : GONE);
    }

    /**
     * Portrait gets no padding; other orientations get 16 dp per side, e.g. 32 px at density 2.0.
     */
    private void updatePadding(Configuration configuration) {
        int paddingPx = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : dpToPx(16);
        rootView.setPaddingRelative(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * The margin is written only when the params are ConstraintLayout params; otherwise it is left
     * unchanged.
     */
    private void updateTimeBarMargin(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (timeBar.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) timeBar.getLayoutParams()).bottomMargin = 0;
            }
        } else {
            if (timeBar.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) timeBar.getLayoutParams()).bottomMargin = dpToPx(16);
            }
        }
    }

    public void hide() {
        hideAnimated(true);
    }

    /**
     * GONE is set only when the fade ends, so the view still takes touches while fading.
     */
    public void hideAnimated(boolean animated) {
        animate()
                .setDuration(animated ? 200 : 0L)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new HideOnEndListener())
                .alpha(0f)
                .start();
    }

    /**
     * Multiplies by display density and truncates: 16 dp at density 2.625 gives 42.0, so 42 px; at
     * 1.33 gives 21.28, so 21.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public boolean isScrubbing() {
        return scrubbing;
    }

    private class HideOnEndListener extends SimpleAnimatorListener {
        @Override public void onAnimationEnd(Animator animation) {
            setVisibility(GONE);
        }
    }

    private class ScheduleHideOnEndListener extends SimpleAnimatorListener {
        @Override public void onAnimationEnd(Animator animation) {
            scheduleHide();
        }
    }

    public interface Listener {
        void onScrubStart(long position);

        void onScrubMove(long position);

        void onScrubStop(long position, boolean canceled);

        void onFastForward();

        void onRewind();

        void onPlayPause();
    }
}
