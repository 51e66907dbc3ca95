/*
 * Backs a recording detail screen as a graph of LiveData driven by a single recordingId input. The
 * deduplicated id drives the recording lookup, the recommendation rows and the share text. A
 * successful recording fans out into display fields, each paired with a has-flag for the views,
 * and into a rating icon looked up in Realm. deleteTrigger starts a delete of the current id,
 * whose outcome feeds removeSuccess and errorMessage. The Realm instance opened in the constructor
 * backs both Realm repositories and is closed in onCleared.
 */
package eu.obvano.motveu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import br.umtelecom.play.R;

import com.snakydesign.livedataextensions.Lives;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.repository.realm.RealmRatingRepository;
import eu.obvano.motveu.repository.realm.RealmRecordingRepository;
import eu.obvano.motveu.model.EpgRating;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Recording;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.RecordingRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.utils.RecordingUtils;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordingViewModel extends ViewModel {
    private final Realm realm;
    public final MutableLiveData<Long> recordingId;
    /**
     * Zipped with the recording source, so each loaded signal needs a fresh value from this
     * trigger as well as from the repository.
     */
    public final MutableLiveData<Object> refreshTrigger;
    /**
     * Any value written here starts a delete of the current recording id.
     */
    public final MutableLiveData<Object> deleteTrigger;

    public final LiveData<Boolean> isRecordingLoaded;
    public final LiveData<Boolean> isLoading;
    public final LiveData<Long> categoryId;
    public final LiveData<String> icon;
    public final LiveData<String> title;
    public final LiveData<String> subtitle;
    public final LiveData<Boolean> hasSubtitle;
    public final LiveData<Integer> remainingMinutes;
    public final LiveData<Integer> progressPercent;
    public final LiveData<Boolean> hasProgress;
    public final LiveData<String> channelLogo;
    public final LiveData<Date> startTime;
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
    public final LiveData<String> releaseDate;
    public final LiveData<Boolean> hasReleaseDate;
    public final LiveData<List<RecommendationRow>> recommendations;
    public final LiveData<Boolean> socialShareEnabled;
    public final LiveData<String> shareLink;
    public final LiveData<Boolean> hasCategoryId;
    public final LiveData<String> categoryName;
    public final LiveData<Void> removeSuccess;
    public final LiveData<Integer> errorMessage;

    RecordingViewModel(LoginResponse loginResponse, Profile profile, Vendor vendor) {
        realm = Realm.getDefaultInstance();
        // Both Realm repositories share this one instance, so neither may be used after onCleared.
        EpgRatingRepository ratingRepository = new RealmRatingRepository(realm);
        RealmRecordingRepository recordingDb = new RealmRecordingRepository(realm);

        CustomerApi customerApi = ApiClient.getInstance().createMwService(CustomerApi.class);
        RecommendationApi recommendationApi = ApiClient.getInstance().createMwService(RecommendationApi.class);
        RecordingApi recordingApi = ApiClient.getInstance().createMwService(RecordingApi.class);
        VendorApi vendorApi = ApiClient.getInstance().createMwService(VendorApi.class);

        RecommendationRepository recommendationRepository = new RecommendationRepository(loginResponse, profile, recommendationApi);
        RecordingRepository recordingRepository = new RecordingRepository(loginResponse, profile, customerApi, recordingDb, recordingApi);
        LockedAssetRepository lockedAssetRepository = new LockedAssetRepository(loginResponse, profile, vendorApi);

        recordingId = new MutableLiveData<>();
        refreshTrigger = new MutableLiveData<>();
        deleteTrigger = new MutableLiveData<>();

        // distinctUntilChanged prevents writing the same id again from refetching the recording.
        LiveData<Resource<Recording>> recordingSource = Transformations.switchMap(Transformations.distinctUntilChanged(recordingId), recordingRepository::getRecordingById);
        // Only a SUCCESS with non-null data passes on. Loading and error states emit nothing, so
        // every derived field keeps its previous value.
        LiveData<Recording> recording = Transformations.switchMap(recordingSource, resource -> {
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                return new MutableLiveData<>(resource.data);
            } else {
                return new MutableLiveData<>();
            }
        });
        // The rating lookup is a synchronous Realm query by age; a recording without a rating
        // emits nothing, leaving ratingIcon unchanged.
        LiveData<EpgRating> rating = Transformations.switchMap(recording, input -> {
            if (input.getRating() != null) {
                return new MutableLiveData<>(ratingRepository.getRatingByAge(input.getRating().intValue()));
            } else {
                return new MutableLiveData<>();
            }
        });
        // Each trigger subscribes to the deduplicated id afresh, so the current id reaches
        // deleteRecording once per trigger. While that trigger is current, a later id change also
        // reaches deleteRecording.
        LiveData<Resource<Object>> removeResource = Transformations.switchMap(Transformations.switchMap(deleteTrigger, r -> Transformations.distinctUntilChanged(recordingId)), recordingRepository::deleteRecording);
        // Recommendation rows are requested with the fixed context "Recording" for the current id.
        LiveData<Resource<List<RecommendationRow>>> recommendationSource = Transformations.switchMap(Transformations.distinctUntilChanged(recordingId), id -> recommendationRepository.getRecommendationRows("Recording", id));

        // The zip emits true for every pair regardless of resource status, so a LOADING resource
        // counts as loaded. As a result, isRecordingLoaded only ever emits true and isLoading only
        // ever emits false; neither has a value before the first pair.
        isRecordingLoaded = Lives.zip(refreshTrigger, recordingSource, (t, r) -> true);
        isLoading = Transformations.map(isRecordingLoaded, input -> !input);
        categoryId = Transformations.map(recording, Recording::getCategoryId);
        icon = Transformations.map(recording, input -> ImageUrls.size720Url(input.getIcon()));
        title = Transformations.map(recording, Recording::getTitle);
        subtitle = Transformations.map(recording, RecordingUtils::getSubtitleWithEpisode);
        hasSubtitle = Transformations.map(subtitle, input -> !TextUtils.isEmpty(input));
        // Duration is in seconds and getFollow is subtracted from it as seconds. For example, a
        // 20:00 to 21:00 recording is 3600 s; with follow 900 that leaves 2700 s, or 45 minutes,
        // and toMinutes truncates. A zero duration or zero follow gives 0.
        remainingMinutes = Transformations.map(recording, input -> {
            long millis = input.getEnd().getTime() - input.getStart().getTime();
            long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            if (durationSeconds > 0 && input.getFollow() > 0) {
                return (int) TimeUnit.SECONDS.toMinutes(durationSeconds - input.getFollow());
            } else {
                return 0;
            }
        });
        // Rounded share of the duration already followed; for example, follow 900 of 3600 s gives
        // 25. The same zero cases give 0.
        progressPercent = Transformations.map(recording, input -> {
            long millis = input.getEnd().getTime() - input.getStart().getTime();
            long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            if (durationSeconds > 0 && input.getFollow() > 0) {
                return (int) Math.round((double) input.getFollow() / (double) durationSeconds * 100.0);
            }
            return 0;
        });
        // Keyed on remaining minutes rather than percent, so a recording followed to within a
        // minute of its end hides progress. For example, 3600 s with follow 3570 leaves 30 s,
        // which is 0 minutes.
        hasProgress = Transformations.map(remainingMinutes, i -> i > 0);
        channelLogo = Transformations.map(recording, Recording::getChannelLogo);
        startTime = Transformations.map(recording, Recording::getStart);
        ratingIcon = Transformations.map(rating, EpgRating::getIcon);
        // Locale.ENGLISH forces a dot as the decimal separator, so 8.0 formats as 8.0/10. A rating
        // of zero or below gives null, which makes hasImdbRating false.
        imdbRatingText = Transformations.map(recording, input -> {
            if (input.getImdbRating() > 0) {
                return String.format(Locale.ENGLISH, "%.1f/10", input.getImdbRating());
            } else {
                return null;
            }
        });
        hasImdbRating = Transformations.map(imdbRatingText, input -> !TextUtils.isEmpty(input));
        description = Transformations.map(recording, Recording::getDesc);
        categories = Transformations.map(recording, Recording::getCategories);
        hasCategories = Transformations.map(categories, input -> !TextUtils.isEmpty(input));
        director = Transformations.map(recording, Recording::getDirector);
        hasDirector = Transformations.map(director, input -> !TextUtils.isEmpty(input));
        actors = Transformations.map(recording, Recording::getActors);
        hasActors = Transformations.map(actors, input -> !TextUtils.isEmpty(input));
        origin = Transformations.map(recording, Recording::getOrigin);
        hasOrigin = Transformations.map(origin, input -> !TextUtils.isEmpty(input));
        releaseDate = Transformations.map(recording, Recording::getReleased);
        hasReleaseDate = Transformations.map(releaseDate, input -> !TextUtils.isEmpty(input));
        recommendations = Transformations.switchMap(recommendationSource, recommendations -> {
            if (recommendations.status == Resource.Status.SUCCESS && recommendations.data != null) {
                return new MutableLiveData<>(recommendations.data);
            } else {
                return new MutableLiveData<>();
            }
        });
        // Fixed once from the vendor at construction; it does not change afterwards.
        socialShareEnabled = new MutableLiveData<>(vendor.isSocialShareEnabled());
        // Share text follows the deduplicated id. Any non-success emits nothing, and a success
        // passes its data on even when that data is null.
        shareLink = Transformations.switchMap(Transformations.switchMap(Transformations.distinctUntilChanged(recordingId), lockedAssetRepository::getEventDetailShareText), resource -> {
            if (resource.status == Resource.Status.SUCCESS) {
                return new MutableLiveData<>(resource.data);
            } else {
                return new MutableLiveData<>();
            }
        });
        // True whenever the recording carries a non-null category id.
        hasCategoryId = Transformations.map(recording, input -> input.getCategoryId() != null);
        categoryName = Transformations.map(recording, Recording::getCategoryName);
        // Emits null once per successful delete as a one-off signal; other statuses emit nothing.
        removeSuccess = Transformations.switchMap(removeResource, resource -> {
            if (resource.status == Resource.Status.SUCCESS) {
                return new MutableLiveData<>(null);
            } else {
                return new MutableLiveData<>();
            }
        });
        // Only delete errors produce a message. A MiddlewareException maps by its status code, any
        // other throwable goes through ErrorMessages, and a null error gets the generic API
        // message.
        errorMessage = Transformations.switchMap(
                removeResource,
                r -> {
                    if (r.status == Resource.Status.ERROR) {
                        Throwable error = r.error;
                        int resId;
                        if (error instanceof MiddlewareException) {
                            resId = MiddlewareErrorMapper.toMessageResource(((MiddlewareException) error).getStatusCode());
                        } else if (error != null) {
                            resId = ErrorMessages.getErrorMessageResId(error);
                        } else {
                            resId = R.string.message_generic_api_error;
                        }
                        return new MutableLiveData<>(resId);
                    } else {
                        return new MutableLiveData<>();
                    }
                }
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Closing here invalidates the Realm shared by the rating and recording repositories
        // created in the constructor.
        realm.close();
    }
}
