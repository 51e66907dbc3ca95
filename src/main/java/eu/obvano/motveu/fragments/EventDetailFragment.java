/*
 * Shows the detail screen for one TV event and keeps it in step with two view models. onCreateView
 * inflates and binds the views and sets the initial loading look; onActivityCreated then calls
 * loadArguments before setupObservers, because the observers dereference both view models.
 * loadArguments builds the view models from the arguments bundle and posts a delayed trigger for
 * the first load. Button clicks are written into LiveData sources or view model fields. Values
 * coming back from the view models are turned into text, visibility, images, toasts and navigation
 * through helpers inherited from the base fragment.
 */
package eu.obvano.motveu.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.snakydesign.livedataextensions.Lives;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.viewmodel.EventDetailViewModel;
import eu.obvano.motveu.viewmodel.MyListViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.ImageLoadListener;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.views.MyListButton;
import eu.obvano.motveu.views.RecordButton;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Relies on inherited helpers such as getImageManager, populateRows, logContentSelection,
 * openTvPlayer, openCategoryDetail and the notify methods; only their call sites appear here.
 */
public class EventDetailFragment extends BaseRecommendationFragment {

    public static final String TAG = EventDetailFragment.class.getSimpleName();

    /**
     * Bound to the main looper, so the delayed reload trigger runs on the UI thread, where
     * LiveData.setValue is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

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

    @BindView(R.id.button_record)
    RecordButton recordButton;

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

    /**
     * Assigned in loadArguments; setupObservers must not run before it.
     */
    private EventDetailViewModel eventViewModel;
    private MyListViewModel myListViewModel;
    /**
     * One listener instance is shared by the poster, channel logo and rating icon loads.
     */
    private final RequestListener<Drawable> imageLoadListener = new ImageLoadListener<>();

    @Override
    protected String getScreenName() {
        // Name returned to the base class for this screen.
        return "Event Detail";
    }

    /**
     * Registers every observer against getViewLifecycleOwner, so they are removed when the view is
     * destroyed and registered again for a new view.
     */
    private void setupObservers() {
        // Each click stores a fresh Object. Object equality is identity, so distinctUntilChanged
        // below lets every click through instead of dropping repeats.
        final MutableLiveData<Object> playButtonClicks = new MutableLiveData<>();
        playButton.setOnClickListener(v -> playButtonClicks.setValue(new Object()));

        // Play button clicked
        Lives.combineLatest(
                Transformations.distinctUntilChanged(playButtonClicks),
                eventViewModel.channelId,
                eventViewModel.start,
                (unit, channelId, start) -> Pair.create(channelId, start))
            .observe(getViewLifecycleOwner(), pair -> {
                // The pair carries the latest channel id and start time; the click value itself is
                // ignored by the combiner.
                logContentSelection("TV", eventViewModel.eventId.getValue(), "event_playback");
                // The casts are needed because Pair comes back untyped here; the start Date is
                // passed as epoch milliseconds via getTime.
                openTvPlayer((Long) pair.first, ((Date) pair.second).getTime());
            });

        // Record button clicked
        recordButton.setOnClickListener(view -> {
            // The view model receives the button's current state, not the target state. ADD is
            // sent at once, REMOVE only after confirmation, and any other state does nothing.
            if (recordButton.getState() == RecordButton.State.ADD) {
                eventViewModel.recordState.setValue(recordButton.getState());

            } else if (recordButton.getState() == RecordButton.State.REMOVE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom);
                builder.setMessage(R.string.message_confirm_recording_deletion);
                // getState is read when Delete is pressed, so the state sent is the one at
                // confirmation time.
                builder.setPositiveButton(R.string.label_delete, (dialog, which) -> eventViewModel.recordState.setValue(recordButton.getState()));
                // A null listener just dismisses the dialog without touching recordState.
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.show();
            }
        });

        // Share button clicked
        final MutableLiveData<Object> shareButtonClicks = new MutableLiveData<>();
        shareButton.setOnClickListener(v -> shareButtonClicks.setValue(new Object()));

