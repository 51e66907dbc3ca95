/*
 * Builds the reactive state of an event detail screen from eventId, plus recordState for record
 * and unrecord actions and reloadTrigger for load signalling. eventId flows through EpgRepository
 * into eventData, which then feeds the channel lookup, the rating lookup and the derived display
 * fields. Recording status, recommendations and the share text are fetched from eventId directly.
 * Repository Resource results are unwrapped so that only successful non-null data reaches most
 * fields, and other results switch to a LiveData that never emits. Setting recordState to ADD or
 * REMOVE starts the matching repository call, whose progress, result and error drive the record
 * button state, the one-shot success signals and an error message resource.
 */
package eu.obvano.motveu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import br.umtelecom.play.R;

import eu.obvano.motveu.api.ChannelApi;
import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmEpgEventRepository;
import eu.obvano.motveu.repository.realm.RealmEpgLastUpdateRepository;
import eu.obvano.motveu.repository.realm.RealmRatingRepository;
import eu.obvano.motveu.repository.realm.RealmRecordingRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.EpgRating;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.repository.ChannelRepository;
import eu.obvano.motveu.repository.EpgRepository;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.RecordingRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.EpgUtils;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.views.RecordButton;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

public class EventDetailViewModel extends ViewModel {
    /**
     * Opened with the ViewModel, shared by every Realm repository built in the constructor, and
     * closed in onCleared.
     */
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * eventId selects the event; reloadTrigger must emit at least once before isLoaded can emit;
     * setting recordState to ADD or REMOVE requests a recording change.
     */
    public final MutableLiveData<Long> eventId;
    public final MutableLiveData<Object> reloadTrigger;
    public final MutableLiveData<RecordButton.State> recordState;
    public final LiveData<Boolean> isLoaded;
    public final LiveData<Boolean> isLoading;
    public final LiveData<Long> categoryId;
    public final LiveData<String> icon;
    public final LiveData<String> title;
    public final LiveData<String> subtitle;
    public final LiveData<Boolean> hasSubtitle;
    public final LiveData<Integer> remainingMinutes;
    public final LiveData<Integer> progressPercent;
    public final LiveData<Boolean> hasProgress;
    public final LiveData<Long> channelId;
    public final LiveData<String> channelLogo;
    public final LiveData<Date> start;
    public final LiveData<String> ratingIcon;
    public final LiveData<String> imdbRatingText;
    public final LiveData<Boolean> hasImdbRating;
    public final LiveData<String> description;
    public final LiveData<String> categories;
    public final LiveData<Boolean> hasCategories;
    public final LiveData<String> director;
    public final LiveData<Boolean> hasDirector;
    public final LiveData<String> actors;
    public final LiveData<Boolean> hasActors;
    public final LiveData<String> origin;
    public final LiveData<Boolean> hasOrigin;
    public final LiveData<String> released;
    public final LiveData<Boolean> hasReleased;
    public final LiveData<List<RecommendationRow>> recommendations;
    public final LiveData<Boolean> isPlayButtonVisible;
    public final LiveData<RecordButton.State> recordButtonState;
    public final LiveData<Boolean> isRecordButtonVisible;
    public final LiveData<Boolean> socialShareEnabled;
    public final LiveData<String> shareUrl;
    public final LiveData<Boolean> hasCategory;
    public final LiveData<String> categoryName;
    public final LiveData<Void> recordAdded;
    public final LiveData<Void> recordRemoved;
    public final LiveData<Integer> errorMessageResId;

