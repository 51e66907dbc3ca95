/*
 * Connects CategoryDetailFragment's view fields to views in its layout and wires the my-list and
 * play buttons to the fragment's click handlers. The constructor looks up each required view by id
 * and either assigns it to a field or attaches a debouncing click listener. unbind nulls every
 * field and marks the binding as cleared, so a second unbind throws IllegalStateException.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.obvano.motveu.views.MyListButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class CategoryDetailFragment_ViewBinding implements Unbinder {

    private CategoryDetailFragment target;

    public CategoryDetailFragment_ViewBinding(final CategoryDetailFragment fragment, final View source) {
        this.target = fragment;

        // Each lookup fails if no view with that id exists or if it has another type, so the
        // layout must contain every one of them.
        fragment.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.image_view_background, "field 'backgroundImageView'", ImageView.class);
        fragment.skeletonView = Utils.findRequiredViewAsType(source, R.id.skeleton_view, "field 'skeletonView'", ShimmerLayout.class);
        fragment.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
        fragment.posterImageView = Utils.findRequiredViewAsType(source, R.id.image_view_poster, "field 'posterImageView'", ImageView.class);
        fragment.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        fragment.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
        fragment.followContainer = Utils.findRequiredViewAsType(source, R.id.follow_container, "field 'followContainer'", LinearLayout.class);
        fragment.followTextView = Utils.findRequiredViewAsType(source, R.id.text_view_follow, "field 'followTextView'", TextView.class);
        fragment.followProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_follow, "field 'followProgressBar'", ProgressBar.class);
        // Fetched untyped first because the same view serves two roles: the myListButton field,
        // after a cast to MyListButton, and the click target for onMyListClick.
        final View myListButton = Utils.findRequiredView(source, R.id.button_my_list, "field 'myListButton' and method 'onMyListClick'");
        fragment.myListButton = Utils.castView(myListButton, R.id.button_my_list, "field 'myListButton'", MyListButton.class);
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first one, so a quick double tap runs onMyListClick only once.
        myListButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View p0) {
                fragment.onMyListClick();
            }
        });
        fragment.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.text_view_description, "field 'descriptionTextView'", TextView.class);
        fragment.recommendationRowsContainer = Utils.findRequiredViewAsType(source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'", LinearLayout.class);
        // The play button gets no field, only a debounced listener that calls onPlayClick.
        View v = Utils.findRequiredView(source, R.id.button_play, "method 'onPlayClick'");
        v.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View view) {
                fragment.onPlayClick();
            }
        });
    }

    @Override
    public void unbind() {
        CategoryDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only fields are cleared here; the click listeners set in the constructor stay on their
        // views.
        target.backgroundImageView = null;
        target.skeletonView = null;
        target.contentContainer = null;
        target.posterImageView = null;
        target.titleTextView = null;
        target.subtitleTextView = null;
        target.followContainer = null;
        target.followTextView = null;
        target.followProgressBar = null;
        target.myListButton = null;
        target.descriptionTextView = null;
        target.recommendationRowsContainer = null;
    }
}
