package eu.obvano.motveu.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.q.g_2;
import com.bumptech.glide.q.l.e_2;
import com.bumptech.glide.q.l.h_2;

/**
 * A simple image load listener that hides the image view
 * if no image is displayed.
 *
 */
public class ImageLoadListener<T> implements g_2<T> {

    @Override
    public boolean e(GlideException e, Object model, h_2<T> target, boolean isFirstResource) {
        if (target instanceof e_2) {
            ImageView targetView = (ImageView) ((e_2) target).e();
            targetView.setVisibility(View.GONE);
        }

        /* Allow glide to show errors. */
        return false;
    }

    @Override
    public boolean g(T resource, Object model, h_2<T> target, a_2 dataSource, boolean isFirstResource) {
        if (target instanceof e_2) {
            ImageView targetView = (ImageView) ((e_2) target).e();
            targetView.setVisibility(View.VISIBLE);
        }

        /* Let glide update the associated imageView. */
        return false;
    }
}
