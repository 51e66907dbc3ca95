/*
 * Exposes VOD recommendation rows to the UI through a repository built from the login, the
 * profile, a Realm-backed local store and an API service. Homepage rows reach observers through
 * one MediatorLiveData, created on first request and rewired to a new repository LiveData on each
 * refresh. Genre rows come straight from the repository.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.VodApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.VodRepository;
import eu.obvano.motveu.repository.realm.RealmVodRepository;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.List;

public class RecommendationRowsViewModel extends ViewModel {
    /**
     * Opened with the view model and handed to the local repository, so it has to stay open until
     * onCleared closes it.
     */
    private final Realm   realm       = Realm.getDefaultInstance();
    private final VodRepository   repository;

    private MediatorLiveData<Resource<List<RecommendationRow>>> rowsSource;
    private LiveData<Resource<List<RecommendationRow>>>   rows;

    RecommendationRowsViewModel(LoginResponse loginResponse, Profile profile) {
        final RealmVodRepository realmVodRepository = new RealmVodRepository(realm);
        final VodApi             vodApi             = ApiClient.getInstance().createMwService(
        VodApi.class);

        repository = new VodRepository(loginResponse, profile, realmVodRepository, vodApi);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public LiveData<Resource<RecommendationRow>> getRecommendationRow(long id) {
        return repository.getGenreRecommendationRow(id);
    }

    public LiveData<Resource<List<RecommendationRow>>> getRecommendationRows() {
        if (rowsSource == null) {
            rowsSource = new MediatorLiveData<>();
            refreshRecommendationRows();
        }
        return rowsSource;
    }

    public void refreshRecommendationRows() {
        // Before the first getRecommendationRows call there is no mediator yet, so a refresh does
        // nothing.
        if (rowsSource != null) {
            if (rows != null) {
                // Detaching the previous load keeps its late results from overwriting the new
                // ones.
                rowsSource.removeSource(rows);
            }
            rows = repository.getVodHomepageRows();
            rowsSource.addSource(rows, rowsSource::setValue);
        }
    }
}
