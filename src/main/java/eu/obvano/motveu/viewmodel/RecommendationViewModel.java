/*
 * Connects a RecommendationRepository, built from the login response, the profile and a middleware
 * RecommendationApi service, to a search text. Each search call sets the query. A text equal to
 * the previous one is dropped, and a new one switches the exposed LiveData over to the
 * repository's result for that text.
 */
package eu.obvano.motveu.viewmodel;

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

import java.util.List;

/**
 * Search: each new search text loads the matching rows.
 */
public class RecommendationViewModel extends ViewModel {

    private final RecommendationRepository repository;
    private final MutableLiveData<String> query = new MutableLiveData<>();
    private final LiveData<Resource<List<RecommendationRow>>> recommendations;

    RecommendationViewModel(final LoginResponse loginResponse, final Profile profile) {

        final RecommendationApi recommendationApi = ApiClient.getInstance().createMwService(RecommendationApi.class);
        repository = new RecommendationRepository(loginResponse, profile, recommendationApi);
        // switchMap stops forwarding the previous search's results when a new query arrives.
        // Nothing loads until search is first called and the result is observed.
        recommendations = Transformations.switchMap(Transformations.distinctUntilChanged(query), repository::searchRows);
    }

    public void search(final String text) {

        query.setValue(text);
    }

    public LiveData<Resource<List<RecommendationRow>>> getRecommendations() {

        return recommendations;
    }
}
