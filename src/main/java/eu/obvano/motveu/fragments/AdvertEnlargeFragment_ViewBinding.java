package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ImageView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdvertEnlargeFragment_ViewBinding implements Unbinder {

    public AdvertEnlargeFragment_ViewBinding(final AdvertEnlargeFragment fragment, final View view) {
        fragment.advertImageView = Utils.e(view, R.id.image_view_advert, "field 'advertImageView'", ImageView.class);
    }
}
