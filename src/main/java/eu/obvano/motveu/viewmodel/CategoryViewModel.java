/*
 * Builds the observable state of a category screen from two inputs, a category id and a refresh
 * trigger. Each distinct id is fetched through the recommendation repository. A successful
 * envelope yields the category and its recommendation rows, while other resource states emit
 * nothing, so the screen keeps its previous values. Display fields such as image, name, follow
 * subtitle, progress and description are all mapped from one category stream. That stream is held
 * back until the refresh trigger has also been set.
 */
package eu.obvano.motveu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.snakydesign.livedataextensions.Lives;

import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Category;
import eu.obvano.motveu.model.CategoryEnvelope;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.utils.RecommendationUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CategoryViewModel extends ViewModel {
    /**
     * Input set by the screen; setting the current id again is filtered out below and does not
     * refetch.
     */
    public final MutableLiveData<Long>   categoryId;
    /**
     * The value is ignored; it only has to be set for category and loaded to emit.
     */
    public final MutableLiveData<Object> refreshTrigger;

    private final LiveData<Category> category;

    public final LiveData<Boolean> loaded;
    public final LiveData<Boolean> loading;

    public final LiveData<String> imageUrl;
    public final LiveData<String> name;
    public final LiveData<String> followText;
    public final LiveData<Boolean> hasFollowText;
    public final LiveData<Integer> remainingMinutes;
    public final LiveData<Integer> progressPercent;
    public final LiveData<Boolean> hasRemainingMinutes;

    public final LiveData<String>                  description;
    public final LiveData<List<RecommendationRow>> recommendationRows;

    /**
     * Package-private, built by ViewModelFactory with its stored login response and profile.
     */
    CategoryViewModel(LoginResponse loginResponse, Profile profile) {
        final RecommendationRepository recommendationRepository;

        final RecommendationApi recommendationService = ApiClient.getInstance()
                                                                 .createMwService(
                                                                 RecommendationApi.class);

        recommendationRepository = new RecommendationRepository(loginResponse,
                profile,
                recommendationService);

        categoryId = new MutableLiveData<>();
        refreshTrigger = new MutableLiveData<>();

        final LiveData<Resource<CategoryEnvelope>> value = Transformations.switchMap(Transformations.distinctUntilChanged(categoryId),
                recommendationRepository::getCategory);

        // Non-success resources switch to an empty MutableLiveData, which holds no value, so
        // category never emits null and keeps its last value during reloads or errors.
        category = Lives.zip(refreshTrigger, Transformations.switchMap(value, v -> {
                    if (v.status == Resource.Status.SUCCESS) {
                        return new MutableLiveData<>(v.data.getCategory());
                    } else {
                        return new MutableLiveData<>();
                    }
                }),
                CategoryPassthroughFunction.INSTANCE);

        // Only ever carries true, so loading emits false once a category has arrived and has no
        // value before that.
        loaded = Lives.zip(refreshTrigger, category, (refresh, c) -> true);
        loading = Transformations.map(loaded, v -> !v);
        imageUrl = Transformations.map(category, v -> ImageUrls.size720Url(v.getImageUrl()));
        name = Transformations.map(category, Category::getName);
        followText = Transformations.map(category, v -> {
            if (v.getFollow() != null) {
                return RecommendationUtils.getRecommendationSubtitle(v.getFollow());
            } else {
                return null;
            }
        });
        hasFollowText = Transformations.map(followText, v -> !TextUtils.isEmpty(v));
        remainingMinutes = Transformations.map(category, v -> {
            // Both duration and follow must be positive and are treated as seconds. For example,
            // duration 3600 and follow 1500 leave 2100 seconds, or 35 minutes; 2130 seconds would
            // also truncate to 35. If follow exceeds duration the result is negative and
            // hasRemainingMinutes is false.
            if (v.getFollow() != null && v.getFollow().getDuration() > 0 &&
                    v.getFollow().getFollow() > 0) {
                return (int) TimeUnit.SECONDS.toMinutes(v.getFollow().getDuration() -
                    v.getFollow().getFollow());
            } else {
                return 0;
            }
        });
        progressPercent = Transformations.map(category, v -> {
            if (v.getFollow() != null && v.getFollow().getDuration() > 0 &&
                    v.getFollow().getFollow() > 0) {
                // Rounds to the nearest percent: follow 1500 of duration 3600 is 41.67, giving 42.
                return (int) Math.round(
                        (double) v.getFollow().getFollow() / (double) v.getFollow().getDuration() *
                        100);
            } else {
                return 0;
            }
        });
        hasRemainingMinutes = Transformations.map(remainingMinutes, r -> r > 0);
        // A non-empty description on the follow recommendation takes priority over the category's
        // own description.
        description = Transformations.map(category, category -> {
            Recommendation follow = category.getFollow();
            if (follow != null && !TextUtils.isEmpty(follow.getDescription())) {
                return follow.getDescription();
            }else{
                return category.getDescription();
            }
        });

        // Uses the same fetched envelope as category but is not gated by refreshTrigger.
        recommendationRows = Transformations.switchMap(value, r -> {
            if (r.status == Resource.Status.SUCCESS) {
                return new MutableLiveData<>(r.data.getRecommendationRows());
            } else {
                return new MutableLiveData<>();
            }
        });
    }

    /**
     * Reads the latest category synchronously and returns null until category holds a value.
     */
    public  Recommendation getFollow(){
        if (category != null) {
            if (category.getValue() != null) {
                return category.getValue().getFollow();
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
}
