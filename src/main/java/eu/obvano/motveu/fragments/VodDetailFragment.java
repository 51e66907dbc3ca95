/*
 * Shows the detail page for one VOD item. initViewModels reads the login, profile, edge, vendor
 * and VOD id from the arguments, builds both view models through one factory, seeds them with the
 * id and schedules the first load. observeViewModels then turns button clicks into LiveData
 * streams and binds every view model output to a view, all scoped to the view lifecycle.
 * onActivityCreated must run the two in that order, because the observers dereference the view
 * model fields that initViewModels assigns. onCreateView starts the page in its loading state,
 * skeleton shown and content hidden, until the loaded stream fades the content in.
 */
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

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.snakydesign.livedataextensions.Lives;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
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
    /**
     * Bound to the main looper, so the delayed refresh below is set on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener instance shared by the poster load and the rating icon load.
     */
    private final RequestListener<Drawable> imageLoadListener = new ImageLoadListener<>();

    private void initViewModels() {
        // Throws when no arguments were set; a missing "vods_id" reads as 0 from getLong, and the
        // same id goes into both view models so the details and the list state refer to one item.
        Bundle arguments = getArguments();
        if (arguments == null)
            throw new IllegalStateException("Arguments Bundle is null.");

        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        Vendor selectedVendor = (Vendor) arguments.getSerializable("vendor");
        long vodId = getArguments().getLong("vods_id");

        ViewModelFactory factory = new ViewModelFactory(loginResponse, currentProfile, selectedEdge, selectedVendor);
        ViewModelProvider provider = new ViewModelProvider(this, factory);

        viewModel = provider.get(VodDetailViewModel.class);
        viewModel.vodId.setValue(vodId);
        // Each refresh sets a new Object, so every trigger carries a distinct value; the first one
        // is posted 250 ms after the id is set.
        mainHandler.postDelayed(() -> viewModel.refreshTrigger.setValue(new Object()), 250);

        myListViewModel = provider.get(MyListViewModel.class);
        myListViewModel.itemId.setValue(vodId);
        // Marks the item for the list view model as a VOD, as opposed to other content kinds.
        myListViewModel.itemType.setValue("VOD");
    }

    private void observeViewModels() {
        // Each click stores a new Object; distinctUntilChanged compares with equals, which for a
        // plain Object is identity, so repeated clicks are not filtered out.
        MutableLiveData<Object> playClicks = new MutableLiveData<>();
        playButton.setOnClickListener(v -> playClicks.setValue(new Object()));
        // Each click emits the current VOD id
        Lives.combineLatest(Transformations.distinctUntilChanged(playClicks), viewModel.vodId, (click, id) -> id)
                .observe(getViewLifecycleOwner(), vodId -> {
                    logContentSelection("VOD", vodId, "vod_playback");
                    openVodPlayer(vodId);
                });

        MutableLiveData<Object> shareClicks = new MutableLiveData<>();
        shareButton.setOnClickListener(v -> shareClicks.setValue(new Object()));
        // switchMap calls its function only once shareClicks has a value, so shareUrl is not
        // observed and no chooser opens until the first tap.
        Transformations.switchMap(shareClicks, v -> Lives.merge(Collections.singletonList(viewModel.shareUrl)))
                .observe(getViewLifecycleOwner(), url -> {
                    androidx.core.app.ShareCompat.IntentBuilder shareBuilder = androidx.core.app.ShareCompat.IntentBuilder.from(getActivity());
                    shareBuilder.setType("text/plain");
                    shareBuilder.setText(url);
                    shareBuilder.startChooser();
                });

        MutableLiveData<Object> openCategoryClicks = new MutableLiveData<>();
        openCategoryButton.setOnClickListener(v -> openCategoryClicks.setValue(new Object()));
        Transformations.switchMap(openCategoryClicks, v -> Lives.merge(Collections.singletonList(viewModel.categoryId)))
                .observe(getViewLifecycleOwner(), id -> {
                    // A null category id is ignored, so a tap does nothing until the view model
                    // has a category.
                    if (id != null) {
                        openCategoryDetail(id);
                    }
                });

        // Sends the state currently shown on the button; the buttonState observer below writes the
        // resulting state back into it.
        myListButton.setOnClickListener(v -> myListViewModel.listButtonState.setValue(myListButton.getState()));

        // Bindings
        viewModel.loading.observe(getViewLifecycleOwner(), loading -> setLoadingVisible(skeletonView, loading));
        // Two observers on the same stream fade the backdrop and the content container in or out
        // together.
        viewModel.loaded.observe(getViewLifecycleOwner(), loaded -> setViewVisibleFade(backgroundImageView, loaded));
        viewModel.loaded.observe(getViewLifecycleOwner(), loaded -> setViewVisibleFade(contentContainer, loaded));

        int posterSize = getResources().getDimensionPixelSize(R.dimen.event_poster_edge);
        // The poster starts hidden; the observer below loads it at event_poster_edge pixels with
        // the placeholder drawable as its thumbnail.
        posterImageView.setVisibility(View.GONE);
        viewModel.imageUrl.observe(getViewLifecycleOwner(),
                imageUrl -> getImageManager().load(imageUrl).thumbnail(getImageManager().load(R.drawable.event_placeholder)).apply(RequestOptions.overrideOf(posterSize)).listener(imageLoadListener).into(posterImageView));
        // The same URL is loaded again at 128 pixels and blurred, giving a small, soft backdrop
        // behind the content.
        viewModel.imageUrl.observe(getViewLifecycleOwner(),
                imageUrl -> getImageManager().load(imageUrl).apply(RequestOptions.overrideOf(128)).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation())).into(backgroundImageView));
        viewModel.name.observe(getViewLifecycleOwner(), name -> titleTextView.setText(name));
        // p holds release date first and duration second, which MetadataFormatter turns into one
        // subtitle line.
        viewModel.releaseDateAndDuration.observe(getViewLifecycleOwner(), p -> subtitleTextView.setText(MetadataFormatter.formatYearAndDuration(getContext(), p.first, p.second)));
        viewModel.hasReleaseOrDuration.observe(getViewLifecycleOwner(), hasInfo -> subtitleTextView.setVisibility(hasInfo ? View.VISIBLE : View.GONE));
        ratingIconImageView.setVisibility(View.GONE);
        viewModel.ratingIcon.observe(getViewLifecycleOwner(), ratingIconUrl -> getImageManager().load(ImageUrls.size96Url(ratingIconUrl)).listener(imageLoadListener).into(ratingIconImageView));
        viewModel.hasRatingInfo.observe(getViewLifecycleOwner(), hasRating -> subtitleRatingContainer.setVisibility(hasRating ? View.VISIBLE : View.GONE));
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale; 42 remaining gives "42
        // " followed by the minutes-left label.
        viewModel.remainingMinutes.observe(getViewLifecycleOwner(), remaining -> followTextView.setText(String.format(Locale.ENGLISH, "%d %s", remaining, getString(R.string.label_minutes_left))));
        viewModel.progressPercent.observe(getViewLifecycleOwner(), percent -> followProgressBar.setProgress(percent));
        viewModel.hasRemainingMinutes.observe(getViewLifecycleOwner(), hasRemaining -> followContainer.setVisibility(hasRemaining ? View.VISIBLE : View.GONE));
        viewModel.description.observe(getViewLifecycleOwner(), description -> descriptionTextView.setText(description));
        // Each label is prefixed to its value as "label: value", for example the genres label, a
        // colon and then the genres string.
        viewModel.genresText.observe(getViewLifecycleOwner(), genres -> genresTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_genres), genres)));
        viewModel.hasGenres.observe(getViewLifecycleOwner(), hasGenres -> genresTextView.setVisibility(hasGenres ? View.VISIBLE : View.GONE));
        viewModel.directorsText.observe(getViewLifecycleOwner(), directors -> directorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_directors), directors)));
        viewModel.hasDirectors.observe(getViewLifecycleOwner(), hasDirectors -> directorsTextView.setVisibility(hasDirectors ? View.VISIBLE : View.GONE));
        viewModel.actorsText.observe(getViewLifecycleOwner(), actors -> actorsTextView.setText(String.format(Locale.ENGLISH, "%s: %s", getString(R.string.label_actors), actors)));
        viewModel.hasActors.observe(getViewLifecycleOwner(), hasActors -> actorsTextView.setVisibility(hasActors ? View.VISIBLE : View.GONE));
        viewModel.recommendationRows.observe(getViewLifecycleOwner(), rows -> populateRows(recommendationRowsContainer, rows));
        viewModel.socialShareEnabled.observe(getViewLifecycleOwner(), enabled -> shareButton.setVisibility(enabled ? View.VISIBLE : View.GONE));
        viewModel.hasCategory.observe(getViewLifecycleOwner(), hasCategory -> openCategoryButton.setVisibility(hasCategory ? View.VISIBLE : View.GONE));

        myListViewModel.buttonState.observe(getViewLifecycleOwner(), state -> myListButton.setState(state));
        myListViewModel.isEnabled.observe(getViewLifecycleOwner(), enabled -> myListButton.setVisibility(enabled ? View.VISIBLE : View.GONE));
        myListViewModel.addCompleted.observe(getViewLifecycleOwner(), added -> notifyAddedToMyList());
        myListViewModel.removeCompleted.observe(getViewLifecycleOwner(), removed -> notifyRemovedFromMyList());
        myListViewModel.errorMessage.observe(getViewLifecycleOwner(), msg -> Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vod_detail, container, false);
        ButterKnife.bind(this, rootView);
        backgroundImageView.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        // On Lollipop and above the poster is clipped to its outline; on older versions the follow
        // progress drawable is tinted with colorAccent instead, through wrap, setTint and unwrap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            posterImageView.setClipToOutline(true);
        } else {
            Drawable wrapped = DrawableCompat.wrap(followProgressBar.getProgressDrawable());
            DrawableCompat.setTint(wrapped, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.colorAccent));
            followProgressBar.setProgressDrawable(DrawableCompat.unwrap(wrapped));
        }
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "VOD Detail";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModels();
        observeViewModels();
    }
}
