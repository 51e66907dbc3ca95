/*
 * Binds the placeholder view's image and text children by ID when ButterKnife.bind runs; with no
 * target field kept, unbind has nothing to clear.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LockedAssetPlaceholderView_ViewBinding implements Unbinder {

    public LockedAssetPlaceholderView_ViewBinding(LockedAssetPlaceholderView lockedAssetPlaceholderView, View source) {
        // Both lookups throw if the layout lacks the ID or the view has another type.
        lockedAssetPlaceholderView.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_locked_asset, "field 'imageView'", ImageView.class);
        lockedAssetPlaceholderView.textView = Utils.findRequiredViewAsType(source, R.id.text_view_locked_asset, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