        // switchMap gets a new merged LiveData on each click. A different source instance makes it
        // attach again, so the current share URL is delivered once per click even when it has not
        // changed.
        Transformations.switchMap(shareButtonClicks, unit ->
            Lives.merge(Collections.singletonList(eventViewModel.shareUrl)))
                .observe(getViewLifecycleOwner(), shareUrl -> {
                    // Opens the system chooser with the URL as plain text.
                    ShareCompat.IntentBuilder
                        .from(getActivity())
                        .setType("text/plain")
                        .setText(shareUrl)
                        .startChooser();
                });

        final MutableLiveData<Object> openCategoryButtonClicks = new MutableLiveData<>();
        openCategoryButton.setOnClickListener(v -> openCategoryButtonClicks.setValue(new Object()));

        Transformations.switchMap(openCategoryButtonClicks, unit -> Lives.merge(Collections.singletonList(eventViewModel.categoryId)))
            .observe(getViewLifecycleOwner(), categoryId -> {
                // A null category id opens nothing and logs nothing.
                if (categoryId != null) {
                    logContentSelection("Category", categoryId, "category_detail");
                    openCategoryDetail(categoryId);
                }
            });

        // Loading state
        eventViewModel.isLoading.observe(getViewLifecycleOwner(), isLoading -> {
            // The skeleton shimmer follows the loading flag.
            setLoadingVisible(skeletonView, isLoading);
        });

        // Event details loaded
        eventViewModel.isLoaded.observe(getViewLifecycleOwner(), isLoaded -> {
            // Two observers on the same flag, one per view, fade the background and the content
            // container in or out together.
            setViewVisibleFade(backgroundImageView, isLoaded);
        });
        eventViewModel.isLoaded.observe(getViewLifecycleOwner(), isLoaded -> {
            setViewVisibleFade(contentContainer, isLoaded);
        });

        // Event poster and blurred background
        {
            final int edgeDimenResId = R.dimen.event_poster_edge;
            // The poster edge dimension in pixels is used as the override size for decoding.
            final int edge = getResources().getDimensionPixelSize(edgeDimenResId);
            // The poster starts hidden; the load below uses the shared listener and the
            // placeholder drawable as its thumbnail.
            posterImageView.setVisibility(View.GONE);

            eventViewModel.icon.observe(getViewLifecycleOwner(), posterUrl -> {
                getImageManager()
                    .load(posterUrl)
                    .thumbnail(getImageManager().load(R.drawable.event_placeholder))
                    .apply(RequestOptions.overrideOf(edge))
                    .listener(imageLoadListener)
                    .into(posterImageView);
            });
        }
        // The same icon URL feeds the background, decoded at 128 px before blurring, so the blur
        // works on a small bitmap.
        eventViewModel.icon.observe(getViewLifecycleOwner(), posterUrl -> {
            getImageManager()
                .load(posterUrl)
                .apply(RequestOptions.overrideOf(128))
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                .into(backgroundImageView);
        });

        // Event title
        eventViewModel.title.observe(getViewLifecycleOwner(), title -> {
            titleTextView.setText(title);
        });

        // Subtitle
        eventViewModel.subtitle.observe(getViewLifecycleOwner(), subtitle -> {
            subtitleTextView.setText(subtitle);
        });
        eventViewModel.hasSubtitle.observe(getViewLifecycleOwner(), hasSubtitle -> {
            subtitleTextView.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
        });

        // Follow progress
        eventViewModel.remainingMinutes.observe(getViewLifecycleOwner(), durationMinutes -> {
            // Locale.ENGLISH keeps the digits ASCII; for example 42 becomes "42 " followed by the
            // localized minutes-left label.
            followTextView.setText(String.format(Locale.ENGLISH, "%d %s", durationMinutes, getString(R.string.label_minutes_left)));
        });
        eventViewModel.progressPercent.observe(getViewLifecycleOwner(), progressPercent -> {
            followProgressBar.setProgress(progressPercent);
        });
        eventViewModel.hasProgress.observe(getViewLifecycleOwner(), hasProgress -> {
            // The whole follow block, both text and progress bar, is shown only while the view
            // model reports progress.
            followContainer.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        });

        // Channel logo
        channelLogoImageView.setVisibility(View.GONE);
        // The logo URL goes through ImageUrls.size96Url before loading; the view starts GONE.
        eventViewModel.channelLogo.observe(getViewLifecycleOwner(), logoUrl -> {
            getImageManager()
                .load(ImageUrls.size96Url(logoUrl))
                .listener(imageLoadListener)
                .into(channelLogoImageView);
        });

