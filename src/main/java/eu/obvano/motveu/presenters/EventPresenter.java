/*
 * Binds programme events into list cards that show each event's title, its start time and a
 * now-playing badge. Events that pass neither EpgUtils check are drawn at half opacity.
 * createViewHolder caches the time format that bindViewHolder relies on, so it must run before any
 * bind. In landscape, every card gets a transparent, flat background, whatever the caller passes.
 */
package eu.obvano.motveu.presenters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.EpgUtils;
import eu.obvano.motveu.utils.EventIdProvider;

import java.text.DateFormat;

public class EventPresenter implements ItemPresenter<EpgEvent> {

    private final EventIdProvider nowPlayingProvider;
    /**
     * Created lazily from the first parent context and then kept for this presenter.
     */
    private DateFormat dateFormat;

    public EventPresenter(EventIdProvider nowPlayingProvider) {
        this.nowPlayingProvider = nowPlayingProvider;
    }

    private void initDateFormat(Context context) {
        if (dateFormat == null) {
            dateFormat = DateFormats.getTimeFormat(context);
        }
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        // Set the format here because bindViewHolder formats the start time without a null check.
        initDateFormat(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, EpgEvent item) {
        if (viewHolder instanceof EventHolder) {
            EventHolder holder = (EventHolder) viewHolder;
            holder.titleTextView.setText(item.getTitle());
            // Only the start time is shown, not a range.
            holder.timeTextView.setText(dateFormat.format(item.getStart()));
            // The badge is shown only when a provider exists and its event id matches this item's
            // id.
            holder.nowPlayingTextView.setVisibility(
                    nowPlayingProvider != null && nowPlayingProvider.getEventId() == item.getId()
                            ? View.VISIBLE : View.GONE);
            // An event that passes either check keeps full opacity, and all others drop to 0.5,
            // applied to the title and time only.
            boolean playable = EpgUtils.isWithinPreRecordWindow(item) || EpgUtils.isCurrentlyAiring(item);
            holder.titleTextView.setAlpha(playable ? 1.0f : 0.5f);
            holder.timeTextView.setAlpha(playable ? 1.0f : 0.5f);
        } else {
            // Any holder not created by this presenter is rejected.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class EventHolder extends ClickableViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.text_view_title)
        TextView titleTextView;
        @BindView(R.id.text_view_time)
        TextView timeTextView;
        @BindView(R.id.text_view_now_playing)
        TextView nowPlayingTextView;

        EventHolder(View view) {
            super(view);
            // Must come before the orientation styling, which uses the bound cardView.
            ButterKnife.bind(this, view);

            int orientation = view.getResources().getConfiguration().orientation;
            // Unlike ChannelHolder, no highlight flag is checked: every landscape card is styled
            // this way.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.colorLighterBackgroundTransparent));
                cardView.setCardElevation(0);
            }
        }
    }
}
