/*
 * Fetches recommendation rows for an item identified by an id and type pair. A request is made
 * once both itemId and itemType have values, and again whenever either one changes. A successful
 * result passes its data through, and any other status gives an empty list.
 */
package eu.obvano.motveu.viewmodel;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import java.util.Collections;
import java.util.List;

public class EventRecommendationsViewModel extends ViewModel {
    /**
     * Both inputs must be set before anything is requested, because combineLatest waits for each
     * of them.
     */
    public final MutableLiveData<Long> itemId;
    public final MutableLiveData<String> itemType;

    public final LiveData<List<RecommendationRow>> recommendations;

    EventRecommendationsViewModel(LoginResponse response, Profile profile) {
        RecommendationApi api = ApiClient.getInstance()
                .createMwService(RecommendationApi.class);

        RecommendationRepository repository = new RecommendationRepository(
                response, profile, api);

        this.itemId = new MutableLiveData<>();
        this.itemType = new MutableLiveData<>();

        // LOADING and ERROR both map to an empty list, so the shown list clears while a new
        // request is in flight.
        recommendations = Transformations.switchMap(Transformations.switchMap(
                com.snakydesign.livedataextensions.Lives.combineLatest(itemId, itemType, Pair::create),
                p -> repository.getRecommendationRows(p.second, p.first)),
                result -> result.status == Resource.Status.SUCCESS ?
                        new MutableLiveData<>(result.data) : new MutableLiveData<>(Collections.emptyList()));
    }
}
