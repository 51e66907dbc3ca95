package eu.obvano.motveu.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A simple image load listener that hides the image view
 * if no image is displayed.
 *
 */
public class ImageLoadListener<T> implements RequestListener<T> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        if (target instanceof ViewTarget) {
            ImageView targetView = (ImageView) ((ViewTarget) target).getView();
            targetView.setVisibility(View.GONE);
        }

        /* Allow glide to show errors. */
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        if (target instanceof ViewTarget) {
            ImageView targetView = (ImageView) ((ViewTarget) target).getView();
            targetView.setVisibility(View.VISIBLE);
        }

        /* Let glide update the associated imageView. */
        return false;
    }
}
