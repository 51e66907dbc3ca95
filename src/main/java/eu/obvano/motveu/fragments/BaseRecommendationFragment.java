/*
 * Shared base for screens that show rows of recommendations and open detail screens or players.
 * populateRows builds one horizontal list per row, each with its own adapter on the single
 * presenter made in onActivityCreated, so that method must run before rows are populated. A tap
 * goes to onRecommendationClicked, which logs the selection and pushes a detail fragment onto the
 * parent NavigationFragment. The open*Player methods start player activities with a copy of this
 * fragment's arguments, and the notify methods send local broadcasts. Two helpers fade loading and
 * content views in and out.
 */
package eu.obvano.motveu.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.umtelecom.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.activities.RecordingsPlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.utils.HorizontalPaddingDecoration;
import eu.obvano.motveu.utils.RightSpacingDecoration;
import eu.obvano.motveu.views.ListRowView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

abstract class BaseRecommendationFragment extends BaseNavigationFragment {

    private RequestManager imageManager;
    private RecommendationPresenter recommendationPresenter;

    private Bundle createPlayerArguments() {
        // Copies the arguments without the content ids, so a started player carries only the id
        // its open method adds; for example, a VOD detail screen opening a TV channel does not
        // forward its vods_id.
        final Bundle bundle = new Bundle(getArguments());
        bundle.remove("categories_id");
        bundle.remove("event_id");
        bundle.remove("vods_id");
        return bundle;
    }