    /**
     * Package-private, so instances come from code in this package; the repositories are
     * constructor locals, kept alive only by the LiveData lambdas that capture them.
     */
    EventDetailViewModel(LoginResponse response, Profile profile, Vendor vendor) {
        RealmChannelRepository realmChannelRepository = new RealmChannelRepository(realm);
        RealmEpgEventRepository realmEpgEventRepository = new RealmEpgEventRepository(realm);
        RealmEpgLastUpdateRepository realmEpgLastUpdateRepository = new RealmEpgLastUpdateRepository(realm);
        EpgRatingRepository epgRatingRepository = new RealmRatingRepository(realm);
        RealmRecordingRepository realmRecordingRepository = new RealmRecordingRepository(realm);

        ChannelApi channelApi = ApiClient.getInstance().createMwService(ChannelApi.class);
        CustomerApi customerApi = ApiClient.getInstance().createMwService(CustomerApi.class);
        EpgApi epgApi = ApiClient.getInstance().createMwService(EpgApi.class);
        RecommendationApi recommendationApi = ApiClient.getInstance().createMwService(RecommendationApi.class);
        RecordingApi recordingApi = ApiClient.getInstance().createMwService(RecordingApi.class);
        VendorApi vendorApi = ApiClient.getInstance().createMwService(VendorApi.class);

        ChannelRepository channelRepository = new ChannelRepository(
                response, profile,
                realmChannelRepository, channelApi);

        EpgRepository epgRepository = new EpgRepository(
                response, profile,
                realmEpgEventRepository, realmEpgLastUpdateRepository, epgApi);

        RecommendationRepository recommendationRepository = new RecommendationRepository(
                response, profile,
                recommendationApi);

        RecordingRepository recordingRepository = new RecordingRepository(
                response, profile,
                customerApi,
                realmRecordingRepository, recordingApi);

        LockedAssetRepository lockedAssetRepository = new LockedAssetRepository(
                response, profile,
                vendorApi);

        eventId = new MutableLiveData<>();
        reloadTrigger = new MutableLiveData<>();
        recordState = new MutableLiveData<>();

        // Drops repeated equal ids, so setting the same eventId again does not fetch the event
        // again.
        final LiveData<Long> requestedEventId =
                Transformations.distinctUntilChanged(eventId);

        // The inner switchMap fetches a Resource for each id; the outer one turns a successful
        // non-null result into the event, and any other result into an empty LiveData, so
        // downstream maps only ever receive real events.
        final LiveData<EpgEvent> eventData = Transformations.switchMap(
                Transformations.switchMap(requestedEventId, epgRepository::getEvent),
                result -> result.status == Resource.Status.SUCCESS && result.data != null ?
                        new MutableLiveData<>(result.data) : new MutableLiveData<>());

        // Looks up the event's channel once eventData holds an event, unwrapping the Resource the
        // same way.
        final LiveData<Channel> channelData = Transformations.switchMap(
                Transformations.switchMap(eventData,
                        epgEvent -> channelRepository.getChannelById(epgEvent.getChannelId())),
                result -> result.status == Resource.Status.SUCCESS && result.data != null ?
                        new MutableLiveData<>(result.data) : new MutableLiveData<>());

        // An event without a rating switches to an empty LiveData, so ratingIcon receives no new
        // value for it.
        final LiveData<EpgRating> ratingData =
                Transformations.switchMap(eventData, epgEvent -> epgEvent.getRating() != null ?
                        new MutableLiveData<>(epgRatingRepository.getRatingByAge(epgEvent.getRating())) : new MutableLiveData<>());

        // Uses the raw eventId without the distinct filter, so setting the same id again queries
        // the stored recording status again.
        final LiveData<Boolean> recordingStatus = Transformations.switchMap(
                Transformations.switchMap(eventId, recordingRepository::isRecorded),
                result -> result.status == Resource.Status.SUCCESS && result.data != null ?
                        new MutableLiveData<>(result.data) : new MutableLiveData<>());

        // Each time recordState becomes ADD, switches to a fresh distinct view of eventId, which
        // emits the current id and triggers addRecording; removeEventId works the same way for
        // REMOVE.
        final LiveData<Long> addEventId = Transformations.switchMap(
                com.snakydesign.livedataextensions.Lives.filter(recordState,
                                recordState -> recordState == RecordButton.State.ADD),
                recordState -> Transformations.distinctUntilChanged(eventId));

        final LiveData<Long> removeEventId = Transformations.switchMap(
                com.snakydesign.livedataextensions.Lives.filter(recordState,
                                recordState -> recordState == RecordButton.State.REMOVE),
                recordState -> Transformations.distinctUntilChanged(eventId));

        // Add
        final LiveData<? extends Resource<?>> addData = Transformations.switchMap(
                addEventId, recordingRepository::addRecording);

        // Remove
        final LiveData<? extends Resource<?>> removeData = Transformations.switchMap(
                removeEventId, recordingRepository::deleteRecording);

        // Merges three boolean streams: the stored status; true after a successful add or false
        // after a failed one; false after a successful remove or true after a failed one. LOADING
        // results emit nothing.
        final LiveData<Boolean> isRecorded =
                com.snakydesign.livedataextensions.Lives.merge(Arrays.asList(
                        // recording status of the event
                        recordingStatus,

                        // add successfully
                        Transformations.switchMap(addData, result -> {
                            if (result.status == Resource.Status.SUCCESS) {
                                return new MutableLiveData<>(true);
                            } else if (result.status == Resource.Status.ERROR) {
                                return new MutableLiveData<>(false);
                            }
                            return new MutableLiveData<>();
                        }),

                        // remove successfully
                        Transformations.switchMap(removeData, result -> {
                            if (result.status == Resource.Status.SUCCESS) {
                                return new MutableLiveData<>(false);
                            } else if (result.status == Resource.Status.ERROR) {
                                return new MutableLiveData<>(true);
                            }
                            return new MutableLiveData<>();
                        })));

        // Recommendations are requested with the fixed type "TV" once for each distinct event id.
        final LiveData<Resource<List<RecommendationRow>>> recommendationsSource =
                Transformations.switchMap(
                        Transformations.distinctUntilChanged(eventId),
                        id -> recommendationRepository.getRecommendationRows("TV", id));

        // zip waits until both reloadTrigger and eventData have emitted; the value is always true,
        // and isLoading is its negation.
        isLoaded = com.snakydesign.livedataextensions.Lives.zip(
                reloadTrigger, eventData,
                (trigger, event) -> true);
        isLoading = Transformations.map(isLoaded, loaded -> !loaded);

        categoryId = Transformations.map(eventData, EpgEvent::getCategoryId);
        icon = Transformations.map(eventData, epgEvent -> ImageUrls.size720Url(epgEvent.getIcon()));
        title = Transformations.map(eventData, EpgEvent::getTitle);
        subtitle = Transformations.map(eventData, EpgUtils::getSubtitleWithEpisode);
        hasSubtitle = Transformations.map(subtitle, text -> !TextUtils.isEmpty(text));

        // Minutes left, treating getFollow as seconds already elapsed and truncating. For example,
        // a 3600 s event with follow 1200 leaves 2400 s, which gives 40; a follow of 0 or a
        // non-positive duration gives 0.
        remainingMinutes = Transformations.map(eventData, event -> {
            long durationMillis = event.getEnd().getTime() - event.getStart().getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis);
            int duration = 0;
            if (seconds > 0 && event.getFollow() > 0) {
                duration = (int) TimeUnit.SECONDS.toMinutes(seconds - event.getFollow());
            }
            return duration;
        });

