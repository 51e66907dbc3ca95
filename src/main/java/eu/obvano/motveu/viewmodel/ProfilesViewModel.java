/*
 * Loads the customer's profile list from the middleware and exposes the latest result as LiveData,
 * with lookup by position. setLoginResponse must run before getProfiles or refreshProfiles,
 * because each request builds its token header from that response. Refreshing deletes every
 * channel in the local Realm channel store before the profile request is sent again.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.ProfileApi;
import eu.obvano.motveu.database.ChannelRepository;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ProfilesViewModel extends ViewModel {
    private LoginResponse                  loginResponse;
    private MutableLiveData<ApiResponse<List<Profile>>>   profiles;

    private Call<CsmsResponse<List<Profile>>>    profilesCall;
    private final   Realm               realm = Realm.getDefaultInstance();
    private final   ChannelRepository channelRepository = new RealmChannelRepository(realm);
    private final   ProfileApi       profileService = ApiClient.getInstance()
                                                       .createMwService(ProfileApi.class);

    /**
     * Sends an empty body map, and whatever ApiResponse the callback reports replaces the value of
     * profiles. The call handle is kept so onCleared can cancel a request still in flight.
     */
    private void loadProfiles() {
        final HashMap<String, Object> body = new HashMap<>();
        profilesCall = profileService.getProfiles(
                RequestHeaders.createTokenHeaders(loginResponse.getCustomersToken()),
                new MwBody(body));
        profilesCall.enqueue(new ApiCallback<List<Profile>>() {
            @Override
            protected void onResult(ApiResponse<List<Profile>> result) {
                super.onResult(result);
                profiles.setValue(result);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (profilesCall != null) {
            profilesCall.cancel();
        }
        realm.close();
    }

    /**
     * Expects getProfiles to have run first; otherwise profiles is still null when the callback
     * sets it.
     */
    public void refreshProfiles() {
        channelRepository.deleteAll();
        loadProfiles();
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Returns null rather than throwing when nothing is loaded or the position is out of range.
     * With three profiles, positions 0 to 2 are valid and 3 yields null.
     */
    public Profile getProfile(int position) {
        return profiles != null && profiles.getValue() != null
               && profiles.getValue().data != null
               && position >= 0 && position < profiles.getValue()
                                                             .data.size()
               ? profiles.getValue().data.get(position)
               : null;
    }

    /**
     * The first call creates the LiveData and starts the request; later calls reuse it without
     * reloading.
     */
    public LiveData<ApiResponse<List<Profile>>> getProfiles() {
        if (profiles == null) {
            profiles = new MutableLiveData<>();
            loadProfiles();
        }
        return profiles;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }
}
