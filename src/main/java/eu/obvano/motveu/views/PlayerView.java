/*
 * A video player frame that inflates a layout of stacked overlay views and switches which ones
 * show as playback state changes. Callers drive state through showProgress, showError, showOutage,
 * showLockedAsset and setPlayPauseVisibility, and each of them hides the overlays that would clash
 * with it. Touches pass from onTouchEvent to a pinch detector, which switches the video between
 * zoom and fit, and then to a gesture detector. The gesture detector sends landscape scrolls to
 * the swipe panels and sends taps to those panels, the locked asset listener or the controls. It
 * also gives ExoPlayer the ad container and the overlay views that ads must account for.
 */
package eu.obvano.motveu.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.utils.ActionCallback;

/**
 * Implements AdViewProvider so ad playback can place ads in adViewGroup, and ActionCallback so an
 * outside action can toggle the controls through invoke.
 */
public class PlayerView extends FrameLayout implements com.google.android.exoplayer2.ui.AdViewProvider, ActionCallback {

    @BindView(R.id.aspect_ratio_layout) AspectRatioFrameLayout aspectRatioLayout;
    @BindView(R.id.surface_view) SurfaceView surfaceView;
    @BindView(R.id.cast_placeholder_view) LinearLayout castPlaceholderView;
    @BindView(R.id.text_view_cast_receiver_name) TextView castReceiverNameTextView;
    @BindView(R.id.image_view_watermark) ImageView watermark;
    @BindView(R.id.subtitle_view) SubtitleView subtitleView;
    @BindView(R.id.shutter_view) View shutterView;
    @BindView(R.id.image_view_outage) ImageView outageImageView;
    @BindView(R.id.text_view_error) TextView errorTextView;
    @BindView(R.id.background_view) PlayerBackgroundView backgroundView;
    @BindView(R.id.locked_channel_placeholder_view) LockedAssetPlaceholderView lockedAssetPlaceholderView;
    @BindView(R.id.text_view_osd_message) TimedTextView messageTextView;
    @BindView(R.id.ad_view_group) FrameLayout adViewGroup;
    @BindView(R.id.controls_view) PlayerControlsView controlsView;
    @BindView(R.id.progress_view) PlayerProgressView progressView;
    @BindView(R.id.completed_view) PlayerCompletedView completedView;
    @BindView(R.id.swipes_host_view) PlayerSwipesHostView swipesHostView;

    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Navigation bar height in pixels, read once at construction and 0 if the platform dimension
     * is not found; onDown uses it in landscape to ignore a strip at the right edge.
     */
    private int bottomBarHeight;

    /**
     * Stays null until set; the tap handler checks for null before calling it.
     */
    private LockedAssetClickListener lockedAssetClickListener;

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated before ButterKnife.bind, or the bound fields would be null. The
     * secure flag stops the video surface from appearing in screenshots, and the controls start
     * hidden without animation.
     */
    private void init(Context context) {
        inflate(context, R.layout.player_view, this);
        ButterKnife.bind(this);
        surfaceView.setSecure(true);
        loadWatermark(context);
        controlsView.hideAnimated(false);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
        bottomBarHeight = getSystemBottomBarHeight();
    }

    private void loadWatermark(Context context) {
        // getIdentifier returns 0 when no drawable named watermark exists, so in that case the
        // watermark view stays empty.
        int iconId = getResources().getIdentifier("watermark", "drawable", context.getPackageName());
        if (iconId > 0) {
            Glide.with(watermark).load(iconId).into(watermark);
        }
    }

