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

import b.r.a.b_2;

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

    private AsyncTask<Bitmap, Void, b_2> paletteTask;

    @BindView
    ImageView advertImageView;

    private ValueAnimator colorAnimator;

    private int primaryColor;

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
                    final View correctView = Q();
                    if (correctView != null) {
                        correctView.setBackgroundColor(value);
                    }
                }
        );
        colorAnimator.start();
    }

    private void loadImage() {
        final Bundle arguments = r();

        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        final String imageUrl = arguments.getString("image_url");

        Glide.with(this)
                .q(ImageUrls.size1280Url(imageUrl))
                .I0(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            final GlideException e,
                            final Object model,
                            final Target<Drawable> target,
                            final boolean isFirstResource
                    ) {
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
                        return false;
                    }
                })
                .G0(advertImageView);
    }

    private void extractPalette(final Drawable resource) {
        if (paletteTask != null) {
            paletteTask.cancel(true);
        }

        paletteTask = b_2.b(((BitmapDrawable) resource.mutate()).getBitmap())
                       .a(palette -> {
                           if (palette != null) {
                               final int background = b.h.i.a_2.c(
                                       palette.g(primaryColor),
                                       primaryColor,
                                       0.5f
                               );

                               animateBackgroundTo(background);
                           }
                       });
    }

    @Override
    public void K0() {
        super.K0();

        if (paletteTask != null) {
            paletteTask.cancel(true);
        }

        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    @Override
    public void g0(final Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        loadImage();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        primaryColor = b.h.h.a_2.d(context, R.color.colorPrimary);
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
