/*
 * Wires a PlayerControlsView to its inflated children: ButterKnife.bind finds this class by name
 * and calls the constructor, which assigns each bound field from the source view and routes clicks
 * on the three playback buttons to onButtonClick. A missing id or a view of the wrong type makes
 * the lookup throw, naming the field in the message. unbind does nothing, so fields and click
 * listeners stay in place.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.button.MaterialButton;

public class PlayerControlsView_ViewBinding implements Unbinder {
    @Override public void unbind() {}

    public PlayerControlsView_ViewBinding(final PlayerControlsView target, View source) {
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
        target.currentItemView = Utils.findRequiredViewAsType(source, R.id.current_item_view, "field 'currentItemView'", PlayerCurrentItemView.class);
        View view;
        // The found view is kept in view so the button cast into the field is the one that gets
        // the click listener; the description names field and method for the error text.
        target.playPauseButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_play, "field 'playPauseButton' and method 'onButtonClick'"), R.id.button_play, "field 'playPauseButton'", PlayPauseButton.class);
        // Ignores a repeat click arriving before the main thread has processed the previous one,
        // then passes the clicked view on so onButtonClick can match it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onButtonClick(clickedView);
            }
        });
        target.rewindButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_replay_10, "field 'rewindButton' and method 'onButtonClick'"), R.id.button_replay_10, "field 'rewindButton'", MaterialButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onButtonClick(clickedView);
            }
        });
        target.fastForwardButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_forward_10, "field 'fastForwardButton' and method 'onButtonClick'"), R.id.button_forward_10, "field 'fastForwardButton'", MaterialButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onButtonClick(clickedView);
            }
        });
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'timeTextView'", TextView.class);
        target.timeBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'timeBar'", DefaultTimeBar.class);
        target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    }
}
