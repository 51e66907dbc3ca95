package eu.obvano.motveu.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import b.o.a.a_2;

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
        final Bundle bundle = new Bundle(r());
        bundle.remove("categories_id");
        bundle.remove("event_id");
        bundle.remove("vods_id");
        return bundle;
    }

    private void onRecommendationClicked(Recommendation recommendation, RecommendationRow recommendationRow) {
        if (!(E() instanceof NavigationFragment)) {
            return;
        }
        final NavigationFragment f = (NavigationFragment) E();
        Bundle bundle;
        Fragment fragment;
        if ("Category".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "category_detail", recommendationRow.getType());
            openCategoryDetail(recommendation.getId());
        }
        else if ("Recording".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "recording_detail", recommendationRow.getType());
            bundle = new Bundle(r());
            bundle.putLong("event_id", recommendation.getId());
            fragment = new RecordingDetailFragment();
            fragment.r1(bundle);
            f.pushFragment(fragment);
        } else if ("TV".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "event_detail", recommendationRow.getType());
            bundle = new Bundle(r());
            bundle.putLong("channel_id", recommendation.getChannelId());
            bundle.putLong("event_id", recommendation.getId());
            fragment = new EventDetailFragment();
            fragment.r1(bundle);
            f.pushFragment(fragment);
        } else if ("VOD".equals(recommendation.getType())) {
            logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "vod_detail", recommendationRow.getType());
            bundle = new Bundle(r());
            bundle.putLong("vods_id", recommendation.getId());
            fragment = new VodDetailFragment();
            fragment.r1(bundle);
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
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ShimmerLayout) {
                final ShimmerLayout shimmerLayout = (ShimmerLayout) view;
                shimmerLayout.o();
            }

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

    void notifyAddedToMyList() {
        a_2.b(t()).d(new Intent("notification_added_to_my_list"));
    }

    void notifyRecordingAdded() {
        a_2.b(t()).d(new Intent("notification_recording_added"));
    }

    void notifyRecordingRemoved() {
        a_2.b(t()).d(new Intent("notification_recording_removed"));
    }

    void notifyRemovedFromMyList() {
        a_2.b(t()).d(new Intent("notification_removed_from_my_list"));
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        this.imageManager = Glide.with(this);
        this.recommendationPresenter = new RecommendationPresenter(imageManager);

    }

    void openTvPlayer(long channelId, long timestamp) {
        if (m() instanceof RecordingsPlayerActivity || m() instanceof VodPlayerActivity) {
            m().finish();
        }
        final Intent intent = new Intent(t(), TvPlayerActivity.class);
        intent.setAction(TvPlayerActivity.ACTION_PLAY_TV);
        intent.putExtras(createPlayerArguments());
        intent.putExtra("channel_id", channelId); //NON-NLS
        intent.putExtra("timestamp", timestamp); //NON-NLS
        B1(intent);
    }

    void openVodPlayer(long vodId) {
        if (m() instanceof RecordingsPlayerActivity || m() instanceof TvPlayerActivity) {
            m().finish();
        }
        final Intent intent = new Intent(t(), VodPlayerActivity.class);
        intent.setAction(VodPlayerActivity.ACTION_PLAY_VOD);
        intent.putExtras(createPlayerArguments());
        intent.putExtra("vods_id", vodId); //NON-NLS
        B1(intent);
    }

    void openRecordingPlayer(long eventId) {
        if (m() instanceof TvPlayerActivity || m() instanceof VodPlayerActivity) {
            m().finish();
        }
        final Intent intent = new Intent(t(), RecordingsPlayerActivity.class);
        intent.setAction(RecordingsPlayerActivity.ACTION_PLAY_RECORDING);
        intent.putExtras(createPlayerArguments());
        intent.putExtra("event_id", eventId); //NON-NLS
        B1(intent);
    }

    void populateRows(final LinearLayout parent, final List<RecommendationRow> data) {
        parent.removeAllViews();

        for (final RecommendationRow row : data) {
            final ListRowView listRow = new ListRowView(t());

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            if (parent.getChildCount() > 0) {
                layoutParams.topMargin = H().getDimensionPixelSize(R.dimen.inter_row_spacing);
            }
            listRow.setLayoutParams(layoutParams);

            listRow.getTitle().setText(row.getTitle());

            listRow.getRecyclerView().setNestedScrollingEnabled(false);
            listRow.getRecyclerView().setLayoutManager(new LinearLayoutManager(t(), LinearLayoutManager.HORIZONTAL, false));
            final int rightSpacing = H().getDimensionPixelSize(R.dimen.inter_item_spacing);
            listRow.getRecyclerView().i(new RightSpacingDecoration(rightSpacing));
            listRow.getRecyclerView().i(HorizontalPaddingDecoration.withStartPadding(t()));
            listRow.getRecyclerView().i(HorizontalPaddingDecoration.withEndPadding(t()));

            final PresenterAdapter<Recommendation> adapter = new PresenterAdapter<>(recommendationPresenter);
            adapter.setCallback(recommendation -> onRecommendationClicked(recommendation, row));
            adapter.setItems(row.getData());

            listRow.getRecyclerView().setAdapter(adapter);

            parent.addView(listRow);
        }
    }

    public void openCategoryDetail(long categoryID) {
        if (!(E() instanceof NavigationFragment)) {
            return;
        }
        final NavigationFragment f = (NavigationFragment) E();

        final Bundle bundle = new Bundle(r());
        bundle.putLong("categories_id", categoryID);
        final Fragment fragment = new CategoryDetailFragment();
        fragment.r1(bundle);

        f.pushFragment(fragment);
    }

    void setViewVisibleFade(final View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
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
