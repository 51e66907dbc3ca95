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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.n;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.r;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.e.a.b_2;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.viewmodel.MyListViewModel;
import eu.obvano.motveu.viewmodel.RecordingViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.ImageLoadListener;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.views.MyListButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Locale;

public class RecordingDetailFragment extends BaseRecommendationFragment {

    private RecordingViewModel recordingViewModel;
    private MyListViewModel myListViewModel;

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

    @BindView(R.id.text_view_subtitle)
    TextView subtitleTextView;

    @BindView(R.id.follow_container)
    LinearLayout followContainer;

    @BindView(R.id.text_view_follow)
    TextView followTextView;

    @BindView(R.id.progress_bar_follow)
    ProgressBar followProgressBar;

    @BindView(R.id.image_view_channel_logo)
    ImageView channelLogoImageView;

    @BindView(R.id.text_view_date_time)
    TextView dateTimeTextView;

    @BindView(R.id.image_view_rating_icon)
    ImageView ratingIconImageView;

    @BindView(R.id.imdb_rating_container)
    LinearLayout imdbRatingContainer;

    @BindView(R.id.text_view_imdb_rating)
    TextView imdbRatingTextView;

    @BindView(R.id.button_play)
    MaterialButton playButton;

    @BindView(R.id.button_remove_recording)
    MaterialButton removeRecordingButton;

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

    @BindView(R.id.text_view_origin)
    TextView originTextView;

    @BindView(R.id.text_view_released)
    TextView releasedTextView;

    @BindView(R.id.recommendation_rows_container)
    LinearLayout recommendationRowsContainer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestListener<Drawable> transitionFactory = new ImageLoadListener<>();

    public static final String TAG = RecordingDetailFragment.class.getSimpleName();

    private void initViewModels() {
        Bundle arguments = r();
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        final LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        final Profile profile = (Profile) arguments.getSerializable("current_profile");
        final Edge edge = (Edge) arguments.getSerializable("selected_edge");
        final Vendor vendor = (Vendor) arguments.getSerializable("vendor");
        final long recordingId = r().getLong("event_id");

        ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, edge, vendor);

        ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
        recordingViewModel = viewModelProvider.get(RecordingViewModel.class);
        recordingViewModel.recordingId.setValue(recordingId);
        mainHandler.postDelayed(() -> {
            recordingViewModel.refreshTrigger.setValue(new Object());
        }, 250);

