/*
 * Finds each view that PlayerView needs in a source hierarchy by resource id, casts it to the
 * field's type and stores it straight into the target's fields, using ButterKnife's Utils helpers.
 * The constructor does all of the work, one assignment per field in a fixed order. A missing id or
 * a view of the wrong type makes the helper throw, and the message carries the quoted field
 * description. Nothing is released later, because unbind is empty.
 */
package eu.obvano.motveu.views;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

public class PlayerView_ViewBinding implements Unbinder {

    /**
     * The target's fields must be reachable from this package, because they are assigned directly
     * rather than through setters. Each field must also exist in the inflated layout under the id
     * shown, or construction stops at the first one that is missing.
     */
    public PlayerView_ViewBinding(PlayerView target, View source) {
        target.aspectRatioLayout = Utils.findRequiredViewAsType(source, R.id.aspect_ratio_layout, "field 'aspectRatioLayout'", AspectRatioFrameLayout.class);
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
        target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'backgroundView'", PlayerBackgroundView.class);
        target.castPlaceholderView = Utils.findRequiredViewAsType(source, R.id.cast_placeholder_view, "field 'castPlaceholderView'", LinearLayout.class);
        target.castReceiverNameTextView = Utils.findRequiredViewAsType(source, R.id.text_view_cast_receiver_name, "field 'castReceiverNameTextView'", TextView.class);
        target.watermark = Utils.findRequiredViewAsType(source, R.id.image_view_watermark, "field 'watermark'", ImageView.class);
        target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle_view, "field 'subtitleView'", SubtitleView.class);
        // findRequiredView has no type argument here, so shutterView is kept as a plain View and
        // any view class is accepted for this id.
        target.shutterView = Utils.findRequiredView(source, R.id.shutter_view, "field 'shutterView'");
        target.outageImageView = Utils.findRequiredViewAsType(source, R.id.image_view_outage, "field 'outageImageView'", ImageView.class);
        target.lockedAssetPlaceholderView = Utils.findRequiredViewAsType(source, R.id.locked_channel_placeholder_view, "field 'lockedAssetPlaceholderView'", LockedAssetPlaceholderView.class);
        target.errorTextView = Utils.findRequiredViewAsType(source, R.id.text_view_error, "field 'errorTextView'", TextView.class);
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.text_view_osd_message, "field 'messageTextView'", TimedTextView.class);
        target.adViewGroup = Utils.findRequiredViewAsType(source, R.id.ad_view_group, "field 'adViewGroup'", FrameLayout.class);
        target.controlsView = Utils.findRequiredViewAsType(source, R.id.controls_view, "field 'controlsView'", PlayerControlsView.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", PlayerProgressView.class);
        target.completedView = Utils.findRequiredViewAsType(source, R.id.completed_view, "field 'completedView'", PlayerCompletedView.class);
        target.swipesHostView = Utils.findRequiredViewAsType(source, R.id.swipes_host_view, "field 'swipesHostView'", PlayerSwipesHostView.class);
    }

    /**
     * Clears nothing, so the target keeps every view reference after unbinding.
     */
    @Override
    public void unbind() {
    }
}
