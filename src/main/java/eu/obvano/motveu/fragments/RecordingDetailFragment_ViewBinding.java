package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.MyListButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class RecordingDetailFragment_ViewBinding implements Unbinder {

    public RecordingDetailFragment_ViewBinding(RecordingDetailFragment target, View source) {
        target.backgroundImageView = Utils.e(source, R.id.image_view_background, "field 'backgroundImageView'", ImageView.class);
        target.skeletonView = Utils.e(source, R.id.skeleton_view, "field 'skeletonView'", ShimmerLayout.class);
        target.contentContainer = Utils.e(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
        target.posterImageView = Utils.e(source, R.id.image_view_poster, "field 'posterImageView'", ImageView.class);
        target.titleTextView = Utils.e(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        target.subtitleTextView = Utils.e(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
        target.followContainer = Utils.e(source, R.id.follow_container, "field 'followContainer'", LinearLayout.class);
        target.followTextView = Utils.e(source, R.id.text_view_follow, "field 'followTextView'", TextView.class);
        target.followProgressBar = Utils.e(source, R.id.progress_bar_follow, "field 'followProgressBar'", ProgressBar.class);
        target.channelLogoImageView = Utils.e(source, R.id.image_view_channel_logo, "field 'channelLogoImageView'", ImageView.class);
        target.dateTimeTextView = Utils.e(source, R.id.text_view_date_time, "field 'dateTimeTextView'", TextView.class);
        target.ratingIconImageView = Utils.e(source, R.id.image_view_rating_icon, "field 'ratingIconImageView'", ImageView.class);
        target.imdbRatingContainer = Utils.e(source, R.id.imdb_rating_container, "field 'imdbRatingContainer'", LinearLayout.class);
        target.imdbRatingTextView = Utils.e(source, R.id.text_view_imdb_rating, "field 'imdbRatingTextView'", TextView.class);
        target.playButton = Utils.e(source, R.id.button_play, "field 'playButton'", MaterialButton.class);
        target.removeRecordingButton = Utils.e(source, R.id.button_remove_recording, "field 'removeRecordingButton'", MaterialButton.class);
        target.myListButton = Utils.e(source, R.id.button_my_list, "field 'myListButton'", MyListButton.class);
        target.shareButton = Utils.e(source, R.id.button_share, "field 'shareButton'", MaterialButton.class);
        target.openCategoryButton = Utils.e(source, R.id.button_open_category, "field 'openCategoryButton'", MaterialButton.class);
        target.genresTextView = Utils.e(source, R.id.text_view_genres, "field 'genresTextView'", TextView.class);
        target.descriptionTextView = Utils.e(source, R.id.text_view_description, "field 'descriptionTextView'", TextView.class);
        target.directorsTextView = Utils.e(source, R.id.text_view_directors, "field 'directorsTextView'", TextView.class);
        target.actorsTextView = Utils.e(source, R.id.text_view_actors, "field 'actorsTextView'", TextView.class);
        target.originTextView = Utils.e(source, R.id.text_view_origin, "field 'originTextView'", TextView.class);
        target.releasedTextView = Utils.e(source, R.id.text_view_released, "field 'releasedTextView'", TextView.class);
        target.recommendationRowsContainer = Utils.e(source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'", LinearLayout.class);
    }

}
