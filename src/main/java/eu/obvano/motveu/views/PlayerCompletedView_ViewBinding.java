/*
 * Binds a PlayerCompletedView by ID: three buttons (replay, play next, cancel) and a
 * remaining-time text view. It routes each button's click to the matching click method of that
 * view. Those fields and methods are reached directly from here, so none of them can be private.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class PlayerCompletedView_ViewBinding implements Unbinder {

    public PlayerCompletedView_ViewBinding(PlayerCompletedView playerCompletedView, View source) {
        // findRequiredView throws if the ID is absent, and this text names both the field and the
        // click method in that message. castView then checks that the view is a MaterialButton.
        View replayButton = Utils.findRequiredView(source, R.id.button_replay, "field 'replayButton' and method 'onReplayClick'");
        playerCompletedView.replayButton = Utils.castView(replayButton, R.id.button_replay, "field 'replayButton'", MaterialButton.class);
        // All DebouncingOnClickListener instances share one enabled flag. After a click, further
        // clicks on any such button are dropped until a runnable posted to the view turns the flag
        // back on.
        replayButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                playerCompletedView.onReplayClick();
            }
        });

        View playNextButton = Utils.findRequiredView(source, R.id.button_play_next, "field 'playNextButton' and method 'onPlayNextClick'");
        playerCompletedView.playNextButton = Utils.castView(playNextButton, R.id.button_play_next, "field 'playNextButton'", MaterialButton.class);
        playNextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                playerCompletedView.onPlayNextClick();
            }
        });

        playerCompletedView.timeTextView = Utils.findRequiredViewAsType(source, R.id.text_view_time_remaining, "field 'timeTextView'", TextView.class);
        View cancelButton = Utils.findRequiredView(source, R.id.button_cancel, "field 'cancelButton' and method 'onCancelClick'");
        playerCompletedView.cancelButton = Utils.castView(cancelButton, R.id.button_cancel, "field 'cancelButton'", MaterialButton.class);
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                playerCompletedView.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
