/*
 * Slides three panels (left, right and bottom) over a dimming background as scroll and touch-end
 * callbacks arrive from outside the view. onScroll picks a Transition from the dominant axis and
 * sign of the first delta in a gesture, then moves the matching panel by translation and sets the
 * background alpha from how far it is open. onTouchEnd on ACTION_UP animates that panel fully open
 * or closed, depending on whether its open fraction passes a threshold, and then clears the
 * transition. Open state is read back from each panel's translation rather than stored. Panels are
 * snapped hidden after the first global layout or system UI visibility change, and both listeners
 * are registered again on every configuration change.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Arrays;
import java.util.List;

public class PlayerSwipesHostView extends ConstraintLayout {
    @BindView(R.id.background_view) FrameLayout backgroundView;
    @BindView(R.id.left_view) FrameLayout leftView;
    @BindView(R.id.right_view) FrameLayout rightView;
    @BindView(R.id.bottom_view) FrameLayout bottomView;
    /**
     * Removes itself before hiding, so it fires only once per registration. It waits for layout
     * because the hidden positions depend on the panel sizes, and those are only known after
     * layout.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            hideAllPanels(false);
        }
    };
    /**
     * Also clears itself after one call, so that panel positions are reset once per registration.
     */
    private final View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override public void onSystemUiVisibilityChange(int visibility) {
            setOnSystemUiVisibilityChangeListener(null);
            hideAllPanels(false);
        }
    };
    /**
     * Null means no gesture is in progress. Once set, it stays fixed for the rest of the gesture,
     * so one drag moves only one panel.
     */
    private Transition transition;
    /**
     * Limits only SHOW transitions; a panel that is already open can always be dragged closed.
     */
    private List<Direction> allowedDirections;

    public PlayerSwipesHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSwipesHostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.player_swipes_host_view, this);
        ButterKnife.bind(this);

        allowedDirections = Arrays.asList(Direction.LEFT, Direction.RIGHT);

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    /**
     * The hit rectangle includes the view's current translation, so a hidden panel pushed
     * off-screen no longer matches touches where it would sit when open.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getHitRect(rect);

        return rect.contains(Math.round(event.getX()), Math.round(event.getY()));
    }

    private boolean isLeftOpenedBeyond(float fraction) {
        return getLeftOpenFraction() > fraction;
    }

    private boolean isRightOpenedBeyond(float fraction) {
        return getRightOpenFraction() > fraction;
    }

    /**
     * Closed is a translation of -width and open is 0. For example, a width of 400 and a
     * translation of -100 give 1 - 100/400 = 0.75.
     */
    private float getLeftOpenFraction() {
        return 1f - Math.abs(leftView.getTranslationX()) / leftView.getWidth();
    }

    private void dragBottom(float dy) {
        // Subtracting dy means a positive dy moves the panel up toward 0 (open). The clamp holds
        // it between open (0) and closed (its full height).
        bottomView.setTranslationY(Math.max(0f, Math.min(bottomView.getTranslationY() - dy, bottomView.getHeight())));
        setBackgroundAlpha(getBottomOpenFraction());
    }

    private void dragLeft(float dx) {
        // Clamped between -width (closed) and 0 (open); a negative dx raises the translation and
        // opens the panel.
        leftView.setTranslationX(Math.max(-leftView.getWidth(), Math.min(leftView.getTranslationX() - dx, 0f)));
        setBackgroundAlpha(getLeftOpenFraction());
    }

    private void dragRight(float dx) {
        // Mirror of the left panel: closed is +width, so a positive dx moves it toward 0 (open).
        rightView.setTranslationX(Math.max(0f, Math.min(rightView.getTranslationX() - dx, rightView.getWidth())));
        setBackgroundAlpha(getRightOpenFraction());
    }

    private float getRightOpenFraction() {
        return 1f - Math.abs(rightView.getTranslationX()) / rightView.getWidth();
    }

    private void showBottom() {
        // The remaining distance scales the duration. At 0.75 open it is round(300 * 0.25) = 75
        // ms, so the speed stays the same from any starting point.
        int duration = Math.max(0, Math.min(Math.round(300f * (1f - getBottomOpenFraction())), 300));

        bottomView.animate()
                .translationY(0f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundShow(duration);
    }

    private void showLeft() {
        int duration = Math.max(0, Math.min(Math.round(300f * (1f - getLeftOpenFraction())), 300));

        leftView.animate()
                .translationX(0f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundShow(duration);
    }

    /**
     * The threshold comes from onTouchEnd and depends on whether the gesture was opening or
     * closing the panel.
     */
    private void settleBottom(float threshold) {
        if (isBottomOpenedBeyond(threshold)) {
            showBottom();
        } else {
            hideBottom();
        }
    }

    private void settleLeft(float threshold) {
        if (isLeftOpenedBeyond(threshold)) {
            showLeft();
        } else {
            hideLeft();
        }
    }

    private void settleRight(float threshold) {
        if (isRightOpenedBeyond(threshold)) {
            showRight();
        } else {
            hideRight();
        }
    }

    private void showRight() {
        int duration = Math.max(0, Math.min(Math.round(300f * (1f - getRightOpenFraction())), 300));

        rightView.animate()
                .translationX(0f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundShow(duration);
    }

    private void animateBackgroundHide(int duration) {
        backgroundView.animate()
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private void setBackgroundAlpha(float fraction) {
        // Full opening gives an alpha of 0.7, which matches the value animateBackgroundShow
        // reaches.
        backgroundView.setAlpha(fraction * .7f);
    }

    private float getBottomOpenFraction() {
        return 1f - Math.abs(bottomView.getTranslationY()) / bottomView.getHeight();
    }

    private void animateBackgroundShow(int duration) {
        backgroundView.animate()
                .alpha(.7f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private void hideBottom() {
        hideBottomAnimated(true);
    }

    private void hideBottomAnimated(boolean animated) {
        // Hiding scales with the distance still open, so 0.75 open takes 225 ms. When animated is
        // false, the duration is 0 and the panel jumps straight to its closed position.
        int duration = Math.max(0, Math.min(
                animated ? Math.round(300f * getBottomOpenFraction()) : 0,
                300));

        // Moves the panel down by its full height so it sits just below the bottom edge.
        bottomView.animate()
                .translationY(bottomView.getHeight())
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundHide(duration);
    }

    private void hideLeft() {
        hideLeftAnimated(true);
    }

    private void hideLeftAnimated(boolean animated) {
        int duration = Math.max(0, Math.min(
                animated ? Math.round(300f * getLeftOpenFraction()) : 0,
                300));

        // Moves the panel left by its full width so its right edge lines up with this view's left
        // edge.
        leftView.animate()
                .translationX(-leftView.getWidth())
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundHide(duration);
    }

    private void hideRight() {
        hideRightAnimated(true);
    }

    private void hideRightAnimated(boolean animated) {
        int duration = Math.max(0, Math.min(
                animated ? Math.round(300f * getRightOpenFraction()) : 0,
                300));

        // Moves the panel right by its full width so it sits just past this view's right edge.
        rightView.animate()
                .translationX(rightView.getWidth())
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        animateBackgroundHide(duration);
    }

    private boolean isBottomOpenedBeyond(float fraction) {
        return getBottomOpenFraction() > fraction;
    }

    public boolean isTouchOnPanel(MotionEvent event) {
        return isTouchInside(leftView, event) || isTouchInside(rightView, event) || isTouchInside(bottomView, event);
    }

    public boolean isAnyPanelOpen() {
        // Treats panels less than 1% open as closed, so small float leftovers from clamping or
        // animation do not count as open.
        final float threshold = .01f;
        return isLeftOpenedBeyond(threshold) || isRightOpenedBeyond(threshold) || isBottomOpenedBeyond(threshold);
    }

    /**
     * Returns false when no panel claims the scroll, so the caller can handle the gesture in some
     * other way.
     */
    public boolean onScroll(float dx, float dy) {
        if (transition == null) {
            // When both deltas have the same size, including both being zero, the vertical branch
            // handles the scroll.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0f) {
                    // Closing the open right panel takes priority over opening the left one. A new
                    // panel opens only when every panel is closed, so two panels are never dragged
                    // open together.
                    if (isRightOpenedBeyond(.01f)) {
                        transition = Transition.HIDE_RIGHT;
                    } else if (!isAnyPanelOpen() && allowedDirections.contains(Direction.LEFT)) {
                        transition = Transition.SHOW_LEFT;
                    }
                } else {
                    if (isLeftOpenedBeyond(.01f)) {
                        transition = Transition.HIDE_LEFT;
                    } else if (!isAnyPanelOpen() && allowedDirections.contains(Direction.RIGHT)) {
                        transition = Transition.SHOW_RIGHT;
                    }
                }
            } else {
                // Only a positive dy can open the bottom panel, and only a non-positive dy can
                // close it.
                if (dy > 0f) {
                    if (!isAnyPanelOpen() && allowedDirections.contains(Direction.BOTTOM)) {
                        transition = Transition.SHOW_BOTTOM;
                    }
                } else if (isBottomOpenedBeyond(.01f)) {
                    transition = Transition.HIDE_BOTTOM;

                }
            }
        }

        if (transition == null) {
            return false;
        }

        // SHOW and HIDE drag in the same way; they differ only in the settle threshold used later.
        switch (transition) {
            case SHOW_RIGHT:
            case HIDE_RIGHT:
                dragRight(dx);
                break;
            case SHOW_LEFT:
            case HIDE_LEFT:
                dragLeft(dx);
                break;
            case SHOW_BOTTOM:
            case HIDE_BOTTOM:
                dragBottom(dy);
                break;
        }

        return true;
    }

    public void onTouchEnd(MotionEvent event) {
        // Other actions, such as ACTION_CANCEL, leave the transition set. The next scroll then
        // keeps dragging the same panel instead of choosing a new one.
        if (event.getAction() == MotionEvent.ACTION_UP && transition != null) {
            switch (transition) {
                case SHOW_RIGHT:
                    // When opening, the panel needs more than 30% open to finish opening. When
                    // closing (threshold 0.7), it must drop to 70% open or less to close. Either
                    // way, the gesture must cover about 30% of the travel.
                    settleRight(.3f);
                    break;
                case HIDE_RIGHT:
                    settleRight(.7f);
                    break;
                case SHOW_LEFT:
                    settleLeft(.3f);
                    break;
                case HIDE_LEFT:
                    settleLeft(.7f);
                    break;
                case SHOW_BOTTOM:
                    settleBottom(.3f);
                    break;
                case HIDE_BOTTOM:
                    settleBottom(.7f);
                    break;
            }
            transition = null;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes change on rotation, so the old hidden translations would be wrong. Registering
        // again snaps the panels closed after the next layout.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    public void hideAll() {
        hideAllPanels(true);
    }

    /**
     * Hides all three panels at once. Each hide also fades the background, so three background
     * animations start, and the last one to start takes over.
     */
    public void hideAllPanels(boolean animated) {
        hideLeftAnimated(animated);
        hideRightAnimated(animated);
        hideBottomAnimated(animated);
    }

    public void setAllowedScrollDirections(Direction... directions) {
        // Replaces the whole set; calling it with no arguments disables opening any panel by
        // swiping.
        allowedDirections = Arrays.asList(directions);
    }

    /**
     * Public so that callers can choose which panels a swipe may open.
     */
    public enum Direction {
        LEFT,
        RIGHT,
        BOTTOM
    }

    /**
     * Each panel has a SHOW and a HIDE value so that onTouchEnd can tell which direction the
     * gesture was going.
     */
    private enum Transition {
        SHOW_LEFT,
        HIDE_LEFT,
        SHOW_RIGHT,
        HIDE_RIGHT,
        SHOW_BOTTOM,
        HIDE_BOTTOM
    }
}