        myListViewModel = viewModelProvider.get(MyListViewModel.class);
        myListViewModel.itemId.setValue(recordingId);
        myListViewModel.itemType.setValue("Recording");
    }

    private void observeViewModels() {
        final r<Object> playTrigger = new r<>();
        playButton.setOnClickListener(v ->{
            playTrigger.setValue(new Object());
        });
        // Each play click emits the current recording id
        b_2.b(Transformations.distinctUntilChanged(playTrigger), recordingViewModel.recordingId, (trigger, id) -> id).observe(R(), recordingId -> {
            logContentSelection("Recording", recordingId, "recording_playback");
            openRecordingPlayer(recordingId);
        });

        removeRecordingButton.setOnClickListener(v -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(t());
            alertDialogBuilder.g(R.string.message_confirm_recording_deletion);
            alertDialogBuilder.j(R.string.label_delete, (dialog, which) -> {
                recordingViewModel.reloadTrigger.setValue(new Object());
            });
            alertDialogBuilder.h(R.string.label_cancel, null);
            alertDialogBuilder.m();
        });

        final r<Object> shareTrigger = new r<>();
        shareButton.setOnClickListener(v -> {
            shareTrigger.setValue(new Object());
        });
        Transformations.c(shareTrigger, unit -> {
            return b_2.d(Collections.singletonList(recordingViewModel.shareLink));
        }).observe(R(), shareLink -> {
            n.c(m())
                    .f("text/plain")
                    .e(shareLink)
                    .g();
        });

        final r<Object> openCategoryTrigger = new r<>();
        openCategoryButton.setOnClickListener(v -> {
            openCategoryTrigger.setValue(new Object());
        });
        Transformations.c(openCategoryTrigger, unit -> {
            return b_2.d(Collections.singletonList(recordingViewModel.categoryId));
        }).observe(R(), categoryId -> {
            if (categoryId != null) {
                openCategoryDetail(categoryId);
            }
        });

        myListButton.setOnClickListener(v -> {
            myListViewModel.listButtonState.setValue(myListButton.getState());
        });

        recordingViewModel.isLoading.observe(R(), isLoading -> {
            setLoadingVisible(skeletonView, isLoading);
        });
        recordingViewModel.isRecordingLoaded.observe(R(), isRecordingLoaded -> {
            setViewVisibleFade(backgroundImageView, isRecordingLoaded);
        });
        recordingViewModel.isRecordingLoaded.observe(R(), isChannelLoaded -> {
            setViewVisibleFade(contentContainer, isChannelLoaded);
        });

        int targetSize = H().getDimensionPixelSize(R.dimen.event_poster_edge);
        posterImageView.setVisibility(View.GONE);
        recordingViewModel.icon.observe(R(), posterUrl -> {
            getRequestManager().q(posterUrl)
                    .Q0(getRequestManager().p(R.drawable.event_placeholder))
                    .a(RequestOptions.w0(targetSize))
                    .r0(transitionFactory)
                    .G0(posterImageView);
        });
        recordingViewModel.icon.observe(R(), posterUrl -> {
            getRequestManager().q(posterUrl)
                    .a(RequestOptions.w0(128))
                    .a(RequestOptions.r0(new g.a.a.a.b_2()))
                    .G0(backgroundImageView);
        });

        recordingViewModel.title.observe(R(), title -> {
            titleTextView.setText(title);
        });

        recordingViewModel.channelName.observe(R(), channelName -> {
            subtitleTextView.setText(channelName);
        });
        recordingViewModel.hasChannelName.observe(R(), hasChannelName -> {
            subtitleTextView.setVisibility(hasChannelName ? View.VISIBLE : View.GONE);
        });

        recordingViewModel.durationMinutes.observe(R(), minutes -> {
            followTextView.setText(String.format(Locale.ENGLISH, "%d %s",
                    minutes, N(R.string.label_minutes_left)));
        });
        recordingViewModel.progressPercent.observe(R(), progressPercent -> {
            followProgressBar.setProgress(progressPercent);
        });
        recordingViewModel.hasProgress.observe(R(), hasProgress -> {
            followContainer.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        });

        channelLogoImageView.setVisibility(View.GONE);
        recordingViewModel.channelLogo.observe(R(), channelLogo -> {
            getRequestManager().q(ImageUrls.size96Url(channelLogo))
                    .r0(transitionFactory)
                    .G0(channelLogoImageView);
        });
        final DateFormat dateFormat = DateFormats.getLocalizedDateFormat();
        final DateFormat timeFormat = DateFormats.getTimeFormat(t());
        recordingViewModel.startTime.observe(R(), time -> {
            dateTimeTextView.setText(String.format(Locale.ENGLISH, "%s %s",
                    dateFormat.format(time), timeFormat.format(time)));
        });

        ratingIconImageView.setVisibility(View.GONE);
        recordingViewModel.ratingIcon.observe(R(), ratingIcon -> {
            getRequestManager().q(ImageUrls.size96Url(ratingIcon))
                    .r0(transitionFactory)
                    .G0(ratingIconImageView);
        });
        recordingViewModel.imdbRatingText.observe(R(), ratingText -> {
            imdbRatingTextView.setText(ratingText);
        });
        recordingViewModel.hasImdbRating.observe(R(), hasImdbRating -> {
            imdbRatingContainer.setVisibility(hasImdbRating ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.description.observe(R(), description -> {
            descriptionTextView.setText(description);
        });

        recordingViewModel.categories.observe(R(), categories -> {
            genresTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_genres), categories));
        });
        recordingViewModel.hasCategories.observe(R(), hasCategories -> {
            genresTextView.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.director.observe(R(), director -> {
            directorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_directors), director));
        });
        recordingViewModel.hasDirector.observe(R(), hasDirector -> {
            directorsTextView.setVisibility(hasDirector ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.actors.observe(R(), actors -> {
            actorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_actors), actors));
        });
        recordingViewModel.hasActors.observe(R(), hasActors -> {
            actorsTextView.setVisibility(hasActors ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.origin.observe(R(), origin -> {
            originTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_origin), origin));
        });
        recordingViewModel.hasOrigin.observe(R(), hasOrigin -> {
            originTextView.setVisibility(hasOrigin ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.releaseDate.observe(R(), releaseDate -> {
            releasedTextView.setText(String.format(Locale.ENGLISH, "%s: %s", N(R.string.label_released), releaseDate));
        });
        recordingViewModel.hasReleaseDate.observe(R(), hasReleaseDate -> {
            releasedTextView.setVisibility(hasReleaseDate ? View.VISIBLE : View.GONE);
        });

        recordingViewModel.recommendations.observe(R(), recommendationRows -> {
            populateRows(recommendationRowsContainer, recommendationRows);
        });

        recordingViewModel.socialShareEnabled.observe(R(), socialShareEnabled -> {
            shareButton.setVisibility(socialShareEnabled ? View.VISIBLE : View.GONE);
        });

        recordingViewModel.hasCategoryId.observe(R(), hasCategoryId -> {
            openCategoryButton.setVisibility(hasCategoryId ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.categoryName.observe(R(), categoryName -> {
            openCategoryButton.setText(categoryName);
        });

        recordingViewModel.removeSuccess.observe(R(), unit -> {
            notifyRecordingRemoved();
            navigateBack();
        });
        recordingViewModel.errorMessage.observe(R(), messageId -> {
            Toast.makeText(t(), messageId, Toast.LENGTH_LONG).show();
        });

        myListViewModel.buttonState.observe(R(), buttonState -> {
            myListButton.setState(buttonState);
        });
        myListViewModel.isEnabled.observe(R(), isEnabled -> {
            myListButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        });
        myListViewModel.addCompleted.observe(R(), unit -> {
            notifyAddedToMyList();
        });
        myListViewModel.removeCompleted.observe(R(), unit -> {
            notifyRemovedFromMyList();
        });
        myListViewModel.errorMessage.observe(R(), messageId -> {
            Toast.makeText(t(), messageId, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void K0() {
        super.K0();

        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);

        initViewModels();
        observeViewModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recording_detail, container, false);
        ButterKnife.bind(this, view);

        backgroundImageView.setVisibility(View.GONE);

        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable progressDrawable = followProgressBar.getProgressDrawable();
            progressDrawable = DrawableCompat.r(progressDrawable);
            DrawableCompat.n(progressDrawable, b.h.h.a_2.d(l1(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.q(progressDrawable));
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Recording Detail";
    }
}
