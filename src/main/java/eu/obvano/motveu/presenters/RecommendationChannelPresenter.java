/*
 * Shows a Recommendation as a channel tile with a logo, a lock badge and the channel name. The
 * caller supplies the Glide RequestManager that loads logos, so image requests follow that
 * manager's lifecycle. createViewHolder inflates the tile layout and bindViewHolder fills it.
 */
package eu.obvano.motveu.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.ImageUrls;

public class RecommendationChannelPresenter implements ItemPresenter<Recommendation> {

    private final RequestManager requestManager;

    public RecommendationChannelPresenter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation_channel, parent, false);
        return new ChannelHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, Recommendation item) {
        if (viewHolder instanceof ChannelHolder) {
            ChannelHolder holder = (ChannelHolder) viewHolder;
            // The logo is requested through the size-256 URL that ImageUrls builds; calling
            // Glide's into on a recycled ImageView replaces any earlier request for that view.
            requestManager.load(ImageUrls.size256Url(item.getChannelLogo())).into(holder.logo);
            // GONE rather than INVISIBLE frees the badge's space on unlocked channels.
            holder.lockedLock.setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
            holder.name.setText(item.getChannelName());
        } else {
            // Any other holder type means the presenter was wired to the wrong list, and it
            // throws.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }

    }

    static class ChannelHolder extends ClickableViewHolder {
        @BindView(R.id.image_view_channel_logo)
        ImageView logo;
        @BindView(R.id.image_view_item_locked)
        ImageView lockedLock;
        @BindView(R.id.text_view_name)
        TextView name;

        ChannelHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