        // Elapsed share in percent, rounded. For example, follow 1200 of 3600 s gives 33; the same
        // zero cases as remainingMinutes apply, and a follow past the end gives more than 100.
        progressPercent = Transformations.map(eventData, event -> {
            long durationMillis = event.getEnd().getTime() - event.getStart().getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis);
            int progress = 0;
            if (seconds > 0 && event.getFollow() > 0) {
                progress = (int) Math.round(((double) event.getFollow() / (double) seconds) * 100);
            }
            return progress;
        });

        // Depends on remainingMinutes, so an event with follow 0, or with less than a minute left,
        // shows no progress.
        hasProgress = Transformations.map(remainingMinutes, duration -> duration > 0);

        channelId = Transformations.map(eventData, EpgEvent::getChannelId);
        channelLogo = Transformations.map(channelData, Channel::getLogo);

        start = Transformations.map(eventData, EpgEvent::getStart);
        ratingIcon = Transformations.map(ratingData, EpgRating::getIcon);

        // Uses one decimal and the English locale so the separator is a dot; for example, 7.25
        // gives "7.3/10". A rating of zero or below gives null, which hasImdbRating treats as
        // absent.
        imdbRatingText = Transformations.map(eventData, event ->
                event.getImdbRating() > 0 ?
                        String.format(Locale.ENGLISH, "%.1f/10", event.getImdbRating()) : null);

        hasImdbRating = Transformations.map(imdbRatingText, text -> !TextUtils.isEmpty(text));
        description = Transformations.map(eventData, EpgEvent::getDesc);
        categories = Transformations.map(eventData, EpgEvent::getCategories);
        hasCategories = Transformations.map(categories, text -> !TextUtils.isEmpty(text));
        director = Transformations.map(eventData, EpgEvent::getDirector);
        hasDirector = Transformations.map(director, text -> !TextUtils.isEmpty(text));
        actors = Transformations.map(eventData, EpgEvent::getActors);
        hasActors = Transformations.map(actors, text -> !TextUtils.isEmpty(text));
        origin = Transformations.map(eventData, EpgEvent::getOrigin);
        hasOrigin = Transformations.map(origin, text -> !TextUtils.isEmpty(text));
        released = Transformations.map(eventData, EpgEvent::getReleased);
        hasReleased = Transformations.map(released, text -> !TextUtils.isEmpty(text));

        recommendations = Transformations.switchMap(recommendationsSource,
                result -> result.status == Resource.Status.SUCCESS &&
                        result.data != null ? new MutableLiveData<>(result.data) : new MutableLiveData<>());

        // Whether the play button shows is decided entirely by EpgUtils.isWithinPreRecordWindow
        // for the event.
        isPlayButtonVisible = Transformations.map(eventData, EpgUtils::isWithinPreRecordWindow);

        // Combines the event, the channel and a Triple of (recorded, adding, removing). The adding
        // and removing flags merge a constant false with LOADING checks on addData and removeData,
        // so combineLatest has a starting value before any record action.
        recordButtonState = com.snakydesign.livedataextensions.Lives.combineLatest(eventData, channelData,
                com.snakydesign.livedataextensions.Lives.combineLatest(isRecorded,
                        com.snakydesign.livedataextensions.Lives.merge(Arrays.asList(
                                new MutableLiveData<>(false), Transformations.map(addData,
                                        result -> result.status == Resource.Status.LOADING))),
                        com.snakydesign.livedataextensions.Lives.merge(Arrays.asList(
                                new MutableLiveData<>(false), Transformations.map(removeData,
                                        result -> result.status == Resource.Status.LOADING))),
                        (recorded, adding, removing) -> new Triple<>(recorded, adding, removing)),

                (event, channel, flags) -> {
                    // Checked in priority order: an add in progress, then a remove in progress,
                    // then already recorded, then recordable, otherwise non-recordable.
                    if (flags.getSecond()) {
                        // recording in progress
                        return RecordButton.State.ADDING;
                    } else if (flags.getThird()) {
                        // removing recording in progress
                        return RecordButton.State.REMOVING;
                    } else if (flags.getFirst()) {
                        // event is recorded
                        return RecordButton.State.REMOVE;
                    } else if (EpgUtils.isRecordable(event, channel, flags.getFirst())) {
                        // isRecordable receives the recorded flag, which is always false on this
                        // branch.
                        return RecordButton.State.ADD;
                    } else {
                        return RecordButton.State.NON_RECORDABLE;
                    }
                });

        isRecordButtonVisible = Transformations.map(recordButtonState,
                state -> state != RecordButton.State.NON_RECORDABLE);

        // Read from the vendor once at construction and never updated afterwards.
        socialShareEnabled = new MutableLiveData<>(vendor.isSocialShareEnabled());

        // The share text is fetched once per distinct event id; shareUrl unwraps only SUCCESS
        // results and passes their data through without a null check.
        final LiveData<Resource<String>> shareUrlSource = Transformations.switchMap(
                Transformations.distinctUntilChanged(eventId),
                lockedAssetRepository::getEventDetailShareText
        );

        shareUrl = Transformations.switchMap(
                shareUrlSource,
                result -> result.status == Resource.Status.SUCCESS
                        ? new MutableLiveData<>(result.data) : new MutableLiveData<>());

        // A null category id means the event has no category.
        hasCategory = Transformations.map(eventData, item -> item.getCategoryId() != null);
        categoryName = Transformations.map(eventData, EpgEvent::getCategoryName);

        // keep track of success operations
        recordAdded = Transformations.switchMap(addData, result -> result.status == Resource.Status.SUCCESS ?
                new MutableLiveData<Void>(null) : new MutableLiveData<Void>());

        // recordAdded and recordRemoved emit a null Void only on success, acting as one-shot
        // signals for the screen.
        recordRemoved = Transformations.switchMap(removeData, result -> result.status == Resource.Status.SUCCESS ?
                new MutableLiveData<Void>(null) : new MutableLiveData<Void>());

        // error state
        errorMessageResId = Transformations.switchMap(
                com.snakydesign.livedataextensions.Lives.merge(Arrays.asList(
                        Transformations.map(addData,
                                result -> {
                                    switch (result.status) {
                                        case SUCCESS:
                                            return Resource.success(new Object());
                                        case LOADING:
                                            return Resource.loading();
                                        case ERROR:
                                        default:
                                            return Resource.error(result.error);
                                    }
                                }),
                        removeData
                )),
                result -> {
                    // Middleware errors map by status code, other throwables go through
                    // ErrorMessages, and an error with no throwable uses the generic API message;
                    // non-error results emit nothing.
                    if (result.status == Resource.Status.ERROR) {
                        int messageResId;
                        Throwable error = result.error;

                        if (error instanceof MiddlewareException) {
                            messageResId = MiddlewareErrorMapper.toMessageResource(((MiddlewareException) error).getStatusCode());
                        } else if (error != null) {
                            messageResId = ErrorMessages.getErrorMessageResId(error);
                        } else {
                            messageResId = R.string.message_generic_api_error;
                        }

                        return new MutableLiveData<>(messageResId);
                    } else {
                        return new MutableLiveData<>();
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }
}
