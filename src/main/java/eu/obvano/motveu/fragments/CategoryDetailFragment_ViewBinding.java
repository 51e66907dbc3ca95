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

    public CategoryDetailFragment_ViewBinding(final CategoryDetailFragment fragment, final View source) {
        fragment.backgroundImageView = Utils.e(source, R.id.image_view_background, "field 'backgroundImageView'", ImageView.class);
        fragment.skeletonView = Utils.e(source, R.id.skeleton_view, "field 'skeletonView'", ShimmerLayout.class);
        fragment.contentContainer = Utils.e(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
        fragment.posterImageView = Utils.e(source, R.id.image_view_poster, "field 'posterImageView'", ImageView.class);
        fragment.titleTextView = Utils.e(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        fragment.subtitleTextView = Utils.e(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
        fragment.followContainer = Utils.e(source, R.id.follow_container, "field 'followContainer'", LinearLayout.class);
        fragment.followTextView = Utils.e(source, R.id.text_view_follow, "field 'followTextView'", TextView.class);
        fragment.followProgressBar = Utils.e(source, R.id.progress_bar_follow, "field 'followProgressBar'", ProgressBar.class);
        final View myListButton = Utils.d(source, R.id.button_my_list, "field 'myListButton' and method 'onMyListClick'");
        fragment.myListButton = Utils.c(myListButton, R.id.button_my_list, "field 'myListButton'", MyListButton.class);
        myListButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View p0) {
                fragment.onMyListClick();
            }
        });
        fragment.descriptionTextView = Utils.e(source, R.id.text_view_description, "field 'descriptionTextView'", TextView.class);
        fragment.recommendationRowsContainer = Utils.e(source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'", LinearLayout.class);
        View v = Utils.d(source, R.id.button_play, "method 'onPlayClick'");
        v.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View view) {
                fragment.onPlayClick();
            }
        });
    }
}
