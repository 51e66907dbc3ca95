/*
 * Builds the observable state of a VOD detail screen from a vod id and a refresh trigger. Each
 * distinct id drives three independent fetches: the VOD itself, its recommendation rows and its
 * share text. Only successful results are passed on, so failures and loading states leave earlier
 * values in place. Image, name, release and duration, rating icon, watch progress, people lists
 * and category are all mapped from one VOD stream, and the rating icon comes from the local Realm
 * ratings store. The Realm opened with the ViewModel backs the local repositories and is closed in
 * onCleared.
 */
package eu.obvano.motveu.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.snakydesign.livedataextensions.Lives;

import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.VodRepository;
import eu.obvano.motveu.repository.realm.RealmRatingRepository;
import eu.obvano.motveu.repository.realm.RealmVodRepository;
import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.api.VodApi;
import eu.obvano.motveu.model.EpgRating;
import eu.obvano.motveu.model.Genre;
import eu.obvano.motveu.model.Person;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.Vod;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ImageUrls;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VodDetailViewModel extends ViewModel {
    /**
     * Opened on construction and shared by the rating and VOD repositories; neither may be used
     * after onCleared.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /**
     * Input set by the screen; repeating the same id is filtered by distinctUntilChanged and
     * triggers no refetch.
     */
    public final MutableLiveData<Long>   vodId;
    /**
     * Only its presence matters; loaded stays silent until it has been set.
     */
    public final MutableLiveData<Object> refreshTrigger;

    public final LiveData<Boolean> loaded;
    public final LiveData<Boolean> loading;

    public final LiveData<Long>   categoryId;
    public final LiveData<String> imageUrl;
    public final LiveData<String> name;

    public final LiveData<Pair<Date, Integer>> releaseDateAndDuration;
    public final LiveData<Boolean>             hasReleaseOrDuration;
    public final LiveData<String>              ratingIcon;
    public final LiveData<Boolean>             hasRatingInfo;
    public final LiveData<Integer>             remainingMinutes;
    public final LiveData<Integer>             progressPercent;
    public final LiveData<Boolean>             hasRemainingMinutes;

    public final LiveData<String>                    description;
    public final LiveData<String>                    genresText;
    public final LiveData<Boolean>                   hasGenres;
    public final LiveData<String>                    directorsText;
    public final LiveData<Boolean>                   hasDirectors;
    public final LiveData<String>                    actorsText;
    public final LiveData<Boolean>                   hasActors;
    public final LiveData<List<RecommendationRow>>   recommendationRows;
    public final LiveData<Boolean>                   socialShareEnabled;
    public final LiveData<String>                    shareUrl;
    public final LiveData<Boolean>                   hasCategory;

    /**
     * Package-private, built by ViewModelFactory; vendor must be non-null because its share
     * setting is read immediately.
     */
    VodDetailViewModel(LoginResponse loginResponse, Profile profile, Vendor vendor) {
        final EpgRatingRepository epgRatingRepository = new RealmRatingRepository(realm);

        final VodRepository          vodRepository;
        final LockedAssetRepository  lockedAssetRepository;
        final RecommendationRepository recommendationRepository;

        final RealmVodRepository realmVodRepository      = new RealmVodRepository(realm);

        final RecommendationApi  recommendationService   = ApiClient.getInstance()
                                                                    .createMwService(
                                                                    RecommendationApi.class);
        final VendorApi vendorApi = ApiClient.getInstance().createMwService(
        VendorApi.class);

        final VodApi vodApi = ApiClient.getInstance().createMwService(VodApi.class);

        recommendationRepository = new RecommendationRepository(
                loginResponse, profile, recommendationService);
        lockedAssetRepository = new LockedAssetRepository(loginResponse, profile, vendorApi);
        vodRepository = new VodRepository(loginResponse, profile, realmVodRepository, vodApi);

        vodId = new MutableLiveData<>();
        refreshTrigger = new MutableLiveData<>();

        // The inner switchMap turns each distinct id into the repository's resource stream. The
        // outer one unwraps it, mapping anything but a successful non-null result to an empty
        // LiveData, so vod never emits null.
        final LiveData<Vod> vod =
                Transformations.switchMap(Transformations.switchMap(Transformations.distinctUntilChanged(vodId), vodRepository::getVodById), resource -> {
                    if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                        return new MutableLiveData<>(resource.data);
                    } else {
                        return new MutableLiveData<>();
                    }
                });

        // A positive rating is resolved synchronously to its age entry. Zero or less emits an
        // explicit null, so ratingIcon clears instead of keeping the previous VOD's icon.
        final LiveData<EpgRating> epgRating = Transformations.switchMap(vod, v -> {
            if (v.getRating() > 0) {
                return new MutableLiveData<>(epgRatingRepository.getRatingByAge(v.getRating()));
            } else {
                return new MutableLiveData<>(null);
            }
        });

        // Keyed on the same distinct id but fetched independently of vod, so rows can arrive
        // before or without the VOD details.
        final LiveData<Resource<List<RecommendationRow>>> vodRecommendations =
                Transformations.switchMap(Transformations.distinctUntilChanged(vodId), vodIdValue -> recommendationRepository.getRecommendationRows(
                        "VOD", vodIdValue));

        // Emits only true, so loading is false once both the trigger and a VOD are present and has
        // no value before.
        loaded = Lives.zip(refreshTrigger, vod, (trigger, v) -> true);
        loading = Transformations.map(loaded, l -> !l);

        categoryId = Transformations.map(vod, v -> v.getCategoryId());
        imageUrl = Transformations.map(vod, v -> ImageUrls.size720Url(v.getImageUrl()));
        name = Transformations.map(vod, v -> v.getName());

        releaseDateAndDuration =
                Transformations.map(vod, v -> Pair.create(v.getReleaseDate(), v.getDuration()));
        // True when a release date exists or the duration is positive; for example, no date and
        // duration 0 give false.
        hasReleaseOrDuration = Transformations.map(releaseDateAndDuration,
                p -> p.first != null || (p.second != null && p.second > 0));
        ratingIcon = Transformations.map(epgRating, r -> r != null ? r.getIcon() : null);
        // combineLatest waits for both sides to hold a value, so hasRatingInfo appears only after
        // a VOD and its rating lookup have emitted. It is true if there is release or duration
        // info or a non-empty icon.
        hasRatingInfo = Transformations.map(Lives.combineLatest(hasReleaseOrDuration, ratingIcon, Pair::create),
                r -> r.first || !TextUtils.isEmpty(r.second));
        // Requires positive duration and follow, treated as seconds. Duration 5400 and follow 1800
        // leave 3600 seconds, or 60 minutes; 5430 and 1800 leave 3630 seconds, which also
        // truncates to 60.
        remainingMinutes = Transformations.map(vod, v -> {
            if (v.getDuration() > 0 && v.getFollow() > 0) {
                return (int) TimeUnit.SECONDS.toMinutes(v.getDuration() - v.getFollow());
            } else {
                return 0;
            }
        });
        // Rounded percentage: follow 1800 of duration 5400 is 33.33, giving 33.
        progressPercent = Transformations.map(vod, v -> {
            if (v.getDuration() > 0 && v.getFollow() > 0) {
                return (int) Math.round((double) v.getFollow() / (double) v.getDuration() * 100);
            } else {
                return 0;
            }
        });
        hasRemainingMinutes = Transformations.map(remainingMinutes, r -> r > 0);

        description = Transformations.map(vod, v -> v.getDescription());
        // Joins genre names with ", " in list order, so Drama and Crime become "Drama, Crime". An
        // empty list yields an empty string and hasGenres false.
        genresText = Transformations.map(vod, v -> {
            List<String> genres = new ArrayList<>();
            for (Genre genre: v.getGenres()) {
                genres.add(genre.getName());
            }
            return TextUtils.join(", ", genres);
        });
        hasGenres = Transformations.map(genresText, s -> !TextUtils.isEmpty(s));
        // Same joining rule for directors; an empty list makes hasDirectors false.
        directorsText = Transformations.map(vod, v -> {
            List<String> directors = new ArrayList<>();
            for (Person director: v.getDirectors()) {
                directors.add(director.getName());
            }
            return TextUtils.join(", ", directors);
        });
        hasDirectors = Transformations.map(directorsText, s -> !TextUtils.isEmpty(s));
        actorsText = Transformations.map(vod, v -> {
            List<String> actors = new ArrayList<>();
            for (Person actor: v.getActors()) {
                actors.add(actor.getName());
            }
            return TextUtils.join(", ", actors);
        });
        hasActors = Transformations.map(actorsText, s -> !TextUtils.isEmpty(s));
        // Unwraps the recommendation resource like vod, so only a success with data is emitted.
        recommendationRows = Transformations.switchMap(vodRecommendations, r -> {
            if (r.status == Resource.Status.SUCCESS && r.data != null) {
                return new MutableLiveData<>(r.data);
            } else {
                return new MutableLiveData<>();
            }
        });
        // Fixed at construction from the vendor and never updated afterwards.
        socialShareEnabled = new MutableLiveData<>(vendor.isSocialShareEnabled());
        // Share text is fetched per distinct id. Non-success results switch to an empty LiveData,
        // so shareUrl keeps its last value.
        shareUrl = Transformations.switchMap(
                                Transformations.switchMap(Transformations.distinctUntilChanged(vodId), lockedAssetRepository::getVodDetailShareText),
                                r -> r.status == Resource.Status.SUCCESS ? new MutableLiveData<>(r.data)
                                                                         : new MutableLiveData<String>());
        // False when the VOD has no category id, in which case categoryId emits null.
        hasCategory = Transformations.map(vod, v -> v.getCategoryId() != null);
    }

    /**
     * Closing the Realm here ends use of the local repositories created in the constructor.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }
}
