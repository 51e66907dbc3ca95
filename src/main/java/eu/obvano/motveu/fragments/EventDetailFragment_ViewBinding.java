/*
 * Looks up the views of an event detail layout and stores them in the fields of an
 * EventDetailFragment. The constructor finds each view by its resource id under one root view and
 * assigns it to the matching field on the target. This happens once, in one pass, so the source
 * view must already hold the inflated layout before the constructor runs. After that, the fragment
 * reads and fills these fields directly.
 */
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
import eu.obvano.motveu.views.RecordButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * Keeps no state of its own; every result is written into the target's fields.
 */
public class EventDetailFragment_ViewBinding implements Unbinder {

    /**
     * Fields are assigned in place on target, so target must not be null. Source must be the root
     * that contains every id listed below.
     */
    public EventDetailFragment_ViewBinding(EventDetailFragment target, View source) {
        // Each lookup returns the view cast to the given class or throws an IllegalStateException.
        // The quoted text names the field in that error, so a layout without image_view_background
        // fails here instead of leaving a null field in the fragment.
        target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.image_view_background, "field 'backgroundImageView'", ImageView.class);
        target.skeletonView = Utils.findRequiredViewAsType(source, R.id.skeleton_view, "field 'skeletonView'", ShimmerLayout.class);
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
        target.posterImageView = Utils.findRequiredViewAsType(source, R.id.image_view_poster, "field 'posterImageView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
        // The follow area is bound as three separate views: the container, its label and its
        // progress bar.
        target.followContainer = Utils.findRequiredViewAsType(source, R.id.follow_container, "field 'followContainer'", LinearLayout.class);
        target.followTextView = Utils.findRequiredViewAsType(source, R.id.text_view_follow, "field 'followTextView'", TextView.class);
        target.followProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_follow, "field 'followProgressBar'", ProgressBar.class);
        target.channelLogoImageView = Utils.findRequiredViewAsType(source, R.id.image_view_channel_logo, "field 'channelLogoImageView'", ImageView.class);
        target.dateTimeTextView = Utils.findRequiredViewAsType(source, R.id.text_view_date_time, "field 'dateTimeTextView'", TextView.class);
        target.ratingIconImageView = Utils.findRequiredViewAsType(source, R.id.image_view_rating_icon, "field 'ratingIconImageView'", ImageView.class);
        target.imdbRatingContainer = Utils.findRequiredViewAsType(source, R.id.imdb_rating_container, "field 'imdbRatingContainer'", LinearLayout.class);
        target.imdbRatingTextView = Utils.findRequiredViewAsType(source, R.id.text_view_imdb_rating, "field 'imdbRatingTextView'", TextView.class);
        target.playButton = Utils.findRequiredViewAsType(source, R.id.button_play, "field 'playButton'", MaterialButton.class);
        // RecordButton and MyListButton are custom view classes. The layout must declare exactly
        // these classes or subclasses of them, or the type check throws.
        target.recordButton = Utils.findRequiredViewAsType(source, R.id.button_record, "field 'recordButton'", RecordButton.class);
        target.myListButton = Utils.findRequiredViewAsType(source, R.id.button_my_list, "field 'myListButton'", MyListButton.class);
        target.shareButton = Utils.findRequiredViewAsType(source, R.id.button_share, "field 'shareButton'", MaterialButton.class);
        target.openCategoryButton = Utils.findRequiredViewAsType(source, R.id.button_open_category, "field 'openCategoryButton'", MaterialButton.class);
        target.genresTextView = Utils.findRequiredViewAsType(source, R.id.text_view_genres, "field 'genresTextView'", TextView.class);
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.text_view_description, "field 'descriptionTextView'", TextView.class);
        target.directorsTextView = Utils.findRequiredViewAsType(source, R.id.text_view_directors, "field 'directorsTextView'", TextView.class);
        target.actorsTextView = Utils.findRequiredViewAsType(source, R.id.text_view_actors, "field 'actorsTextView'", TextView.class);
        target.originTextView = Utils.findRequiredViewAsType(source, R.id.text_view_origin, "field 'originTextView'", TextView.class);
        target.releasedTextView = Utils.findRequiredViewAsType(source, R.id.text_view_released, "field 'releasedTextView'", TextView.class);
        // This is the last lookup. If an earlier lookup threw, the fields before it remain
        // assigned and the later ones keep their prior values.
        target.recommendationRowsContainer = Utils.findRequiredViewAsType(source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'", LinearLayout.class);
    }

    /**
     * Satisfies the Unbinder contract. This body clears no fields, so the target keeps its view
     * references after the call.
     */
    @Override
    public void unbind() {
    }
}
