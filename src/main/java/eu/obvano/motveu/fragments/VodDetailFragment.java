package eu.obvano.motveu.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.a_2;
import androidx.lifecycle.b0;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.e.a.b_2;

import com.bumptech.glide.q.g_2;
import com.bumptech.glide.q.h_2;
import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.viewmodel.MyListViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.viewmodel.VodDetailViewModel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ImageLoadListener;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.utils.MetadataFormatter;
import eu.obvano.motveu.views.MyListButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Collections;
import java.util.Locale;

public class VodDetailFragment extends BaseRecommendationFragment {
    public static final String TAG = VodDetailFragment.class.getSimpleName();

    @BindView(R.id.image_view_background)
    ImageView backgroundImageView;
    @BindView(R.id.skeleton_view)
    ShimmerLayout skeletonView;
    @BindView(R.id.content_container)
    LinearLayout contentContainer;
    @BindView(R.id.image_view_poster)
    ImageView posterImageView;
    @BindView(R.id.text_view_title)
    TextView titleTextView;
    @BindView(R.id.subtitle_container)
    LinearLayout subtitleRatingContainer;
    @BindView(R.id.text_view_subtitle)
    TextView subtitleTextView;
    @BindView(R.id.image_view_rating_icon)
    ImageView ratingIconImageView;
    @BindView(R.id.follow_container)
    LinearLayout followContainer;
    @BindView(R.id.text_view_follow)
    TextView followTextView;
    @BindView(R.id.progress_bar_follow)
    ProgressBar followProgressBar;
    @BindView(R.id.button_play)
    MaterialButton playButton;
    @BindView(R.id.button_my_list)
    MyListButton myListButton;
    @BindView(R.id.button_share)
    MaterialButton shareButton;
    @BindView(R.id.button_open_category)
    MaterialButton openCategoryButton;
    @BindView(R.id.text_view_genres)
    TextView genresTextView;
    @BindView(R.id.text_view_description)
    TextView descriptionTextView;
    @BindView(R.id.text_view_directors)
    TextView directorsTextView;
    @BindView(R.id.text_view_actors)
    TextView actorsTextView;
    @BindView(R.id.recommendation_rows_container)
    LinearLayout recommendationRowsContainer;

    private VodDetailViewModel viewModel;
    private MyListViewModel myListViewModel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final g_2<Drawable> crossFadeFactory = new ImageLoadListener<>();

    private void initViewModels() {
        Bundle arguments = r();
        if (arguments == null)
            throw new IllegalStateException("Arguments Bundle is null.");

        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        Vendor selectedVendor = (Vendor) arguments.getSerializable("vendor");
        long vodId = r().getLong("vods_id");

        ViewModelFactory factory = new ViewModelFactory(loginResponse, currentProfile, selectedEdge, selectedVendor);
        b0 provider = new b0(this, factory);

        viewModel = provider.a(VodDetailViewModel.class);
        viewModel.vodId.setValue(vodId);
        mainHandler.postDelayed(() -> viewModel.refreshTrigger.setValue(new Object()), 250);

        myListViewModel = provider.a(MyListViewModel.class);
        myListViewModel.itemId.setValue(vodId);
        myListViewModel.itemType.setValue("VOD");
    }

