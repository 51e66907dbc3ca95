/*
 * Backs the recording player. It tracks which recording is shown, exposes it from the recording
 * repository, and requests a DASH stream URL for an EPG event. Both setRecordingId and
 * getRecording call reloadRecording, which only wires a source once the id is above zero and the
 * mediator exists, so the two may be called in either order. The last parsed stream is kept for
 * getStream. onCleared cancels the in-flight stream request and closes the Realm instance opened
 * in the constructor.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.repository.realm.RealmRecordingRepository;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recording;
import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.RecordingRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.DeviceIdentification;
import eu.obvano.motveu.utils.EdgeBlacklist;
import eu.obvano.motveu.utils.RequestHeaders;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * ViewModel for RecordingPlayer
 */
public class RecordingPlayerViewModel extends ViewModel {
    private final RecordingRepository recordingRepository;
    private final LockedAssetRepository lockedAssetRepository;
    private final RecordingApi streamApi;
    private final Realm realm;
    /**
     * Zero means no recording has been chosen yet; reloadRecording ignores it.
     */
    private long recordingId;
    private RecordingStream stream;
    /**
     * Created lazily by getRecording and kept across id changes; recordingSource is the repository
     * LiveData currently attached to it.
     */
    private MediatorLiveData<Resource<Recording>> recordingLiveData;
    private LiveData<Resource<Recording>> recordingSource;
    private Call<CsmsResponse<Object>> streamRequest;
    private final Gson gson = new GsonBuilder().create();
    private LoginResponse loginResponse;
    private Profile profile;

    /**
     * Default Constructor
     *
     * @param loginResponse LoginResponse instance
     * @param profile       Profile instance
     */
    RecordingPlayerViewModel(LoginResponse loginResponse, Profile profile, Edge edge) {
        super();
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.realm = Realm.getDefaultInstance();

        // The Realm-backed repository shares this ViewModel's Realm instance, which onCleared
        // closes.
        RealmRecordingRepository recordingDb = new RealmRecordingRepository(realm);
        CustomerApi customerApi = ApiClient.getInstance().createMwService(CustomerApi.class);
        VendorApi vendorApi = ApiClient.getInstance().createMwService(VendorApi.class);
        streamApi = ApiClient.getInstance().createMwService(RecordingApi.class);

        recordingRepository = new RecordingRepository(loginResponse, profile, customerApi, recordingDb, streamApi);
        lockedAssetRepository = new LockedAssetRepository(loginResponse, profile, vendorApi);
    }

    /**
     * Reloads the recording resource
     */
    private void reloadRecording() {
        // For example, setRecordingId(42) before getRecording does nothing here because the
        // mediator is null; the later getRecording call creates the mediator and loads 42.
        if (recordingId > 0 && recordingLiveData != null) {
            // The previous source is detached first, so emissions for an earlier recording can no
            // longer overwrite the mediator's value.
            if (recordingSource != null) recordingLiveData.removeSource(recordingSource);
            recordingSource = recordingRepository.getRecordingById(recordingId);
            recordingLiveData.addSource(recordingSource, recordingLiveData::setValue);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (streamRequest != null) streamRequest.cancel();
        realm.close();
    }

    /**
     * Returns 0 when no recording has been loaded yet.
     */
    public long getChannelId() {
        Recording recording = getCurrentRecording();
        return recording != null ? recording.getChannelId() : 0L;
    }

    /**
     * @return Recording LiveData
     */
    public LiveData<Resource<Recording>> getRecording() {
        if (recordingLiveData == null) {
            recordingLiveData = new MediatorLiveData<>();
            reloadRecording();
        }
        return recordingLiveData;
    }

    /**
     * @return Recording instance
     */
    public Recording getCurrentRecording() {
        // Reads the mediator's last value; this is null before the repository emits, and also when
        // the current Resource carries no data.
        return recordingLiveData != null && recordingLiveData.getValue() != null
                ? recordingLiveData.getValue().data
                : null;
    }

    /**
     * @return Stream instance
     */
    public RecordingStream getStream() {
        return stream;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public Profile getProfile() {
        return profile;
    }

    public LiveData<Resource<String>> getWatchingNowText() {
        // Uses recordingId as it is at call time, so it passes 0 if no id was set; each call
        // returns a new LiveData from the repository.
        return lockedAssetRepository.getEventWatchingNowText(recordingId);
    }

    /**
     * Requests a stream for the given epgID
     *
     * @param epgId EPG Event ID
     * @return LiveData with request response
     */
    public LiveData<ApiResponse<RecordingStream>> requestStream(long epgId) {
        // Cancels any earlier stream request so that streamRequest holds only the newest call,
        // which onCleared cancels.
        if (streamRequest != null) streamRequest.cancel();

        MutableLiveData<ApiResponse<RecordingStream>> result = new MutableLiveData<>();

        // The request body carries the device info and installation id, the edges currently listed
        // in EdgeBlacklist as non-preferred, the EPG event id, and a fixed stream type of dash.
        Map<String, Object> body = new HashMap<>();
        body.put("devices_identification", DeviceIdentification.getDeviceInfo());
        body.put("devices_hash", DeviceIdentification.getInstallationId());
        body.put("nonpreferredEdgesIds", EdgeBlacklist.getInstance().getBlacklistedEdges());
        body.put("epg_events_id", epgId);
        body.put("type", "dash");

        // Headers are built from the customer token and the profile id that were captured in the
        // constructor.
        streamRequest = streamApi.getRecordingStreamUrl(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(body));
        streamRequest.enqueue(new ApiCallback<Object>() {

            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                result.setValue(ApiResponse.withError(error));
            }

            @Override
            protected void onMiddlewareError(int code, Object data) {
                super.onMiddlewareError(code, data);
                result.setValue(ApiResponse.withStatus(code));
            }

            @Override
            protected void onSuccess(Object body) {
                super.onSuccess(body);
                try {
                    // stream is assigned before the result is posted, so getStream matches what
                    // observers receive. On a parse failure, stream is cleared and the error is
                    // reported through onError.
                    stream = gson.fromJson(gson.toJson(body), RecordingStream.class);
                    result.setValue(ApiResponse.success(stream));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    stream = null;
                    onError(e);
                }
            }
        });

        return result;
    }

    /**
     * @param recordingId Recording ID
     */
    public void setRecordingId(long recordingId) {
        // If getRecording has already created the mediator, the new id is loaded immediately;
        // otherwise it is loaded when the mediator is first requested.
        this.recordingId = recordingId;
        reloadRecording();
    }
}