    private void onRecommendationClicked(Recommendation recommendation, RecommendationRow recommendationRow) {
        if (!(getParentFragment() instanceof NavigationFragment)) {
            return;
        }
        final NavigationFragment f = (NavigationFragment) getParentFragment();
        Bundle bundle;
        Fragment fragment;
        // Only the types Category, Recording, TV and VOD are handled; any other type is ignored
        // without logging. Each detail screen gets a copy of this fragment's arguments plus the
        // item's id, and TV also gets the channel id.
        if ("Category".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "category_detail", recommendationRow.getType());
            openCategoryDetail(recommendation.getId());
        }
        else if ("Recording".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "recording_detail", recommendationRow.getType());
            bundle = new Bundle(getArguments());
            bundle.putLong("event_id", recommendation.getId());
            fragment = new RecordingDetailFragment();
            fragment.setArguments(bundle);
            f.pushFragment(fragment);
        } else if ("TV".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "event_detail", recommendationRow.getType());
            bundle = new Bundle(getArguments());
            bundle.putLong("channel_id", recommendation.getChannelId());
            bundle.putLong("event_id", recommendation.getId());
            fragment = new EventDetailFragment();
            fragment.setArguments(bundle);
            f.pushFragment(fragment);
        } else if ("VOD".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "vod_detail", recommendationRow.getType());
            bundle = new Bundle(getArguments());
            bundle.putLong("vods_id", recommendation.getId());
            fragment = new VodDetailFragment();
            fragment.setArguments(bundle);
            f.pushFragment(fragment);
        }
    }

    @Override
    protected boolean isScreenLoggable() {
        return true;
    }

    RequestManager getImageManager() {
        return imageManager;
    }

    void setLoadingVisible(final View view, boolean visible) {
        // Showing is immediate at full opacity; hiding only happens for a view that is currently
        // visible, so a view that is already gone is not animated again.
        if (visible) {
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            // The shimmer is stopped before the fade so it does not keep animating while the view
            // turns transparent.
            if (view instanceof ShimmerLayout) {
                final ShimmerLayout shimmerLayout = (ShimmerLayout) view;
                shimmerLayout.stopShimmerAnimation();
            }

            // Fades out after a 250 ms delay over 250 ms, so the view disappears about half a
            // second after the call. The view becomes GONE whether the fade ends or is cancelled,
            // so it never stays laid out while invisible.
            view.animate()
                    .alpha(0.0f)
                    .setStartDelay(250)
                    .setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    })
                    .start();
        }
    }

    /**
     * Sends an in-process local broadcast carrying only an action name, with no extras attached.
     */
    void notifyAddedToMyList() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("notification_added_to_my_list"));
    }

    void notifyRecordingAdded() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("notification_recording_added"));
    }

    void notifyRecordingRemoved() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("notification_recording_removed"));
    }

    void notifyRemovedFromMyList() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("notification_removed_from_my_list"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Glide.with(this) ties image loading to this fragment's lifecycle, and the presenter
        // shares this manager across all rows.
        this.imageManager = Glide.with(this);
        this.recommendationPresenter = new RecommendationPresenter(imageManager);

    }

    void openTvPlayer(long channelId, long timestamp) {
        // A player activity of another kind is finished first, so switching from a VOD or
        // recording to live TV does not leave the old player beneath; if this is already the TV
        // player, it is kept.
        if (getActivity() instanceof RecordingsPlayerActivity || getActivity() instanceof VodPlayerActivity) {
            getActivity().finish();
        }
        final Intent intent = new Intent(getContext(), TvPlayerActivity.class);
        intent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        intent.putExtras(createPlayerArguments());
        // Extras set after putExtras override any same-named key that came from the copied
        // arguments.
        intent.putExtra("channel_id", channelId); //NON-NLS
        intent.putExtra("timestamp", timestamp); //NON-NLS
        startActivity(intent);
    }

    void openVodPlayer(long vodId) {
        if (getActivity() instanceof RecordingsPlayerActivity || getActivity() instanceof TvPlayerActivity) {
            getActivity().finish();
        }
        final Intent intent = new Intent(getContext(), VodPlayerActivity.class);
        intent.setAction(VodPlayerActivity.ACTION_PLAY_VOD);
        intent.putExtras(createPlayerArguments());
        intent.putExtra("vods_id", vodId); //NON-NLS
        startActivity(intent);
    }

    void openRecordingPlayer(long eventId) {
        if (getActivity() instanceof TvPlayerActivity || getActivity() instanceof VodPlayerActivity) {
            getActivity().finish();
        }
        final Intent intent = new Intent(getContext(), RecordingsPlayerActivity.class);
        intent.setAction(RecordingsPlayerActivity.ACTION_PLAY_RECORDING);
        intent.putExtras(createPlayerArguments());
        intent.putExtra("event_id", eventId); //NON-NLS
        startActivity(intent);
    }

    void populateRows(final LinearLayout parent, final List<RecommendationRow> data) {
        parent.removeAllViews();

        for (final RecommendationRow row : data) {
            final ListRowView listRow = new ListRowView(getContext());

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Since the parent was just cleared, only rows after the first get a top margin; for
            // example, three rows get 0 and then inter_row_spacing twice.
            if (parent.getChildCount() > 0) {
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.inter_row_spacing);
            }
            listRow.setLayoutParams(layoutParams);

            listRow.getTitle().setText(row.getTitle());

            // The row scrolls only horizontally and does not pass nested scroll events to a
            // scrolling parent.
            listRow.getRecyclerView().setNestedScrollingEnabled(false);
            listRow.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            final int rightSpacing = getResources().getDimensionPixelSize(R.dimen.inter_item_spacing);
            listRow.getRecyclerView().addItemDecoration(new RightSpacingDecoration(rightSpacing));
            listRow.getRecyclerView().addItemDecoration(HorizontalPaddingDecoration.withStartPadding(getContext()));
            listRow.getRecyclerView().addItemDecoration(HorizontalPaddingDecoration.withEndPadding(getContext()));

            final PresenterAdapter<Recommendation> adapter = new PresenterAdapter<>(recommendationPresenter);
            // The lambda captures this row so that the selection log can record the row's type.
            adapter.setCallback(recommendation -> onRecommendationClicked(recommendation, row));
            adapter.setItems(row.getData());

            listRow.getRecyclerView().setAdapter(adapter);

            parent.addView(listRow);
        }
    }

    public void openCategoryDetail(long categoryID) {
        if (!(getParentFragment() instanceof NavigationFragment)) {
            return;
        }
        final NavigationFragment f = (NavigationFragment) getParentFragment();

        // The detail screen inherits all current arguments, with categories_id set to the chosen
        // category.
        final Bundle bundle = new Bundle(getArguments());
        bundle.putLong("categories_id", categoryID);
        final Fragment fragment = new CategoryDetailFragment();
        fragment.setArguments(bundle);

        f.pushFragment(fragment);
    }

    void setViewVisibleFade(final View view, boolean visible) {
        if (visible) {
            // Showing an already visible view does nothing, so repeated calls do not restart the
            // fade.
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            // Starts fully transparent and fades in after a 250 ms delay over 250 ms; hiding,
            // below, is immediate with no fade.
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1.0f)
                    .setStartDelay(250)
                    .setDuration(250)
                    .start();
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
