/*
 * Material button that shows a play or pause icon; it is themed by wrapping the caller's context
 * with the PlayerActionButton style, and it starts on play.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import br.umtelecom.play.R;

import com.google.android.material.button.MaterialButton;

public class PlayPauseButton extends MaterialButton {

    public enum PlayPauseState {
        PLAY,
        PAUSE,
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.PlayerActionButton), attrs, defStyleAttr);

        setState(PlayPauseState.PLAY);
    }

    /**
     * The state is not stored, and anything other than PLAY, null included, shows the pause icon.
     */
    public void setState(PlayPauseState state) {
        if (state == PlayPauseState.PLAY) {
            setIconResource(R.drawable.ic_play);
        } else {
            setIconResource(R.drawable.ic_pause);
        }
    }
}
