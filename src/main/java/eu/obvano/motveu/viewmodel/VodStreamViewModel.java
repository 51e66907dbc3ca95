/*
 * Backs VOD playback. It holds the current vod id and exposes the VOD's details through a
 * MediatorLiveData whose repository source is swapped whenever the id changes. It also requests
 * stream URLs from the middleware. loadStream sends device identification, blacklisted edges and
 * the id in one request, then converts the untyped reply into a VodStream and keeps the last
 * parsed stream for getStream. The locked-asset placeholder and watching-now text are fetched anew
 * on each call using the current id.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.api.VodApi;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vod;
import eu.obvano.motveu.model.VodStream;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.VodRepository;
import eu.obvano.motveu.repository.realm.RealmVodRepository;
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

public class VodStreamViewModel extends ViewModel {
    /**
     * The single LiveData handed to observers; its source changes underneath it when vodId
     * changes.
     */
    private MediatorLiveData<Resource<Vod>> vodResult;
    private LiveData<Resource<Vod>> vodSource;
    private VodStream stream;
    private LoginResponse loginResponse;
    private Profile profile;
    /**
     * Zero means unset; refreshVodSource skips any id not above zero.
     */
    private long vodId;

    /**
     * Handle for the latest stream request, cancelled when a newer loadStream starts.
     */
    private         Call<CsmsResponse<Object>> streamCallHandle;
    private final   VodApi          streamService;
    private final   Gson                gson;
    private final   VodRepository       vodRepository;
    private final   Realm realm;
    private final   LockedAssetRepository lockedAssetRepository;


    /**
     * Package-private, built by ViewModelFactory; one VodApi instance serves both the repository
     * and the stream requests.
     */
    VodStreamViewModel(LoginResponse loginResponse, Profile profile, Edge edge) {
        this.loginResponse = loginResponse;
        this.profile = profile;

        realm = Realm.getDefaultInstance();
        final RealmVodRepository realmVodRepository = new RealmVodRepository(realm);

        gson = new GsonBuilder().create();
        streamService = ApiClient.getInstance().createMwService(VodApi.class);
        final VendorApi  vendorApi  = ApiClient.getInstance()
                                                        .createMwService(
                                                        VendorApi.class);
        vodRepository = new VodRepository(loginResponse, profile, realmVodRepository, streamService);

        lockedAssetRepository = new LockedAssetRepository(loginResponse, profile, vendorApi);
    }

    /**
     * Acts only when an id is set and the mediator exists, so setVodId and getVodLiveData can be
     * called in either order; whichever comes second attaches the source. The old source is
     * removed first so the previous VOD cannot overwrite the new one.
     */
    private void refreshVodSource() {
        if (vodId > 0 && vodResult != null) {
            if (vodSource != null) {
                vodResult.removeSource(vodSource);
            }
            vodSource = vodRepository.getVodById(vodId);
            vodResult.addSource(vodSource, vodResult::setValue);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();

    }

    public VodStream getStream() {
        return stream;
    }
    /**
     * Creates the mediator on the first call and, if vodId is already set, attaches its source
     * immediately.
     */
    public LiveData<Resource<Vod>> getVodLiveData() {
        if (vodResult == null) {
            vodResult = new MediatorLiveData<>();
            refreshVodSource();
        }
        return vodResult;
    }

    /**
     * Returns the data of the latest resource, which can be null while loading or after an error.
     * A MediatorLiveData only updates while it is observed.
     */
    public Vod getVod() {
        return vodResult != null && vodResult.getValue() != null ? vodResult.getValue().data
                                                                 : null;
    }


    /**
     * Returns a new LiveData on each call, bound to vodId at that moment; called before setVodId
     * it passes 0.
     */
    public LiveData<Resource<LockedAssetPlaceholder> > getLockedAssetPlaceholder()
    {
        return lockedAssetRepository.getLockedVodPlaceholder(vodId);
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public Profile getProfile() {
        return profile;
    }

    public LiveData<Resource<String> > getWatchingNowText()
    {
        return lockedAssetRepository.getVodWatchingNowText(vodId);
    }

    /**
     * Works from its own vodId argument, independent of the field set by setVodId. Each call
     * returns a fresh LiveData, so earlier callers do not see later results.
     */
    public LiveData<ApiResponse<VodStream>> loadStream(long vodId) {
        if ( streamCallHandle != null )
        {
            streamCallHandle.cancel();
        }
        final MutableLiveData<ApiResponse<VodStream>> streamResult = new MutableLiveData<>();
        final Map<String, Object>   body         = new HashMap<>();

        body.put("devices_identification", DeviceIdentification.getDeviceInfo());
        body.put("devices_hash", DeviceIdentification.getInstallationId());
        body.put("nonpreferredEdgesIds", EdgeBlacklist.getInstance().getBlacklistedEdges());
        body.put("vods_id", vodId);
        // Requests the stream in dash format.
        body.put("type", "dash");

        streamCallHandle = streamService.getVodStreamUrl(
                RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()),
new MwBody(body));
        streamCallHandle.enqueue(new ApiCallback<Object>() {
            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                streamResult.setValue(ApiResponse.withError(error));
            }

            @Override
            protected void onMiddlewareError(int code, Object data) {
                super.onMiddlewareError(code, data);
                streamResult.setValue(ApiResponse.withStatus(code));
            }

            @Override
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                // The reply arrives as an untyped Object, so it is serialised back to JSON and
                // parsed into VodStream.
                String streamJson = gson.toJson(result);
                try {
                    stream = gson.fromJson(streamJson, VodStream.class);
                    streamResult.setValue(ApiResponse.success(stream));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    stream = null;
                    onError(e);
                }
            }
        });
        return streamResult;
    }

    public long getVodId() {
        return vodId;
    }

    /**
     * Swaps the details source at once if getVodLiveData has already been called.
     */
    public void setVodId(long vodId) {
        this.vodId = vodId;
        refreshVodSource();
    }
}