    private int getSystemBottomBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // When the dimension is missing the result is 0, so the landscape edge check in onDown
        // then ignores nothing.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void invoke() {
        // Open panels are closed first, but the controls are toggled in either case.
        if (swipesHostView.isAnyPanelOpen()) {
            swipesHostView.hideAll();
        }
        controlsView.toggleVisibility();
    }

    /**
     * Hides the progress, outage and locked asset overlays but leaves the error text as it is.
     */
    public void setPlayPauseVisibility(boolean visible) {
        progressView.setVisibility(View.GONE);
        outageImageView.setVisibility(View.GONE);
        lockedAssetPlaceholderView.setVisibility(View.GONE);
        controlsView.playPauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The shutter is made visible behind the message so it covers the video surface.
     */
    public void showError(String error) {
        progressView.setVisibility(View.GONE);
        controlsView.playPauseButton.setVisibility(View.GONE);
        shutterView.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(error);
    }

    @Override
    public java.util.List<AdOverlayInfo> getAdOverlayInfos() {
        // Builds a new two-item list on every call: the controls count as controls and the
        // progress view as another overlay, so the ad SDK knows about both.
        return java.util.Arrays.asList(new AdOverlayInfo(controlsView, AdOverlayInfo.PURPOSE_CONTROLS), new AdOverlayInfo(progressView, AdOverlayInfo.PURPOSE_OTHER));
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public AspectRatioFrameLayout getAspectRatioLayout() {
        return aspectRatioLayout;
    }

    public PlayerBackgroundView getBackgroundView() {
        return backgroundView;
    }

    public View getCastPlaceholderView() {
        return castPlaceholderView;
    }

    public TextView getCastReceiverNameTextView() {
        return castReceiverNameTextView;
    }

    public PlayerCompletedView getCompletedView() {
        return completedView;
    }

    public PlayerControlsView getControlsView() {
        return controlsView;
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }

    public TimedTextView getMessageTextView() {
        return messageTextView;
    }

    public View getShutterView() {
        return shutterView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public PlayerSwipesHostView getSwipesHostView() {
        return swipesHostView;
    }

    /**
     * Clears play/pause, outage, locked asset and error so that only the spinner shows.
     */
    public void showProgress() {
        controlsView.playPauseButton.setVisibility(View.GONE);
        outageImageView.setVisibility(View.GONE);
        lockedAssetPlaceholderView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Records the placeholder whose open and close URLs the tap handler later reads.
     */
    public void showLockedAsset(LockedAssetPlaceholder placeholder) {
        progressView.setVisibility(View.GONE);
        lockedAssetPlaceholderView.setVisibility(View.VISIBLE);
        lockedAssetPlaceholderView.setPlaceholder(placeholder);
    }

    public void showOutage(String imageUrl) {
        progressView.setVisibility(View.GONE);
        outageImageView.setVisibility(View.VISIBLE);
        Glide.with(outageImageView).load(imageUrl).into(outageImageView);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The operators short-circuit: if the frame handles the event itself, neither detector
        // sees it. A scale result only counts while a pinch is in progress; otherwise the gesture
        // detector gets the event.
        boolean handled = super.onTouchEvent(event)
                || scaleDetector.onTouchEvent(event) && scaleDetector.isInProgress()
                || gestureDetector.onTouchEvent(event);

        // ACTION_UP goes to the swipe host whatever the result above, so it can finish a swipe
        // even when no detector consumed the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            swipesHostView.onTouchEnd(event);
        }

        return handled;
    }

    public void setLockedAssetPlaceholderViewClickListener(LockedAssetClickListener listener) {
        lockedAssetClickListener = listener;
    }

    //
    // Listeners
    //

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Set on every down and cleared after the first hide, so a landscape scroll hides the
         * controls at most once per gesture.
         */
        private boolean controlsHideAllowed;

        private boolean isTapInCenter(MotionEvent event) {
            Rect rect = new Rect();
            getDrawingRect(rect);
            // Shrinks the rect by 20% on each side; for a 1000x500 view it becomes 200..800 by
            // 100..400, the central 60% on each axis.
            rect.inset((int) Math.round(rect.width() * .2), (int) Math.round(rect.height() * .2));
            return rect.contains(Math.round(event.getX()), Math.round(event.getY()));
        }

        @Override
        public boolean onDown(MotionEvent event) {

            // Returning false from onDown means the view does not claim the gesture, so its later
            // events are not delivered here.
            if (completedView.getVisibility() == VISIBLE) {
                return false;
            }

            // In landscape, ignore touches over the system navigation bar area
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                    && event.getX() > (getWidth() - bottomBarHeight)) {
                return false;
            }

            controlsHideAllowed = true;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

            // In portrait, scrolls are not consumed and the controls stay as they are.
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                if (controlsView.getVisibility() == VISIBLE && controlsHideAllowed) {
                    controlsHideAllowed = false;
                    controlsView.hide();
                }

                // GestureDetector gives distances as previous minus current position, and the
                // swipe host decides whether it consumes them.
                return swipesHostView.onScroll(distanceX, distanceY);
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // While a panel is open, a tap outside it closes all panels and a tap on it does
            // nothing, but both are consumed so the controls do not toggle.
            if (swipesHostView.isAnyPanelOpen()) {
                if (!swipesHostView.isTouchOnPanel(event)) {
                    swipesHostView.hideAll();
                }
                return true;
            }

            if (lockedAssetPlaceholderView.getVisibility() == VISIBLE) {

                if (isTapInCenter(event)) {
                    // Needs both a listener and a non-empty open URL. Otherwise, or when the tap
                    // is off-center, control falls through to toggling the controls.
                    if (lockedAssetClickListener != null && !TextUtils.isEmpty(lockedAssetPlaceholderView.getOpenUrl())) {
                        lockedAssetClickListener.onLockedAssetClicked(lockedAssetPlaceholderView.getOpenUrl(), lockedAssetPlaceholderView.getCloseUrl());
                        return true;
                    }
                }
            }

            controlsView.toggleVisibility();
            return true;
        }

        private int getOrientation() {
            return getResources().getConfiguration().orientation;
        }
    }

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Each flag allows one switch in its direction per pinch, so a pinch that goes back and
         * forth does not flip the mode repeatedly; onScaleEnd resets both.
         */
        private boolean zoomInAllowed = true;
        private boolean zoomOutAllowed = true;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A growing span (fingers moving apart) selects zoom, which crops the video to fill; a
            // shrinking span selects fit. Equal spans change nothing. Returning true makes the
            // detector measure the next span from this event.
            if (detector.getCurrentSpan() > detector.getPreviousSpan()) {
                if (aspectRatioLayout.getResizeMode() != AspectRatioFrameLayout.RESIZE_MODE_ZOOM && zoomInAllowed) {
                    zoomInAllowed = false;
                    aspectRatioLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                }
            } else if (detector.getCurrentSpan() < detector.getPreviousSpan()) {
                if (aspectRatioLayout.getResizeMode() != AspectRatioFrameLayout.RESIZE_MODE_FIT && zoomOutAllowed) {
                    zoomOutAllowed = false;
                    aspectRatioLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Re-arms both directions for the next pinch.
            zoomInAllowed = true;
            zoomOutAllowed = true;
        }
    }

    public interface LockedAssetClickListener {
        /**
         * url is the placeholder's open URL and closeUrl its close URL, passed in that order by
         * the tap handler.
         */
        void onLockedAssetClicked(String url, String closeUrl);
    }
}
