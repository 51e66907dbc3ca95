/*
 * Loading indicator that adds a poor-connection message if it stays visible for five seconds. The
 * setVisibility override drives this: showing posts a delayed runnable, and any other visibility
 * cancels it and gives the message the same visibility.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PlayerProgressView extends FrameLayout {
    @BindView(R.id.text_view_poor_connection) TextView poorConnectionTextView;
    private final Runnable showPoorConnection = new Runnable() {
        @Override public void run() {
            poorConnectionTextView.setVisibility(VISIBLE);
        }
    };

    public PlayerProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.player_progress_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Shown at 0 s and hidden at 3 s, the message never appears; still shown at 5 s, it appears
     * and stays until the view is hidden.
     */
    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            postDelayed(showPoorConnection, 5000);
        } else {
            removeCallbacks(showPoorConnection);
            poorConnectionTextView.setVisibility(visibility);
        }
    }
}
