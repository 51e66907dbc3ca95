/*
 * Builds the recordings screen state from a RecordingRepository backed by a Realm instance and two
 * middleware services. One trigger LiveData feeds two switchMap chains, one for the recordings
 * resource and one for the report, so pushing a new object into trigger reloads both. The
 * recordings resource is then split into recommendations, isLoading and isEmpty, and the Realm
 * opened in the constructor is closed in onCleared.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.repository.realm.RealmRecordingRepository;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.RecordingsReport;
import eu.obvano.motveu.repository.RecordingRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.List;

/**
 * ViewModel for Recordings Screen
 */
public class RecordingsViewModel extends ViewModel {
    /**
     * Opened in the constructor and owned by this ViewModel until onCleared closes it.
     */
    private final Realm realm;

    public final MutableLiveData<Object> trigger;
    public final LiveData<RecordingsReport> report;
    public final LiveData<List<RecommendationRow>> recommendations;
    public final LiveData<Boolean> isLoading;
    public final LiveData<Boolean> isEmpty;

    /**
     * Default Class Constructor
     *
     * @param loginResponse LoginResponse (tokens data)
     * @param profile       User Profile
     */
    RecordingsViewModel(LoginResponse loginResponse, Profile profile) {
        super();

        realm = Realm.getDefaultInstance();
        RealmRecordingRepository recordingDb = new RealmRecordingRepository(realm);

        CustomerApi customerApi = ApiClient.getInstance().createMwService(CustomerApi.class);
        RecordingApi recordingApi = ApiClient.getInstance().createMwService(RecordingApi.class);
        RecordingRepository recordingRepository = new RecordingRepository(loginResponse, profile, customerApi, recordingDb, recordingApi);

        // Starts with a value so both chains load once observed; distinctUntilChanged compares
        // with Object.equals, which is identity here, so only a new Object instance causes a
        // reload.
        trigger = new MutableLiveData<>(new Object());
        LiveData<Resource<List<RecommendationRow>>> recordings = Transformations.switchMap(Transformations.distinctUntilChanged(trigger), t -> recordingRepository.getRecordings());
        report = Transformations.switchMap(Transformations.distinctUntilChanged(trigger), t -> recordingRepository.getRecordingsReport());
        recommendations = Transformations.switchMap(recordings, resource -> {
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                // Only a successful, non-null result is emitted; on loading or error the switch
                // goes to a LiveData with no value, so observers keep the last list they received.
                return new MutableLiveData<>(resource.data);
            } else {
                return new MutableLiveData<>();
            }
        });
        isLoading = Transformations.map(recordings, resource -> resource.status == Resource.Status.LOADING);
        // True only for a successful empty list, so an error or a loading state never reports the
        // screen as empty.
        isEmpty = Transformations.map(recordings, resource -> resource.status == Resource.Status.SUCCESS && resource.data != null && resource.data.isEmpty());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }
}