    private void observeViewModels() {
        r playClicks = new r();
        playButton.setOnClickListener(v -> playClicks.setValue(new Object()));
        // Each click emits the current VOD id
        b_2.b(z.a(playClicks), viewModel.vodId, (click, id) -> id)
                .observe(R(), vodId -> {
                    logContentSelection("VOD", vodId, "vod_playback");
                    openVodPlayer(vodId);
                });

        r shareClicks = new r();
        shareButton.setOnClickListener(v -> shareClicks.setValue(new Object()));
        z.c(shareClicks, v -> b_2.d(Collections.singletonList(viewModel.shareUrl)))
                .observe(R(), url -> {
                    androidx.core.app.n shareBuilder = androidx.core.app.n.c(m());
                    shareBuilder.f("text/plain");
                    shareBuilder.e(url);
                    shareBuilder.g();
                });

        r openCategoryClicks = new r();
        openCategoryButton.setOnClickListener(v -> openCategoryClicks.setValue(new Object()));
        z.c(openCategoryClicks, v -> b_2.d(Collections.singletonList(viewModel.categoryId)))
                .observe(R(), id -> {
                    if (id != null) {
                        openCategoryDetail(id);
                    }
                });

        myListButton.setOnClickListener(v -> myListViewModel.requestedState.setValue(myListButton.getState()));

        // Bindings
        viewModel.loading.observe(R(), loading -> setLoadingVisible(skeletonView, loading));
        viewModel.loaded.observe(R(), loaded -> setViewVisibleFade(backgroundImageView, loaded));
        viewModel.loaded.observe(R(), loaded -> setViewVisibleFade(contentContainer, loaded));

        int posterSize = H().getDimensionPixelSize(R.dimen.event_poster_edge);
        posterImageView.setVisibility(View.GONE);
        viewModel.imageUrl.observe(R(),
                imageUrl -> getGlideRequests().q(imageUrl).Q0(getGlideRequests().p(R.drawable.event_placeholder)).a(h_2.w0(posterSize)).r0(crossFadeFactory).G0(posterImageView));
        viewModel.imageUrl.observe(R(),
                imageUrl -> getGlideRequests().q(imageUrl).a(h_2.w0(128)).a(h_2.r0(new g.a.a.a.b_2())).G0(backgroundImageView));
        viewModel.name.observe(R(), name -> titleTextView.setText(name));
        viewModel.releaseDateAndDuration.observe(R(), p -> subtitleTextView.setText(MetadataFormatter.formatYearAndDuration(t(), p.first, p.second)));
        viewModel.hasReleaseOrDuration.observe(R(), hasInfo -> subtitleTextView.setVisibility(hasInfo ? View.VISIBLE : View.GONE));
        ratingIconImageView.setVisibility(View.GONE);
        viewModel.ratingIcon.observe(R(), ratingIconUrl -> getGlideRequests().q(ImageUrls.size96Url(ratingIconUrl)).r0(crossFadeFactory).G0(ratingIconImageView));
        viewModel.hasRatingInfo.observe(R(), hasRating -> subtitleRatingContainer.setVisibility(hasRating ? View.VISIBLE : View.GONE));
        viewModel.remainingMinutes.observe(R(), remaining -> followTextView.setText(String.format(Locale.ENGLISH, "%d %s", remaining, N(R.string.label_minutes_left))));
        viewModel.progressPercent.observe(R(), percent -> followProgressBar.setProgress(percent));
        viewModel.hasRemainingMinutes.observe(R(), hasRemaining -> followContainer.setVisibility(hasRemaining ? View.VISIBLE : View.GONE));
        viewModel.description.observe(R(), description -> descriptionTextView.setText(description));
        viewModel.genresText.observe(R(), genres -> genresTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_genres), genres)));
        viewModel.hasGenres.observe(R(), hasGenres -> genresTextView.setVisibility(hasGenres ? View.VISIBLE : View.GONE));
        viewModel.directorsText.observe(R(), directors -> directorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_directors), directors)));
        viewModel.hasDirectors.observe(R(), hasDirectors -> directorsTextView.setVisibility(hasDirectors ? View.VISIBLE : View.GONE));
        viewModel.actorsText.observe(R(), actors -> actorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_actors), actors)));
        viewModel.hasActors.observe(R(), hasActors -> actorsTextView.setVisibility(hasActors ? View.VISIBLE : View.GONE));
        viewModel.recommendationRows.observe(R(), rows -> populateRows(recommendationRowsContainer, rows));
        viewModel.socialShareEnabled.observe(R(), enabled -> shareButton.setVisibility(enabled ? View.VISIBLE : View.GONE));
        viewModel.hasCategory.observe(R(), hasCategory -> openCategoryButton.setVisibility(hasCategory ? View.VISIBLE : View.GONE));

        myListViewModel.buttonState.observe(R(), state -> myListButton.setState(state));
        myListViewModel.isEnabled.observe(R(), enabled -> myListButton.setVisibility(enabled ? View.VISIBLE : View.GONE));
        myListViewModel.addCompleted.observe(R(), added -> notifyAddedToMyList());
        myListViewModel.removeCompleted.observe(R(), removed -> notifyRemovedFromMyList());
        myListViewModel.errorMessage.observe(R(), msg -> Toast.makeText(t(), msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vod_detail, container, false);
        ButterKnife.c(this, rootView);
        backgroundImageView.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable wrapped = a_2.r(followProgressBar.getProgressDrawable());
            a_2.n(wrapped, b.h.h.a_2.d(l1(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(a_2.q(wrapped));
        }
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "VOD Detail";
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        initViewModels();
        observeViewModels();
    }
}
