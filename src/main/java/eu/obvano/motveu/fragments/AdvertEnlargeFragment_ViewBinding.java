/*
 * Connects AdvertEnlargeFragment's advertImageView field to the image_view_advert view and clears
 * it on unbind; a second unbind throws IllegalStateException.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ImageView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdvertEnlargeFragment_ViewBinding implements Unbinder {

    private AdvertEnlargeFragment target;

    public AdvertEnlargeFragment_ViewBinding(final AdvertEnlargeFragment fragment, final View view) {
        this.target = fragment;
        // Fails if the layout lacks this view or if the view is not an ImageView.
        fragment.advertImageView = Utils.findRequiredViewAsType(view, R.id.image_view_advert, "field 'advertImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdvertEnlargeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.advertImageView = null;
    }
}
