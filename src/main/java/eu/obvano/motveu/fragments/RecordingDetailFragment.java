/*
 * Shows the detail screen for one recording. It reads session objects and a recording id from the
 * fragment arguments, builds two view models through one shared factory, and then wires every
 * bound view to their LiveData. Button clicks become trigger LiveData that the view models or
 * combined streams react to, while view-model outputs set text, visibility and images.
 * onCreateView must bind the views before onActivityCreated runs initViewModels and then
 * observeViewModels, because the observers use both the bound views and the view-model fields. A
 * delayed refresh posted on mainHandler is cancelled in onStop.
 */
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
import androidx.core.app.ShareCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.snakydesign.livedataextensions.Lives;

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

    /**
     * Assigned in initViewModels, together with myListViewModel below; both stay null until
     * onActivityCreated, so nothing that runs earlier may use them.
     */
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

    /**
     * Bound to the main looper, so the delayed refresh runs on the UI thread, where
     * LiveData.setValue must be called; onStop clears whatever is still queued here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener instance is shared by the poster, channel logo and rating icon loads.
     */
    private final RequestListener<Drawable> imageLoadListener = new ImageLoadListener<>();

    public static final String TAG = RecordingDetailFragment.class.getSimpleName();

    /**
     * Reads the arguments and creates both view models with this fragment as the store owner, so
     * later calls with the same owner return the same instances. It feeds the recording id to both
     * view models, and the list view model also gets the fixed item type "Recording".
     */
    private void initViewModels() {
        Bundle arguments = getArguments();
        // Every value below comes from the arguments, so a fragment started without them fails
        // here rather than building view models from nothing.
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        // A missing key yields null, which is passed to the factory as is; a cast fails only when
        // a key holds an object of another class.
        final LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        final Profile profile = (Profile) arguments.getSerializable("current_profile");
        final Edge edge = (Edge) arguments.getSerializable("selected_edge");
        final Vendor vendor = (Vendor) arguments.getSerializable("vendor");
        // getLong gives 0 when "event_id" is absent, and that 0 is still set as the id on both
        // view models.
        final long recordingId = getArguments().getLong("event_id");

        ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, edge, vendor);

        // Scoping to this fragment ties both view models to the fragment's lifetime, not to its
        // activity's.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
        recordingViewModel = viewModelProvider.get(RecordingViewModel.class);
        // recordingId is set at once, so streams combined with it, such as the play stream,
        // already have a value; only the refresh trigger waits 250 ms.
        recordingViewModel.recordingId.setValue(recordingId);
        // A new Object is stored each time, so the trigger always changes value; if the fragment
        // stops within the 250 ms, onStop removes this runnable and the trigger is never set.
        mainHandler.postDelayed(() -> {
            recordingViewModel.refreshTrigger.setValue(new Object());
        }, 250);

        myListViewModel = viewModelProvider.get(MyListViewModel.class);
        myListViewModel.itemId.setValue(recordingId);
        myListViewModel.itemType.setValue("Recording");
    }

    /**
     * Connects clicks to trigger LiveData and view-model outputs to views. Every observer uses the
     * view lifecycle owner, so it stops when the view is destroyed. It must run after the views
     * are bound and after initViewModels.
     */
    private void observeViewModels() {
        // Each click stores a new Object, and a new Object never equals the previous one, so
        // distinctUntilChanged lets every click through; combineLatest waits until both the
        // trigger and recordingId hold values and keeps only the id.
        final MutableLiveData<Object> playTrigger = new MutableLiveData<>();
        playButton.setOnClickListener(v ->{
            playTrigger.setValue(new Object());
        });
        // Each play click emits the current recording id
        Lives.combineLatest(Transformations.distinctUntilChanged(playTrigger), recordingViewModel.recordingId, (trigger, id) -> id).observe(getViewLifecycleOwner(), recordingId -> {
            // The id is first logged as a "Recording" selection with the source
            // "recording_playback" and then handed to the player.
            logContentSelection("Recording", recordingId, "recording_playback");
            openRecordingPlayer(recordingId);
        });

        // Deletion needs confirmation: only the positive button sets deleteTrigger, and the
        // negative button passes a null listener, which just dismisses the dialog.
        removeRecordingButton.setOnClickListener(v -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage(R.string.message_confirm_recording_deletion);
            alertDialogBuilder.setPositiveButton(R.string.label_delete, (dialog, which) -> {
                recordingViewModel.deleteTrigger.setValue(new Object());
            });
            alertDialogBuilder.setNegativeButton(R.string.label_cancel, null);
            alertDialogBuilder.show();
        });

        // Each share click switches to a fresh merge of shareLink; once the new merged LiveData is
        // observed, it takes up the link shareLink currently holds, so every click delivers the
        // link again, not only the first.
        final MutableLiveData<Object> shareTrigger = new MutableLiveData<>();
        shareButton.setOnClickListener(v -> {
            shareTrigger.setValue(new Object());
        });
        Transformations.switchMap(shareTrigger, unit -> {
            return Lives.merge(Collections.singletonList(recordingViewModel.shareLink));
        }).observe(getViewLifecycleOwner(), shareLink -> {
            // The link goes out as plain text through the system chooser.
            ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setText(shareLink)
                    .startChooser();
        });

        final MutableLiveData<Object> openCategoryTrigger = new MutableLiveData<>();
        openCategoryButton.setOnClickListener(v -> {
            openCategoryTrigger.setValue(new Object());
        });
        // Same switch pattern as share; a null categoryId makes the click do nothing.
        Transformations.switchMap(openCategoryTrigger, unit -> {
            return Lives.merge(Collections.singletonList(recordingViewModel.categoryId));
        }).observe(getViewLifecycleOwner(), categoryId -> {
            if (categoryId != null) {
                openCategoryDetail(categoryId);
            }
        });

        // The click only reports the button's current state to listButtonState; the displayed
        // state changes only through the buttonState observer further down.
        myListButton.setOnClickListener(v -> {
            myListViewModel.listButtonState.setValue(myListButton.getState());
        });

        recordingViewModel.isLoading.observe(getViewLifecycleOwner(), isLoading -> {
            setLoadingVisible(skeletonView, isLoading);
        });
        // Two observers of the same flag fade the background and the content container in together
        // once the recording is loaded.
        recordingViewModel.isRecordingLoaded.observe(getViewLifecycleOwner(), isRecordingLoaded -> {
            setViewVisibleFade(backgroundImageView, isRecordingLoaded);
        });
        recordingViewModel.isRecordingLoaded.observe(getViewLifecycleOwner(), isRecordingLoaded -> {
            setViewVisibleFade(contentContainer, isRecordingLoaded);
        });

        // The poster size is read once, in pixels, from a dimension resource. The poster starts
        // GONE here, as the channel logo and rating icon do below, and each of those three loads
        // goes through imageLoadListener.
        int targetSize = getResources().getDimensionPixelSize(R.dimen.event_poster_edge);
        posterImageView.setVisibility(View.GONE);
        // The placeholder drawable serves as the thumbnail while the real image loads;
        // overrideOf(targetSize) sizes only the main request, to targetSize by targetSize.
        recordingViewModel.icon.observe(getViewLifecycleOwner(), posterUrl -> {
            getImageManager().load(posterUrl)
                    .thumbnail(getImageManager().load(R.drawable.event_placeholder))
                    .apply(RequestOptions.overrideOf(targetSize))
                    .listener(imageLoadListener)
                    .into(posterImageView);
        });
        // The same URL is loaded a second time at 128 by 128 pixels and blurred for the backdrop
        // behind the content.
        recordingViewModel.icon.observe(getViewLifecycleOwner(), posterUrl -> {
            getImageManager().load(posterUrl)
                    .apply(RequestOptions.overrideOf(128))
                    .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                    .into(backgroundImageView);
        });

        recordingViewModel.title.observe(getViewLifecycleOwner(), title -> {
            titleTextView.setText(title);
        });

        recordingViewModel.subtitle.observe(getViewLifecycleOwner(), subtitle -> {
            subtitleTextView.setText(subtitle);
        });
        recordingViewModel.hasSubtitle.observe(getViewLifecycleOwner(), hasSubtitle -> {
            subtitleTextView.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
        });

        // For example, 42 minutes gives "42 " followed by the label text; Locale.ENGLISH keeps the
        // digits Latin whatever the device locale is.
        recordingViewModel.remainingMinutes.observe(getViewLifecycleOwner(), minutes -> {
            followTextView.setText(String.format(Locale.ENGLISH, "%d %s",
                    minutes, getString(R.string.label_minutes_left)));
        });
        recordingViewModel.progressPercent.observe(getViewLifecycleOwner(), progressPercent -> {
            followProgressBar.setProgress(progressPercent);
        });
        // followContainer is shown or hidden as one unit, independently of the text and progress
        // values set above.
        recordingViewModel.hasProgress.observe(getViewLifecycleOwner(), hasProgress -> {
            followContainer.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        });

        channelLogoImageView.setVisibility(View.GONE);
        recordingViewModel.channelLogo.observe(getViewLifecycleOwner(), channelLogo -> {
            // The logo URL goes through ImageUrls.size96Url before loading, and the rating icon
            // below is handled the same way.
            getImageManager().load(ImageUrls.size96Url(channelLogo))
                    .listener(imageLoadListener)
                    .into(channelLogoImageView);
        });
        // Both formats are built once, outside the observer, and reused for every startTime value;
        // the output is the date, one space, then the time.
        final DateFormat dateFormat = DateFormats.getLocalizedDateFormat();
        final DateFormat timeFormat = DateFormats.getTimeFormat(getContext());
        recordingViewModel.startTime.observe(getViewLifecycleOwner(), time -> {
            dateTimeTextView.setText(String.format(Locale.ENGLISH, "%s %s",
                    dateFormat.format(time), timeFormat.format(time)));
        });

        ratingIconImageView.setVisibility(View.GONE);
        recordingViewModel.ratingIcon.observe(getViewLifecycleOwner(), ratingIcon -> {
            getImageManager().load(ImageUrls.size96Url(ratingIcon))
                    .listener(imageLoadListener)
                    .into(ratingIconImageView);
        });
        recordingViewModel.imdbRatingText.observe(getViewLifecycleOwner(), ratingText -> {
            imdbRatingTextView.setText(ratingText);
        });
        recordingViewModel.hasImdbRating.observe(getViewLifecycleOwner(), hasImdbRating -> {
            imdbRatingContainer.setVisibility(hasImdbRating ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.description.observe(getViewLifecycleOwner(), description -> {
            descriptionTextView.setText(description);
        });

        // Each detail line follows one pattern: a value observer writes "Label: value", and a
        // separate has-flag observer shows or hides the line, so text and visibility may arrive in
        // either order.
        recordingViewModel.categories.observe(getViewLifecycleOwner(), categories -> {
            genresTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_genres), categories));
        });
        recordingViewModel.hasCategories.observe(getViewLifecycleOwner(), hasCategories -> {
            genresTextView.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.director.observe(getViewLifecycleOwner(), director -> {
            directorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_directors), director));
        });
        recordingViewModel.hasDirector.observe(getViewLifecycleOwner(), hasDirector -> {
            directorsTextView.setVisibility(hasDirector ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.actors.observe(getViewLifecycleOwner(), actors -> {
            actorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_actors), actors));
        });
        recordingViewModel.hasActors.observe(getViewLifecycleOwner(), hasActors -> {
            actorsTextView.setVisibility(hasActors ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.origin.observe(getViewLifecycleOwner(), origin -> {
            originTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_origin), origin));
        });
        recordingViewModel.hasOrigin.observe(getViewLifecycleOwner(), hasOrigin -> {
            originTextView.setVisibility(hasOrigin ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.releaseDate.observe(getViewLifecycleOwner(), releaseDate -> {
            releasedTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_released), releaseDate));
        });
        recordingViewModel.hasReleaseDate.observe(getViewLifecycleOwner(), hasReleaseDate -> {
            releasedTextView.setVisibility(hasReleaseDate ? View.VISIBLE : View.GONE);
        });

        // Each new list of rows is handed to populateRows together with the container.
        recordingViewModel.recommendations.observe(getViewLifecycleOwner(), recommendationRows -> {
            populateRows(recommendationRowsContainer, recommendationRows);
        });

        recordingViewModel.socialShareEnabled.observe(getViewLifecycleOwner(), socialShareEnabled -> {
            shareButton.setVisibility(socialShareEnabled ? View.VISIBLE : View.GONE);
        });

        recordingViewModel.hasCategoryId.observe(getViewLifecycleOwner(), hasCategoryId -> {
            openCategoryButton.setVisibility(hasCategoryId ? View.VISIBLE : View.GONE);
        });
        recordingViewModel.categoryName.observe(getViewLifecycleOwner(), categoryName -> {
            openCategoryButton.setText(categoryName);
        });

        // On a successful delete, the removal is announced first and then the screen is left.
        recordingViewModel.removeSuccess.observe(getViewLifecycleOwner(), unit -> {
            notifyRecordingRemoved();
            navigateBack();
        });
        // messageId goes to the resource-id overload of makeText; errors from this view model show
        // as long toasts, and those from the list view model as short ones.
        recordingViewModel.errorMessage.observe(getViewLifecycleOwner(), messageId -> {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_LONG).show();
        });

        myListViewModel.buttonState.observe(getViewLifecycleOwner(), buttonState -> {
            myListButton.setState(buttonState);
        });
        myListViewModel.isEnabled.observe(getViewLifecycleOwner(), isEnabled -> {
            myListButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        });
        // addCompleted and removeCompleted act only as signals, and their values are ignored.
        myListViewModel.addCompleted.observe(getViewLifecycleOwner(), unit -> {
            notifyAddedToMyList();
        });
        myListViewModel.removeCompleted.observe(getViewLifecycleOwner(), unit -> {
            notifyRemovedFromMyList();
        });
        myListViewModel.errorMessage.observe(getViewLifecycleOwner(), messageId -> {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes every pending callback and message on mainHandler, which here is only the
        // delayed refresh, so that refresh cannot fire after the fragment has stopped.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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

        // setClipToOutline exists only from API 21; older devices instead get the progress
        // drawable tinted with colorAccent, wrapped for DrawableCompat and unwrapped again before
        // it is set back on the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable progressDrawable = followProgressBar.getProgressDrawable();
            progressDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(progressDrawable, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Recording Detail";
    }
}