        // Event start time
        {
            // Both formats are created once here and reused on every emission of start.
            final DateFormat dateFormat = DateFormats.getLocalizedDateFormat();
            final DateFormat timeFormat = DateFormats.getTimeFormat(getContext());

            eventViewModel.start.observe(getViewLifecycleOwner(), start -> {
                // Produces the localized date and time joined by a single space.
                dateTimeTextView.setText(String.format(Locale.ENGLISH, "%s %s", dateFormat.format(start), timeFormat.format(start)));
            });
        }

        // Rating icon
        ratingIconImageView.setVisibility(View.GONE);
        eventViewModel.ratingIcon.observe(getViewLifecycleOwner(), ratingIconUrl -> {
            // Same pattern as the channel logo: the URL is passed through size96Url, and the view
            // starts hidden.
            getImageManager()
                .load(ImageUrls.size96Url(ratingIconUrl))
                .listener(imageLoadListener)
                .into(ratingIconImageView);
        });

        // IMDb rating
        eventViewModel.imdbRatingText.observe(getViewLifecycleOwner(), ratingText -> {
            imdbRatingTextView.setText(ratingText);
        });
        eventViewModel.hasImdbRating.observe(getViewLifecycleOwner(), hasImdbRating -> {
            imdbRatingContainer.setVisibility(hasImdbRating ? View.VISIBLE : View.GONE);
        });

        // Event description
        eventViewModel.description.observe(getViewLifecycleOwner(), description -> {
            descriptionTextView.setText(description);
        });

