/*
 * Title and subtitle block of the player controls: the constructor inflates
 * player_current_item_view into this frame and binds both text views, which the getters hand out
 * so callers set the text directly.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PlayerCurrentItemView extends FrameLayout {
    @BindView(R.id.text_view_title) TextView titleTextView;
    @BindView(R.id.text_view_subtitle) TextView subtitleTextView;

    public PlayerCurrentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCurrentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must precede bind, or the required views are absent and bind throws.
        inflate(context, R.layout.player_current_item_view, this);
        ButterKnife.bind(this);
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
}
