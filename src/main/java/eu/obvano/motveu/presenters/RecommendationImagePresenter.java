/*
 * Shows a Recommendation as a large image banner. createViewHolder inflates the advert layout.
 * bindViewHolder loads the recommendation's image at the size-720 URL through the injected
 * RequestManager, and shows a bundled placeholder until that image arrives.
 */
package eu.obvano.motveu.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.ImageUrls;

public class RecommendationImagePresenter implements ItemPresenter<Recommendation> {
    private final RequestManager requestManager;

    public RecommendationImagePresenter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advert, parent, false);
        return new RecommendationHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, Recommendation item) {
        if (viewHolder instanceof RecommendationHolder) {
            RecommendationHolder holder = (RecommendationHolder) viewHolder;
            // The thumbnail request loads the local placeholder drawable through a separate Glide
            // manager taken from the image view, so the placeholder shows while the full image
            // loads and is replaced once it finishes.
            requestManager.load(ImageUrls.size720Url(item.getImage()))
                    .thumbnail(Glide.with(holder.imageView).load(R.drawable.image_placeholder))
                    .into(holder.imageView);

        } else {
            // Holders of any other type are rejected instead of being cast wrongly.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class RecommendationHolder extends ClickableViewHolder {

        @BindView(R.id.image_view_advert)
        ImageView imageView;

        RecommendationHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