        // Genres
        eventViewModel.categories.observe(getViewLifecycleOwner(), categories -> {
            // Each detail line is "label: value", with the label taken from resources and the
            // value inserted as given. Visibility is driven by a separate has-flag.
            genresTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_genres), categories));
        });
        eventViewModel.hasCategories.observe(getViewLifecycleOwner(), hasCategories -> {
            genresTextView.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        });

        // Director
        eventViewModel.director.observe(getViewLifecycleOwner(), director -> {
            directorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_directors), director));
        });
        eventViewModel.hasDirector.observe(getViewLifecycleOwner(), hasDirector -> {
            directorsTextView.setVisibility(hasDirector ? View.VISIBLE : View.GONE);
        });

        // Actors
        eventViewModel.actors.observe(getViewLifecycleOwner(), actors -> {
            actorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_actors), actors));
        });
        eventViewModel.hasActors.observe(getViewLifecycleOwner(), hasActors -> {
            actorsTextView.setVisibility(hasActors ? View.VISIBLE : View.GONE);
        });

        // Origin
        eventViewModel.origin.observe(getViewLifecycleOwner(), origin -> {
            originTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_origin), origin));
        });
        eventViewModel.hasOrigin.observe(getViewLifecycleOwner(), hasOrigin -> {
            originTextView.setVisibility(hasOrigin ? View.VISIBLE : View.GONE);
        });

        // Release date
        eventViewModel.released.observe(getViewLifecycleOwner(), released -> {
            releasedTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_released), released));
        });
        eventViewModel.hasReleased.observe(getViewLifecycleOwner(), hasReleased -> {
            releasedTextView.setVisibility(hasReleased ? View.VISIBLE : View.GONE);
        });

        // Recommendations
        eventViewModel.recommendations.observe(getViewLifecycleOwner(), recommendations -> {
            // Row building is delegated to the inherited populateRows with this screen's
            // container.
            populateRows(recommendationRowsContainer, recommendations);
        });

        // Play button visibility
        eventViewModel.isPlayButtonVisible.observe(getViewLifecycleOwner(), isVisible -> {
            playButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        });

        // Record button
        eventViewModel.recordButtonState.observe(getViewLifecycleOwner(), state -> {
            // The button mirrors the view model state; clicks read it back through getState.
            recordButton.setState(state);
        });
        eventViewModel.isRecordButtonVisible.observe(getViewLifecycleOwner(), isRecordButtonVisible -> {
            recordButton.setVisibility(isRecordButtonVisible ? View.VISIBLE : View.GONE);
        });

        // Social share button
        eventViewModel.socialShareEnabled.observe(getViewLifecycleOwner(), socialShareEnabled -> {
            shareButton.setVisibility(socialShareEnabled ? View.VISIBLE : View.GONE);
        });

        // Open category button
        eventViewModel.hasCategory.observe(getViewLifecycleOwner(), hasCategory -> {
            openCategoryButton.setVisibility(hasCategory ? View.VISIBLE : View.GONE);
        });
        eventViewModel.categoryName.observe(getViewLifecycleOwner(), categoryName -> {
            openCategoryButton.setText(categoryName);
        });

        // Recording added
        eventViewModel.recordAdded.observe(getViewLifecycleOwner(), unused -> notifyRecordingAdded());

        // Recording removed
        eventViewModel.recordRemoved.observe(getViewLifecycleOwner(), unused -> notifyRecordingRemoved());

        // Error message toasts
        eventViewModel.errorMessageResId.observe(getViewLifecycleOwner(), messageResId -> {
            // messageResId is a string resource id, so the int overload of makeText resolves the
            // text.
            Toast.makeText(getContext(), messageResId, Toast.LENGTH_LONG)
                .show();
        });

        // My list
        myListButton.setOnClickListener(v -> {
            // As with recording, the current button state is sent and the view model decides the
            // action.
            myListViewModel.listButtonState.setValue(myListButton.getState());
        });
        myListViewModel.buttonState.observe(getViewLifecycleOwner(), state -> {
            myListButton.setState(state);
        });
        myListViewModel.isEnabled.observe(getViewLifecycleOwner(), enabled -> {
            // The button is hidden entirely when the list feature is disabled.
            myListButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        });
        myListViewModel.addCompleted.observe(getViewLifecycleOwner(), unused -> {
            notifyAddedToMyList();
        });
        myListViewModel.removeCompleted.observe(getViewLifecycleOwner(), unused -> {
            notifyRemovedFromMyList();
        });
        myListViewModel.errorMessage.observe(getViewLifecycleOwner(), messageResId -> {
            Toast.makeText(getContext(), messageResId, Toast.LENGTH_LONG)
                    .show();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the bound views exist when observers are set up.
        super.onActivityCreated(savedInstanceState);

        // Must precede setupObservers, which reads both view model fields.
        loadArguments();
        setupObservers();
    }

    private void loadArguments() {
        final Bundle args = getArguments();
        // The screen cannot work without arguments, so it fails fast.
        if (args == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        // Missing serializable keys come back as null, and a missing event_id reads as 0; both are
        // passed on unchecked.
        final LoginResponse loginResponse = (LoginResponse) args.getSerializable("login_response");
        final Profile profile = (Profile) args.getSerializable("current_profile");
        final Edge selectedEdge = (Edge) args.getSerializable("selected_edge");
        final Vendor vendor = (Vendor) args.getSerializable("vendor");
        final long eventId = args.getLong("event_id");

        // One factory and provider, scoped to this fragment, create both view models. get returns
        // the existing instance for a class, so a re-created view reuses them.
        final ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, selectedEdge, vendor);
        final ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);

        eventViewModel = viewModelProvider.get(EventDetailViewModel.class);
        // Set on every call, including after re-creation, and each call also posts another reload.
        eventViewModel.eventId.setValue(eventId);
        // Trigger the first load shortly after creation
        handler.postDelayed(() -> {
            // After 250 ms a new Object is set on reloadTrigger. Being a fresh value each time, it
            // counts as a change for any observer of the trigger.
            eventViewModel.reloadTrigger.setValue(new Object());
        }, 250);

        myListViewModel = viewModelProvider.get(MyListViewModel.class);
        // The list view model tracks the same id under type "TV", the same type string used when
        // logging playback.
        myListViewModel.itemId.setValue(eventId);
        myListViewModel.itemType.setValue("TV");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        ButterKnife.bind(this, view);

        // Starts in loading state with the skeleton shown and the real content hidden until
        // isLoaded fades them in.
        backgroundImageView.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        // From API 21 the poster is clipped to its outline. Older devices skip that and instead
        // tint the follow progress drawable with the accent color.
        if (Build.VERSION.SDK_INT >= 21) {
            posterImageView.setClipToOutline(true);

        } else {
            Drawable progressDrawable = followProgressBar.getProgressDrawable();
            // DrawableCompat.wrap allows tinting on old APIs; unwrap returns the underlying
            // drawable to set back on the bar.
            progressDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(progressDrawable, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
        }

        return view;
    }
}
