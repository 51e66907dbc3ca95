/*
 * Binds channels into list cards that show each channel's name, logo, lock and now-playing badges,
 * and the programme it is airing with a time range and progress bar. createViewHolder inflates the
 * card and caches a time format that bindViewHolder later uses, so it must run at least once
 * before any bind. Both the now-playing provider and the event lookup may be null, which hides the
 * badge or the programme rows. Glide loads logos through the injected RequestManager, so image
 * requests follow that manager's lifecycle.
 */
package eu.obvano.motveu.presenters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.utils.ChannelIdProvider;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.EpgEventLookup;
import eu.obvano.motveu.utils.ImageUrls;

import java.text.DateFormat;
import java.util.Date;

public class ChannelPresenter implements ItemPresenter<Channel> {

    private final RequestManager requestManager;
    private final ChannelIdProvider nowPlayingProvider;
    private final EpgEventLookup eventLookup;
    /**
     * When true, landscape cards get a lighter, transparent background and no elevation; see
     * ChannelHolder.
     */
    private final boolean cardHighlight;
    /**
     * Created lazily from the first parent context seen and then reused for every later bind.
     */
    private DateFormat dateFormat;

    public ChannelPresenter(RequestManager requestManager, ChannelIdProvider nowPlayingProvider, EpgEventLookup eventLookup, boolean cardHighlight) {
        this.requestManager = requestManager;
        this.nowPlayingProvider = nowPlayingProvider;
        this.eventLookup = eventLookup;
        this.cardHighlight = cardHighlight;
    }

    // Share of the event's duration that has already elapsed, in percent
    private int progressPercent(EpgEvent event) {
        // The result is not clamped, so a time before the start gives a negative value and a time
        // after the end gives over 100. For a 20:00 to 21:00 event at 20:15 it gives 15 × 100 / 60
        // = 25.
        long now = new Date().getTime();
        float programDuration = event.getEnd().getTime() - event.getStart().getTime();
        float p = (now - event.getStart().getTime()) * 100.0f / programDuration;
        return Math.round(p);
    }

    private void initDateFormat(Context context) {
        if (dateFormat == null) {
            dateFormat = DateFormats.getTimeFormat(context);
        }
    }

    private boolean isNowPlaying(Channel channel) {
        // A null provider means no channel is marked as playing.
        return nowPlayingProvider != null && nowPlayingProvider.getChannelId() == channel.getId();
    }

    private String formatTimeRange(Context context, EpgEvent event) {
        // For example "20:00 <label_to> 21:00", with both times in the cached time format, so
        // dateFormat must already be set.
        return String.format("%s %s %s",
                dateFormat.format(event.getStart()), context.getString(R.string.label_to), dateFormat.format(event.getEnd()));
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        // Set the format here because bindViewHolder formats times without checking for null.
        initDateFormat(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelHolder(view, cardHighlight);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, Channel channel) {
        if (viewHolder instanceof ChannelHolder) {
            ChannelHolder holder = (ChannelHolder) viewHolder;
            holder.channelName.setText(channel.getName());
            requestManager.load(ImageUrls.size160Url(channel.getLogo()))
                    .into(holder.channelLogo);
            holder.lockedLock.setVisibility(channel.isLocked() ? View.VISIBLE : View.GONE);
            // The pin icon is shown only for unlocked channels, so a locked channel shows the
            // locked icon alone.
            holder.pinLock.setVisibility(channel.isPinProtected() && !channel.isLocked() ? View.VISIBLE : View.GONE);
            holder.nowPlaying.setVisibility(isNowPlaying(channel) ? View.VISIBLE : View.GONE);
            // The spacer appears together with the locked icon.
            holder.spacer.setVisibility(channel.isLocked() ? View.VISIBLE : View.GONE);
            // With no lookup, or no event for this channel, the title, time and progress rows are
            // hidden together.
            EpgEvent epgEvent = eventLookup != null ? eventLookup.getEventAt(channel.getId()) : null;
            if (epgEvent != null) {
                holder.eventName.setText(epgEvent.getTitle());
                holder.eventTime.setText(formatTimeRange(viewHolder.itemView.getContext(), epgEvent));
                holder.eventProgress.setProgress(progressPercent(epgEvent));
                holder.setEventVisibility(View.VISIBLE);
            } else {
                holder.setEventVisibility(View.GONE);
            }
        } else {
            // Only holders made by this presenter's createViewHolder can be bound.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class ChannelHolder extends ClickableViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.imageview_channellogo)
        ImageView channelLogo;
        @BindView(R.id.image_view_locked_lock)
        ImageView lockedLock;
        @BindView(R.id.image_view_pin_lock)
        ImageView pinLock;
        @BindView(R.id.textview_now_playing)
        TextView nowPlaying;
        @BindView(R.id.spacer)
        View spacer;
        @BindView(R.id.textview_channelname)
        TextView channelName;
        @BindView(R.id.textview_programname)
        TextView eventName;
        @BindView(R.id.textview_programtime)
        TextView eventTime;
        @BindView(R.id.progressbar_programprogress)
        ProgressBar eventProgress;

        ChannelHolder(View view, boolean cardHighlight) {
            super(view);
            // Must run before anything below, since cardView and eventProgress are only filled in
            // by this bind.
            ButterKnife.bind(this, view);

            // Orientation is read once, when the holder is built, so the card style is not updated
            // later.
            int orientation = view.getResources().getConfiguration().orientation;
            if (cardHighlight && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.colorLighterBackgroundTransparent));
                cardView.setCardElevation(0);
            }

            // Tint the progress bar with the accent color on pre-Lollipop devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Wrap so the tint can be applied on older platforms, then unwrap and set the
                // drawable back so the bar draws the tinted result.
                Drawable drawable = DrawableCompat.wrap(eventProgress.getProgressDrawable());
                DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.colorAccent));
                this.eventProgress.setProgressDrawable(DrawableCompat.unwrap(drawable));
            }
        }

        /**
         * The title, time and progress views are always shown or hidden as one group.
         */
        void setEventVisibility(int visibility) {
            eventName.setVisibility(visibility);
            eventTime.setVisibility(visibility);
            eventProgress.setVisibility(visibility);
        }
    }
}
