package eu.obvano.motveu.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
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

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ImageLoadListener;
import eu.obvano.motveu.viewmodel.CategoryViewModel;
import eu.obvano.motveu.viewmodel.MyListViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.views.MyListButton;

import g.a.a.a.b_2;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Locale;

public class CategoryDetailFragment extends BaseRecommendationFragment {

    public static final String TAG = CategoryDetailFragment.class.getSimpleName();

    private CategoryViewModel contentViewModel;

    @BindView
    ImageView backgroundImageView;

    @BindView
    LinearLayout contentContainer;

    @BindView
    ImageView posterImageView;

    @BindView
    TextView titleTextView;

    @BindView
    TextView subtitleTextView;

    @BindView
    TextView descriptionTextView;

    @BindView
    LinearLayout recommendationRowsContainer;

    @BindView
    MyListButton myListButton;

    @BindView
    LinearLayout followContainer;

    @BindView
    ProgressBar followProgressBar;

    @BindView
    TextView followTextView;

    @BindView
    ShimmerLayout skeletonView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MyListViewModel myListViewModel;

    private final RequestListener<Drawable> imageLoadListener = new ImageLoadListener<>();

    private void observeViewModels() {
        contentViewModel.loadingVisible.observe(R(), isLoading -> setLoadingVisible(skeletonView, isLoading));
        contentViewModel.contentVisible.observe(R(), isLoaded -> setViewVisibleFade(backgroundImageView, isLoaded));
        contentViewModel.contentVisible.observe(R(), isLoaded -> setViewVisibleFade(contentContainer, isLoaded));

        final int eventPosterEdge = H().getDimensionPixelSize(R.dimen.event_poster_edge);

        posterImageView.setVisibility(View.GONE);
        contentViewModel.imageUrl.observe(R(),
                imageUrl -> getImageManager()
                        .q(imageUrl)
                        .Q0(getImageManager().p(R.drawable.event_placeholder))
                        .a(RequestOptions.w0(eventPosterEdge))
                        .r0(imageLoadListener)
                        .G0(posterImageView)
        );

        contentViewModel.imageUrl.observe(R(),
                imageUrl -> getImageManager()
                        .q(imageUrl)
                        .a(RequestOptions.w0(128))
                        .a(RequestOptions.r0(new b_2()))
                        .G0(backgroundImageView)
        );

        contentViewModel.title.observe(R(), name -> titleTextView.setText(name));
        contentViewModel.subtitle.observe(R(), followText -> subtitleTextView.setText(followText));
        contentViewModel.subtitleVisible.observe(R(),
                hasFollowText -> subtitleTextView.setVisibility(hasFollowText ? View.VISIBLE : View.GONE)
        );
        contentViewModel.minutesLeft.observe(R(), minutesLeft -> {
            followTextView.setText(String.format(
                    Locale.ENGLISH,
                    "%d %s",
                    minutesLeft,
                    N(R.string.label_minutes_left)
            ));
        });
        contentViewModel.percentViewed.observe(R(), percentViewed -> {
            followProgressBar.setProgress(percentViewed);
        });

        contentViewModel.followVisible.observe(R(),
                hasMinutesLeft -> followContainer.setVisibility(hasMinutesLeft ? View.VISIBLE : View.GONE)
        );

        contentViewModel.description.observe(R(), description -> descriptionTextView.setText(description));
        contentViewModel.recommendationRows.observe(R(), rows -> populateRows(recommendationRowsContainer, rows));

        myListViewModel.buttonState.observe(R(), state -> myListButton.setState(state));
        myListViewModel.buttonVisible.observe(R(), isEnabled -> myListButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE));
        myListViewModel.addedEvent.observe(R(), aVoid -> notifyAddedToMyList());
        myListViewModel.removedEvent.observe(R(), aVoid -> notifyRemovedFromMyList());
        myListViewModel.errorMessage.observe(R(),
                errorMessageId -> Toast.makeText(t(), errorMessageId, Toast.LENGTH_SHORT).show()
        );
    }

    private void initViewModels() {
        final Bundle arguments = r();

        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        final LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        final Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        final Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        final Vendor vendor = (Vendor) arguments.getSerializable("vendor");
        final long categoriesId = arguments.getLong("categories_id");

        final ViewModelFactory viewModelFactory = new ViewModelFactory(
                loginResponse,
                currentProfile,
                selectedEdge,
                vendor
        );

        final ViewModelProvider viewModelProvider = new ViewModelProvider(this, viewModelFactory);

        contentViewModel = viewModelProvider.get(CategoryViewModel.class);
        contentViewModel.categoryId.setValue(categoriesId);
        // The first load is triggered after a short delay.
        mainHandler.postDelayed(() -> contentViewModel.loadTrigger.setValue(new Object()), 250);

        myListViewModel = viewModelProvider.get(MyListViewModel.class);
        myListViewModel.contentId.setValue(categoriesId);
        myListViewModel.contentType.setValue("Category");
    }

    @OnClick
    void onMyListClick() {
        myListViewModel.clickedState.setValue(myListButton.getState());
    }

    @OnClick
    void onPlayClick() {
        final Recommendation event = contentViewModel.getPlayableRecommendation();

        if (event != null) {
            final String typeId = event.getType();

            if ("Recording".equals(typeId)) {
                logContentSelection(event.getType(), event.getId(), "recording_playback");
                openRecordingPlayer(event.getId());
            } else if ("TV".equals(typeId)) {
                logContentSelection(event.getType(), event.getId(), "event_playback");
                openTvPlayer(event.getChannelId(), event.getStart().getTime());
            } else if ("VOD".equals(typeId)) {
                logContentSelection(event.getType(), event.getId(), "vod_playback");
                openVodPlayer(event.getId());
            }
        }
    }

    @Override
    public void g0(final Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        initViewModels();
        observeViewModels();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        ButterKnife.bind(this, view);

        backgroundImageView.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 21) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable progressDrawable = DrawableCompat.r(followProgressBar.getProgressDrawable());
            DrawableCompat.n(progressDrawable, b.h.h.a_2.d(l1(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.q(progressDrawable));
        }

        return view;
    }

    @Override
    public void r0() {
        super.r0();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getScreenName() {
        return "Category Detail";
    }
}
