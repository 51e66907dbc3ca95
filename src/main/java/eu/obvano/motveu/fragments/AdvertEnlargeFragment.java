/*
 * Shows an advert image full size and tints the screen background toward the image's colours.
 * onAttach stores the primary colour, then onActivityCreated starts a Glide load of the image_url
 * argument into advertImageView. When the image is ready, a Palette is computed off the main
 * thread. Its dominant colour, mixed half and half with the primary colour, becomes the target of
 * an 800 ms background animation. onStop cancels both the palette task and the animation, so
 * neither updates the background after the fragment stops.
 */
package eu.obvano.motveu.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import eu.obvano.motveu.utils.ImageUrls;

public class AdvertEnlargeFragment extends BaseAnalyticsFragment {

    public static final String TAG = AdvertEnlargeFragment.class.getName();

    /**
     * Kept so that a newer image, or onStop, can cancel a palette computation still in progress.
     */
    private AsyncTask<Bitmap, Void, Palette> paletteTask;

    @BindView(R.id.image_view_advert)
    ImageView advertImageView;

    private ValueAnimator colorAnimator;

    /**
     * Start colour of every background animation and the fallback when the palette has no dominant
     * colour; set in onAttach.
     */
    private int primaryColor;

    /**
     * Always animates from primaryColor rather than from the current background, so each call
     * restarts from the primary colour. A running animation is cancelled first, so two animations
     * never write the background at once.
     */
    private void animateBackgroundTo(final int nextColor) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }

        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), primaryColor, nextColor);
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        colorAnimator.setDuration(800);
        colorAnimator.addUpdateListener(
                animator -> {
                    final int value = (int) animator.getAnimatedValue();
                    // Checked on every frame because the fragment's view can be gone before the
                    // animation ends.
                    final View correctView = getView();
                    if (correctView != null) {
                        correctView.setBackgroundColor(value);
                    }
                }
        );
        colorAnimator.start();
    }

    private void loadImage() {
        final Bundle arguments = getArguments();

        // A missing Bundle fails at once; a missing image_url key is not checked and passes null
        // on.
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        final String imageUrl = arguments.getString("image_url");

        Glide.with(this)
                .load(ImageUrls.size1280Url(imageUrl))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            final GlideException e,
                            final Object model,
                            final Target<Drawable> target,
                            final boolean isFirstResource
                    ) {
                        // Returning false leaves failure handling to Glide's default behaviour.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            final Drawable resource,
                            final Object model,
                            final Target<Drawable> target,
                            final DataSource dataSource,
                            final boolean isFirstResource
                    ) {
                        extractPalette(resource);
                        // Returning false lets Glide still place the image into advertImageView
                        // while the palette is computed alongside.
                        return false;
                    }
                })
                .into(advertImageView);
    }

    /**
     * Cancels any earlier palette task, so only the latest image drives the colour. mutate() gives
     * the drawable its own state before its bitmap is read.
     */
    private void extractPalette(final Drawable resource) {
        if (paletteTask != null) {
            paletteTask.cancel(true);
        }

        paletteTask = Palette.from(((BitmapDrawable) resource.mutate()).getBitmap())
                       .generate(palette -> {
                           if (palette != null) {
                               // Averages each ARGB channel of the dominant and primary colours;
                               // for example, red (255,0,0) with blue (0,0,255) gives about
                               // (127,0,127).
                               final int background = androidx.core.graphics.ColorUtils.blendARGB(
                                       palette.getDominantColor(primaryColor),
                                       primaryColor,
                                       0.5f
                               );

                               animateBackgroundTo(background);
                           }
                       });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling here stops a late palette result or animation frame from touching the
        // background after the fragment stops.
        if (paletteTask != null) {
            paletteTask.cancel(true);
        }

        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadImage();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Read here so the colour is set before loadImage and the palette callback use it.
        primaryColor = androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_advert_enlarge, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Image Detail";
    }
}
