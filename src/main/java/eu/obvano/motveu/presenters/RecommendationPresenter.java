/*
 * Turns a Recommendation into a list row. createViewHolder inflates the row layout and builds the
 * shared date and time formatters once, and bindViewHolder loads the poster and channel logo
 * through the injected Glide RequestManager, then sets texts and visibility. The middle line shows
 * date and time for TV and Recording items, release and duration for VOD items, and nothing for
 * other types. An overlay appears for an unlocked item that has not started yet, a lock icon for
 * locked items, and a follow bar only when progress is positive. The formatters live in fields, so
 * createViewHolder must run before any bind.
 */
package eu.obvano.motveu.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.utils.RecommendationUtils;
import eu.obvano.motveu.utils.RelativeDateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecommendationPresenter implements ItemPresenter<Recommendation> {

    private final RequestManager requestManager;
    /**
     * Null until the first createViewHolder, then reused for every later bind.
     */
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    public RecommendationPresenter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private void initFormatters(Context context) {
        if (dateFormat == null) {
            dateFormat = DateFormats.getLocalizedDateFormat();
        }
        if (timeFormat == null) {
            timeFormat = DateFormats.getTimeFormat(context);
        }
    }

    /**
     * Date on the first line and time on the second, both taken from the start instant.
     */
    private String formatDateTime(Recommendation recommendation) {
        return String.format("%s\n%s", dateFormat.format(recommendation.getStart()), timeFormat.format(recommendation.getStart()));
    }

    /**
     * Returns text only for an unlocked item whose start is known and not before now. For example,
     * an item starting tomorrow at 20:00 yields the relative date, a newline, then the time.
     * Otherwise it returns null, which empties the overlay and so hides it.
     */
    private String formatNotYetAvailable(Context context, Recommendation recommendation) {
        if (!recommendation.isLocked() && recommendation.getStart() != null &&
                !new Date().after(recommendation.getStart())) {
            return String.format(Locale.ENGLISH, "%s\n%s",
                    RelativeDateFormatter.formatRelativeDate(context, dateFormat, recommendation.getStart()),
                    timeFormat.format(recommendation.getStart())
            );
        } else {
            return null;
        }
    }

    /**
     * Joins the non-empty parts with a spaced bullet. For example, released "2019" and 5400
     * seconds give "2019 • 90 " followed by the minutes abbreviation. With neither part the result
     * is an empty string.
     */
    private String formatVodDetails(Context context, String released, long durationInSeconds) {
        List<String> details = new ArrayList<>();

        if (!TextUtils.isEmpty(released)) {
            details.add(released);
        }

        // The conversion truncates, so anything under 60 seconds gives 0 minutes and the duration
        // part is left out.
        long minutes = TimeUnit.SECONDS.toMinutes(durationInSeconds);
        if (minutes > 0) {
            details.add(String.format(Locale.ENGLISH, "%d %s", minutes, context.getString(R.string.label_minutes_abbreviated)));
        }

        return TextUtils.join(" \u2022 ", details);
    }

    /**
     * Shows the bar only for progress above zero; otherwise GONE removes it from the layout.
     */
    private static void setVisibleIfProgress(ProgressBar progressBar) {
        progressBar.setVisibility(progressBar.getProgress()>0 ? View.VISIBLE : View.GONE);
    }

    /**
     * GONE when the text is empty, so an empty subtitle takes no space.
     */
    private static void setVisibleIfNotEmpty(TextView textView) {
        textView.setVisibility(textView.getText().length()>0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        // The formatters need a Context, which is first available here, and they are built only
        // once.
        initFormatters(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation, parent, false);
        return new RecommendationHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, Recommendation recommendation) {
        // Only holders made by createViewHolder above are accepted; any other type falls through
        // to the exception.
        if (viewHolder instanceof RecommendationHolder) {
            RecommendationHolder holder = (RecommendationHolder)viewHolder;

            // Poster, with the placeholder as thumbnail.
            requestManager.load(ImageUrls.size256Url(recommendation.getImage())).thumbnail(Glide.with(holder.poster).load(R.drawable.event_placeholder)).into(holder.poster);

            // Channel logo.
            requestManager.load(ImageUrls.size96Url(recommendation.getChannelLogo())).into(holder.channelLogo);

            // Type matching is exact and case-sensitive, and a null type ends in the last branch,
            // which clears the text.
            if ("TV".equals(recommendation.getType()) || "Recording".equals(recommendation.getType())) {
                // Formatted date and time.
                holder.dateTime.setText(formatDateTime(recommendation));
            } else if ("VOD".equals(recommendation.getType())) {
                // Details: release and duration.
                holder.dateTime.setText(formatVodDetails(holder.itemView.getContext(),
                        recommendation.getReleased(), recommendation.getDuration()));
            } else {
                // We don't know how to format anything, display nothing.
                holder.dateTime.setText(null);
            }

            // Hide channel logo & date/time container if both empty.
            holder.channelLogoDateTimeContainer.setVisibility(TextUtils.isEmpty(recommendation.getChannelLogo()) &&
                    holder.dateTime.length()<1 ? View.GONE : View.VISIBLE);

            // Locked lock.
            holder.lockedLock.setVisibility(recommendation.isLocked() ? View.VISIBLE : View.GONE);

            // "Not yet available" overlay.
            holder.notYetAvailable.setText(formatNotYetAvailable(holder.itemView.getContext(), recommendation));
            // A null result from the formatter leaves the text empty, so this length check hides
            // the overlay.
            holder.notYetAvailable.setVisibility(holder.notYetAvailable.length()>0 ?
                    View.VISIBLE : View.GONE);

            // Title and subtitle.
            holder.title.setText(recommendation.getTitle());
            holder.subtitle.setText(RecommendationUtils.getRecommendationSubtitle(recommendation));
            // Runs after setText so visibility follows the new subtitle, even when a recycled row
            // showed one before.
            setVisibleIfNotEmpty(holder.subtitle);

            // Follow.
            holder.follow.setProgress(RecommendationUtils.getProgressPercent(recommendation));
            // Must follow setProgress, because visibility is read back from the bar's current
            // progress.
            setVisibleIfProgress(holder.follow);
        } else {
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    /**
     * Row views, filled by ButterKnife.bind in the constructor before any field is used.
     */
    static class RecommendationHolder extends ClickableViewHolder {
        @BindView(R.id.image_view_poster) ImageView poster;
        @BindView(R.id.channel_logo_date_time_container) LinearLayout channelLogoDateTimeContainer;
        @BindView(R.id.image_view_channel_logo) ImageView channelLogo;
        @BindView(R.id.text_view_date_time) TextView dateTime;
        @BindView(R.id.image_view_item_locked) ImageView lockedLock;
        @BindView(R.id.text_view_not_yet_available) TextView notYetAvailable;
        @BindView(R.id.text_view_title) TextView title;
        @BindView(R.id.text_view_subtitle) TextView subtitle;
        @BindView(R.id.progress_bar_follow) ProgressBar follow;

        /**
         * Binding must come first because the tint step reads the follow field.
         */
        RecommendationHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21, tint the progress drawable with the accent color.
                Drawable drawable = DrawableCompat.wrap(follow.getProgressDrawable());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), R.color.colorAccent));
                follow.setProgressDrawable(DrawableCompat.unwrap(drawable));
            }
        }
    }

}
