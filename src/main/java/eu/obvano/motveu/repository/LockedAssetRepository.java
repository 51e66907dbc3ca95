/*
 * Fetches locked-asset placeholders and social share texts for channels, VOD and EPG events from
 * VendorApi, each exposed as LiveData of Resource. Every public method builds an anonymous
 * DirectNetworkResource. Its fetchFromNetwork puts one id into a map, wraps the map in an MwBody,
 * adds profile headers built from the stored login token and profile id, and adapts the resulting
 * Retrofit Call with CallLiveData. Nothing here reads or writes a local store. The three
 * references are fixed at construction, and the token and profile id are read from them each time
 * a request is built.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class LockedAssetRepository {
    /**
     * Supplies the customers token for every request's headers; the token is read when each
     * request is built, not copied into this class.
     */
    private final LoginResponse loginResponse;
    /**
     * Its id goes into the profile headers, so every request from this instance is tied to this
     * one profile.
     */
    private final Profile profile;
    private final VendorApi vendorApi;

    public LockedAssetRepository(LoginResponse loginResponse, Profile profile, VendorApi vendorApi) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.vendorApi = vendorApi;
    }

    /**
     * Requests the text and image placeholder for a locked channel. The id goes out under the body
     * key channelsId, which must match the name the server reads.
     */
    public LiveData<Resource<LockedAssetPlaceholder>> getLockedChannelPlaceholder(long channelId) {
        return new DirectNetworkResource<LockedAssetPlaceholder>() {
            @Override
            LiveData<ApiResponse<LockedAssetPlaceholder>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("channelsId", channelId);

                // The headers are built here on each fetch from the current token and profile id
                // rather than held in a field.
                Call<CsmsResponse<LockedAssetPlaceholder>> call = vendorApi.getLockedChannelTextImage(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                // CallLiveData adapts the Call into the LiveData of ApiResponse that
                // DirectNetworkResource expects; this method only creates the Call, and
                // CallLiveData runs it.
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * Follows the same flow as the channel placeholder, but the id goes under vodsId and the
     * request hits the VOD lock endpoint.
     */
    public LiveData<Resource<LockedAssetPlaceholder>> getLockedVodPlaceholder(long vodId) {
        return new DirectNetworkResource<LockedAssetPlaceholder>() {
            @Override
            LiveData<ApiResponse<LockedAssetPlaceholder>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("vodsId", vodId);

                Call<CsmsResponse<LockedAssetPlaceholder>> call = vendorApi.getLockedVodTextImage(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * Fetches the share text for an EPG event's detail page, keyed by epgEventsId, the same key
     * getEventWatchingNowText uses.
     */
    public LiveData<Resource<String>> getEventDetailShareText(long epgEventsId) {
        return new DirectNetworkResource<String>() {
            @Override
            LiveData<ApiResponse<String>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("epgEventsId", epgEventsId);

                Call<CsmsResponse<String>> call = vendorApi.getSocialShareEventDetailText(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * Differs from getEventDetailShareText only in the endpoint, so both send identical headers
     * and bodies for the same event id.
     */
    public LiveData<Resource<String>> getEventWatchingNowText(long epgEventsId) {
        return new DirectNetworkResource<String>() {
            @Override
            LiveData<ApiResponse<String>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("epgEventsId", epgEventsId);

                Call<CsmsResponse<String>> call = vendorApi.getSocialShareEventWatchingNowText(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * Fetches the VOD share text for the detail page, keyed by vodsId like the locked VOD
     * placeholder.
     */
    public LiveData<Resource<String>> getVodDetailShareText(long vodId) {
        return new DirectNetworkResource<String>() {
            @Override
            LiveData<ApiResponse<String>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("vodsId", vodId);

                Call<CsmsResponse<String>> call = vendorApi.getSocialShareVodDetailText(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * The watching-now variant of the VOD share text: same body and headers as
     * getVodDetailShareText, different endpoint.
     */
    public LiveData<Resource<String>> getVodWatchingNowText(long vodId) {
        return new DirectNetworkResource<String>() {
            @Override
            LiveData<ApiResponse<String>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                data.put("vodsId", vodId);

                Call<CsmsResponse<String>> call = vendorApi.getSocialShareVodWatchingNowText(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }
}
