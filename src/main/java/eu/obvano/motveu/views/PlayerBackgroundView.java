/*
 * Shows a logo loaded from a URL and tints the view's background with a colour taken from that
 * logo. setLogoUrl clears the background and starts a Glide load. When the drawable is ready,
 * updateBackgroundFromDrawable runs Palette on a background task and animates the background from
 * black to the picked colour. Each new drawable cancels the pending palette task, and each new
 * colour cancels any running animation, before starting its own.
 */
package eu.obvano.motveu.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import br.umtelecom.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PlayerBackgroundView extends ConstraintLayout {

    private String logoUrl;

    private ValueAnimator colorAnimator;
    private AsyncTask<Bitmap, Void, Palette> backgroundTask;
    private final int defaultColor;

    private ImageView logoImageView;

    public PlayerBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black is both the animation's start colour and the Palette fallback, which lets the
        // callback tell when no dominant swatch was found.
        defaultColor = ContextCompat.getColor(context, android.R.color.black);
        initViews(context);
    }

    private void animateBackgroundColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }

        // The animation starts from black, not from the current colour, so each new tint fades in
        // from black over 800ms.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), defaultColor, color);
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        colorAnimator.setDuration(800);
        colorAnimator.addUpdateListener(animation -> setBackgroundColor((int) animation.getAnimatedValue()));
        colorAnimator.start();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.radio_player_background_view, this);
        logoImageView = findViewById(R.id.imageview_radio_logo);
    }

    private void updateBackgroundFromDrawable(Drawable background) {
        if (backgroundTask != null) {
            // A cancelled AsyncTask does not deliver its result, so a palette from an older
            // drawable does not reach the callback once a newer one arrives.
            backgroundTask.cancel(true);
        }

        if (background == null) {
            return;
        }

        Drawable mutatedBackground = background.mutate();
        // The drawable must be a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        backgroundTask = Palette.from(((BitmapDrawable) mutatedBackground).getBitmap())
            .generate(result -> {
                if (result == null) {
                    return;
                }

                int dominantColor = result.getDominantColor(defaultColor);
                if (dominantColor != defaultColor) {
                    // blendARGB toward 0 (transparent black) at 0.25 scales every channel by 0.75,
                    // so 0xFF808080 becomes 0xBF606060, a darker and slightly translucent tint.
                    animateBackgroundColor(ColorUtils.blendARGB(dominantColor, 0, 0.25f));
                    return;
                }

                // Reached when the dominant colour is black or absent. The vibrant swatch is tried
                // next, and if that is missing too, the result is black at 0xBF alpha.
                dominantColor = result.getVibrantColor(defaultColor);
                animateBackgroundColor(ColorUtils.blendARGB(dominantColor, 0, 0.25f));
            });
    }

    public String getLastImageUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        // Cleared right away so the previous logo's tint is not left showing while the new image
        // loads.
        setBackground(null);

        if (logoUrl == null) {
            logoImageView.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(logoUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    updateBackgroundFromDrawable(resource);
                    // Returning false lets Glide still put the drawable into logoImageView.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(logoImageView);
        }
    }
}
