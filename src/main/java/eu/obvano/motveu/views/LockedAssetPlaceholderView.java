/*
 * Frame that shows a LockedAssetPlaceholder either as a remotely loaded image or as text, and
 * hides whichever of the two child views is not in use. setPlaceholder picks the mode from the
 * placeholder's type string and keeps the placeholder, so the open and close URL getters can read
 * it later.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import eu.obvano.motveu.model.LockedAssetPlaceholder;

public class LockedAssetPlaceholderView extends FrameLayout {

    private LockedAssetPlaceholder placeholder;

    @BindView(R.id.image_view_locked_asset) ImageView imageView;
    @BindView(R.id.text_view_locked_asset) TextView textView;

    public LockedAssetPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.locked_channel_placeholder_view, this);
        ButterKnife.bind(this);
    }

    private void setImage(String url) {
        textView.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);
        // Blanks the view first so that the previous image does not show while Glide fetches the
        // new URL.
        imageView.setImageResource(android.R.color.transparent);

        Glide.with(this).load(url).into(imageView);
    }

    private void setText(String text) {
        imageView.setVisibility(View.GONE);

        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * placeholder must not be null; its type is compared case-sensitively, so "Image" falls
     * through to the fallback text.
     */
    public void setPlaceholder(LockedAssetPlaceholder placeholder) {
        this.placeholder = placeholder;

        if ("image".equals(placeholder.getType())) {
            setImage(placeholder.getImage());
        } else if ("text".equals(placeholder.getType())) {
            setText(placeholder.getText());
        } else {
            // fallback in case of invalid type
            setText(getResources().getString(R.string.mw_exception_903));
        }
    }

    /**
     * Returns null until setPlaceholder has been called.
     */
    public String getCloseUrl() {
        return placeholder != null ? placeholder.getCloseUrl() : null;
    }

    public String getOpenUrl() {
        return placeholder != null ? placeholder.getOpenUrl() : null;
    }
}
