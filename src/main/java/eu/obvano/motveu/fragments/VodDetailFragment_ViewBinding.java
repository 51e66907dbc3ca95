package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.b.d_2;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.MyListButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class VodDetailFragment_ViewBinding implements Unbinder {
  public VodDetailFragment_ViewBinding(VodDetailFragment target, View source) {
    target.backgroundImageView = d_2.e(source, R.id.image_view_background, "field 'backgroundImageView'", ImageView.class);
    target.skeletonView = d_2.e(source, R.id.skeleton_view, "field 'skeletonView'", ShimmerLayout.class);
    target.contentContainer = d_2.e(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
    target.posterImageView = d_2.e(source, R.id.image_view_poster, "field 'posterImageView'", ImageView.class);
    target.titleTextView = d_2.e(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
    target.subtitleRatingContainer = d_2.e(source, R.id.subtitle_container, "field 'subtitleRatingContainer'", LinearLayout.class);
    target.subtitleTextView = d_2.e(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
    target.ratingIconImageView = d_2.e(source, R.id.image_view_rating_icon, "field 'ratingIconImageView'", ImageView.class);
    target.followContainer = d_2.e(source, R.id.follow_container, "field 'followContainer'", LinearLayout.class);
    target.followTextView = d_2.e(source, R.id.text_view_follow, "field 'followTextView'", TextView.class);
    target.followProgressBar = d_2.e(source, R.id.progress_bar_follow, "field 'followProgressBar'", ProgressBar.class);
    target.playButton = d_2.e(source, R.id.button_play, "field 'playButton'", MaterialButton.class);
    target.myListButton = d_2.e(source, R.id.button_my_list, "field 'myListButton'", MyListButton.class);
    target.shareButton = d_2.e(source, R.id.button_share, "field 'shareButton'", MaterialButton.class);
    target.openCategoryButton = d_2.e(source, R.id.button_open_category, "field 'openCategoryButton'", MaterialButton.class);
    target.genresTextView = d_2.e(source, R.id.text_view_genres, "field 'genresTextView'", TextView.class);
    target.descriptionTextView = d_2.e(source, R.id.text_view_description, "field 'descriptionTextView'", TextView.class);
    target.directorsTextView = d_2.e(source, R.id.text_view_directors, "field 'directorsTextView'", TextView.class);
    target.actorsTextView = d_2.e(source, R.id.text_view_actors, "field 'actorsTextView'", TextView.class);
    target.recommendationRowsContainer = d_2.e(source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'", LinearLayout.class);
  }

  public void unbind() {

  }
}
