/*
 * Exposes recommendation home rows, and single rows by id, from a RecommendationRepository built
 * from the login response, the profile and a middleware RecommendationApi. Home rows reach
 * observers through one MediatorLiveData that holds a single repository source at a time. That
 * source is created lazily by getRecommendations and swapped by refresh, so observers keep the
 * same object across reloads. A default Realm instance is held for the view model's life and
 * closed in onCleared.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.List;

public class RecommendationsViewModel extends ViewModel {

    private final Realm realm;
    private final RecommendationRepository repository;
    private LiveData<Resource<List<RecommendationRow>>> recommendationsSource;
    private MediatorLiveData<Resource<List<RecommendationRow>>> recommendations;

    RecommendationsViewModel(final LoginResponse loginResponse, final Profile profile) {

        realm = Realm.getDefaultInstance();
        final ApiClient apiClient = ApiClient.getInstance();
        final RecommendationApi recommendationApi = apiClient.createMwService(RecommendationApi.class);
        repository = new RecommendationRepository(loginResponse, profile, recommendationApi);
    }

    @Override protected void onCleared() {

        super.onCleared();

        realm.close();
    }

    public LiveData<Resource<List<RecommendationRow>>> getRecommendations() {

        // The mediator is built only once and later calls return it unchanged. If refresh ran
        // first, the mediator already holds a source, so none is added here.
        if (recommendations == null) {
            if (recommendationsSource == null) {
                recommendationsSource = repository.getHomeRows();
            }
            recommendations = new MediatorLiveData<>();
            recommendations.addSource(recommendationsSource, recommendations::setValue);
        }

        return recommendations;
    }

    /**
     * Each call asks the repository anew, so repeated calls for the same id get separate LiveData
     * objects.
     */
    public LiveData<Resource<RecommendationRow>> getRecommendationRow(final long id) {

        return repository.getRow(id);
    }

    public void refresh() {

        // When refresh runs before getRecommendations, the mediator is created here, and the later
        // getter returns this same instance.
        if (recommendations == null) {
            recommendations = new MediatorLiveData<>();
        }

        // Swap the previous source for a freshly loaded one
        if (recommendationsSource != null) {
            recommendations.removeSource(recommendationsSource);
        }

        recommendationsSource = repository.getHomeRows();
        recommendations.addSource(recommendationsSource, recommendations::setValue);
    }
}
