/*
 * Drives a category detail screen. onCreateView inflates and binds the layout and sets the
 * loading-state visibility. onActivityCreated then builds two view models from the fragment
 * arguments and subscribes the views to their observable fields, which requires that order because
 * the observers read both view model fields. The content view model gets the category id and then
 * a delayed refresh trigger; its outputs fill the skeleton, poster, blurred backdrop, texts,
 * progress row and recommendation rows. The my-list view model gets the same id with the type
 * "Category" and drives the list button, while clicks feed the button state back or start playback
 * of the follow item.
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

import jp.wasabeef.glide.transformations.BlurTransformation;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Locale;

public class CategoryDetailFragment extends BaseRecommendationFragment {

    public static final String TAG = CategoryDetailFragment.class.getSimpleName();

    private CategoryViewModel contentViewModel;

    @BindView(R.id.image_view_background)
    ImageView backgroundImageView;

    @BindView(R.id.content_container)
    LinearLayout contentContainer;

    @BindView(R.id.image_view_poster)
    ImageView posterImageView;

    @BindView(R.id.text_view_title)
    TextView titleTextView;

    @BindView(R.id.text_view_subtitle)
    TextView subtitleTextView;

    @BindView(R.id.text_view_description)
    TextView descriptionTextView;

    @BindView(R.id.recommendation_rows_container)
    LinearLayout recommendationRowsContainer;

    @BindView(R.id.button_my_list)
    MyListButton myListButton;

    @BindView(R.id.follow_container)
    LinearLayout followContainer;

    @BindView(R.id.progress_bar_follow)
    ProgressBar followProgressBar;

    @BindView(R.id.text_view_follow)
    TextView followTextView;

    @BindView(R.id.skeleton_view)
    ShimmerLayout skeletonView;

    /**
     * Bound to the main looper, so the delayed refresh runnable runs on the UI thread; onDestroy
     * clears whatever is still queued here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MyListViewModel myListViewModel;

    /**
     * One listener instance is shared by every poster load rather than created per URL.
     */
    private final RequestListener<Drawable> imageLoadListener = new ImageLoadListener<>();

    /**
     * Observers use the view lifecycle owner, so they stop receiving values once the fragment's
     * view is destroyed and are registered again with the next view.
     */
    private void observeViewModels() {
        contentViewModel.loading.observe(getViewLifecycleOwner(), isLoading -> setLoadingVisible(skeletonView, isLoading));
        // Two observers on the same loaded flag fade the backdrop and the content container in or
        // out together.
        contentViewModel.loaded.observe(getViewLifecycleOwner(), isLoaded -> setViewVisibleFade(backgroundImageView, isLoaded));
        contentViewModel.loaded.observe(getViewLifecycleOwner(), isLoaded -> setViewVisibleFade(contentContainer, isLoaded));

        // Converted to pixels once; overrideOf with a single value requests a square image of this
        // edge on both sides.
        final int eventPosterEdge = getResources().getDimensionPixelSize(R.dimen.event_poster_edge);

        posterImageView.setVisibility(View.GONE);
        // Each new URL reloads the poster, with the placeholder drawable loaded as a thumbnail
        // that shows until the full image is ready.
        contentViewModel.imageUrl.observe(getViewLifecycleOwner(),
                imageUrl -> getImageManager()
                        .load(imageUrl)
                        .thumbnail(getImageManager().load(R.drawable.event_placeholder))
                        .apply(RequestOptions.overrideOf(eventPosterEdge))
                        .listener(imageLoadListener)
                        .into(posterImageView)
        );

        // The same URL is loaded again at a 128 px override and blurred, so the blur works on a
        // small bitmap for the backdrop.
        contentViewModel.imageUrl.observe(getViewLifecycleOwner(),
                imageUrl -> getImageManager()
                        .load(imageUrl)
                        .apply(RequestOptions.overrideOf(128))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                        .into(backgroundImageView)
        );

        contentViewModel.name.observe(getViewLifecycleOwner(), name -> titleTextView.setText(name));
        contentViewModel.followText.observe(getViewLifecycleOwner(), followText -> subtitleTextView.setText(followText));
        contentViewModel.hasFollowText.observe(getViewLifecycleOwner(),
                hasFollowText -> subtitleTextView.setVisibility(hasFollowText ? View.VISIBLE : View.GONE)
        );
        // For 12 minutes left this gives "12 " followed by the label string; Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale.
        contentViewModel.remainingMinutes.observe(getViewLifecycleOwner(), minutesLeft -> {
            followTextView.setText(String.format(
                    Locale.ENGLISH,
                    "%d %s",
                    minutesLeft,
                    getString(R.string.label_minutes_left)
            ));
        });
        // The percentage is passed as-is, so it is read against whatever maximum the progress bar
        // has.
        contentViewModel.progressPercent.observe(getViewLifecycleOwner(), percentViewed -> {
            followProgressBar.setProgress(percentViewed);
        });

        // The whole follow row, progress bar and minutes text, is hidden when there are no
        // remaining minutes.
        contentViewModel.hasRemainingMinutes.observe(getViewLifecycleOwner(),
                hasMinutesLeft -> followContainer.setVisibility(hasMinutesLeft ? View.VISIBLE : View.GONE)
        );

        contentViewModel.description.observe(getViewLifecycleOwner(), description -> descriptionTextView.setText(description));
        contentViewModel.recommendationRows.observe(getViewLifecycleOwner(), rows -> populateRows(recommendationRowsContainer, rows));

        myListViewModel.buttonState.observe(getViewLifecycleOwner(), state -> myListButton.setState(state));
        myListViewModel.isEnabled.observe(getViewLifecycleOwner(), isEnabled -> myListButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE));
        // Completion events carry no useful payload; only their arrival triggers the notice.
        myListViewModel.addCompleted.observe(getViewLifecycleOwner(), aVoid -> notifyAddedToMyList());
        myListViewModel.removeCompleted.observe(getViewLifecycleOwner(), aVoid -> notifyRemovedFromMyList());
        // The value is passed to makeText as a string resource id, not as literal text.
        myListViewModel.errorMessage.observe(getViewLifecycleOwner(),
                errorMessageId -> Toast.makeText(getContext(), errorMessageId, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Throws IllegalStateException when no arguments were set; a missing "categories_id" reads as
     * 0, and missing serializable entries come back null and are handed to the factory unchanged.
     */
    private void initViewModels() {
        final Bundle arguments = getArguments();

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

        // Scoped to this fragment, so both view models come from the same factory and survive
        // configuration changes together.
        final ViewModelProvider viewModelProvider = new ViewModelProvider(this, viewModelFactory);

        contentViewModel = viewModelProvider.get(CategoryViewModel.class);
        // The id is set at once so it is already present when the trigger fires; each trigger is a
        // new Object, so every post counts as a new value.
        contentViewModel.categoryId.setValue(categoriesId);
        // The first load is triggered after a short delay.
        mainHandler.postDelayed(() -> contentViewModel.refreshTrigger.setValue(new Object()), 250);

        myListViewModel = viewModelProvider.get(MyListViewModel.class);
        myListViewModel.itemId.setValue(categoriesId);
        // Both ids point to the same category, tagged with the type string "Category".
        myListViewModel.itemType.setValue("Category");
    }

    @OnClick(R.id.button_my_list)
    void onMyListClick() {
        // Sends the state the button shows at the moment of the click into the view model.
        myListViewModel.listButtonState.setValue(myListButton.getState());
    }

    /**
     * Nothing happens when there is no follow item or its type is not one of the three handled;
     * each handled type is logged before its player opens.
     */
    @OnClick(R.id.button_play)
    void onPlayClick() {
        final Recommendation event = contentViewModel.getFollow();

        if (event != null) {
            final String type = event.getType();

            if ("Recording".equals(type)) {
                logContentSelection(event.getType(), event.getId(), "recording_playback");
                openRecordingPlayer(event.getId());
            } else if ("TV".equals(type)) {
                logContentSelection(event.getType(), event.getId(), "event_playback");
                // TV playback needs the channel id and the event's start time rather than the
                // event id.
                openTvPlayer(event.getChannelId(), event.getStart().getTime());
            } else if ("VOD".equals(type)) {
                logContentSelection(event.getType(), event.getId(), "vod_playback");
                openVodPlayer(event.getId());
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound views exist when the observers touch them.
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
        // Fills every @BindView field; any view access before this line would hit null fields.
        ButterKnife.bind(this, view);

        // Starting state: skeleton shown, backdrop and content hidden until the loaded flag fades
        // them in.
        backgroundImageView.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        // On API 21 and later the poster is clipped to its outline; below that the progress
        // drawable is tinted with the accent color through DrawableCompat wrapping instead.
        if (Build.VERSION.SDK_INT >= 21) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable progressDrawable = DrawableCompat.wrap(followProgressBar.getProgressDrawable());
            DrawableCompat.setTint(progressDrawable, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, so a refresh queued less than 250 ms before
        // destruction never fires.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getScreenName() {
        return "Category Detail";
    }
}
