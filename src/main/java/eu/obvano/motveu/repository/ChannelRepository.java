/*
 * Provides channel lists, single channels and stream addresses for the logged-in profile by
 * combining a local channel store with middleware calls. List and single-channel reads each build
 * a NetworkBoundResource whose hooks read from the DAO, fetch through fetchChannelsByType or the
 * channel-data call, and write back only while the DAO is open. Stream addresses skip the store
 * and go through DirectNetworkResource. List caches are kept per channel type, with null standing
 * for the unfiltered list, and count as stale after 30 minutes or when no update timestamp exists.
 * Every request carries headers built from the customer token and the profile id.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.DeviceIdentification;
import eu.obvano.motveu.utils.EdgeBlacklist;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class ChannelRepository {
    private static final long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(30);

    private final LoginResponse loginResponse;
    private final Profile profile;
    private final eu.obvano.motveu.database.ChannelRepository channelDao;
    private final eu.obvano.motveu.api.ChannelApi channelApi;
    /**
     * Used by fetchTvStream to turn the untyped success body back into a TvStream.
     */
    private final Gson gson;

    public ChannelRepository(LoginResponse loginResponse, Profile profile, eu.obvano.motveu.database.ChannelRepository channelDao, eu.obvano.motveu.api.ChannelApi channelApi) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.channelDao = channelDao;
        this.channelApi = channelApi;

        gson = new GsonBuilder().create();
    }

    /**
     * A null type leaves the "type" key out of the request body, and getChannels relies on this to
     * request the list without a type filter.
     */
    private LiveData<ApiResponse<List<Channel>>> fetchChannelsByType(String type) {
        Map<String, Object> body = new HashMap<>();
        if (type != null) {
            body.put("type", type);
        }
        Call<CsmsResponse<List<Channel>>> call = channelApi.getSubscribedAndLockedChannels(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(body));
        return new CallLiveData<>(call);
    }

    /**
     * Unlike the list calls, this method enqueues the request itself and reports through a
     * MutableLiveData, because the success body arrives as a plain Object and has to be converted
     * first.
     */
    private LiveData<ApiResponse<TvStream>> fetchTvStream(long channelId, long timestamp) {
        MutableLiveData<ApiResponse<TvStream>> result = new MutableLiveData<>();

        Map<String, Object> body = new HashMap<>();
        body.put("devices_identification", DeviceIdentification.getDeviceInfo());
        body.put("devices_hash", DeviceIdentification.getInstallationId());
        // Sends the edge ids that the EdgeBlacklist singleton holds at the moment of the call.
        body.put("nonpreferredEdgesIds", EdgeBlacklist.getInstance().getBlacklistedEdges());
        body.put("channels_id", channelId);
        body.put("type", "dash");
        body.put("mcast", false);

        // A zero or negative timestamp leaves the key out entirely. Integer division truncates, so
        // 90,500 ms becomes 90 s.
        if (timestamp > 0) {
            // Timestamp should be seconds, not milliseconds
            body.put("timestamp", timestamp / 1000);
        }

        channelApi.getStreamUrl(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(body)).enqueue(new ApiCallback<Object>() {
            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                result.setValue(ApiResponse.withError(error));
            }

            @Override
            protected void onMiddlewareError(int code, Object error) {
                super.onMiddlewareError(code, error);
                // Only the status code is kept; the error payload is dropped.
                result.setValue(ApiResponse.withStatus(code));
            }

            @Override
            protected void onSuccess(Object body) {
                super.onSuccess(body);
                // The body is serialised back to JSON and parsed as a TvStream. A
                // JsonSyntaxException is routed to onError, so observers receive an error response
                // instead of no value at all.
                String json = gson.toJson(body);
                try {
                    TvStream data = gson.fromJson(json, TvStream.class);
                    result.setValue(ApiResponse.success(data));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    onError(e);
                }
            }
        });
        return result;
    }

    /**
     * A synchronous lookup straight from the DAO, with no network fallback. getChannelById is the
     * observable variant that fetches when the row is missing.
     */
    public Channel getChannel(long channelId) {
        return channelDao.getById(channelId);
    }

    public LiveData<Resource<List<Channel>>> getChannels() {
        return getChannels(false);
    }

    /**
     * Uses null as the type throughout, so the unfiltered list has its own cache timestamp and
     * replacement set, separate from the per-type lists.
     */
    public LiveData<Resource<List<Channel>>> getChannels(final boolean isForcedRefresh) {
        return new NetworkBoundResource<List<Channel>, List<Channel>>() {
            @Override
            public LiveData<List<Channel>> loadFromDb() {
                return channelDao.getLiveAll();
            }

            @Override
            public LiveData<ApiResponse<List<Channel>>> fetchFromNetwork() {
                return fetchChannelsByType(null);
            }

            @Override
            public boolean shouldSave() {
                return channelDao.isOpen();
            }

            @Override
            public boolean shouldFetch() {
                return isForcedRefresh || isChannelsCacheExpired(null);
            }

            @Override
            public LiveData<Void> saveCallResult(List<Channel> body) {
                return channelDao.replaceByType(null, body, null);
            }
        }.getResult();
    }

    public LiveData<Resource<List<Channel>>> getChannelsByType(String type, final boolean isForcedRefresh) {
        return new NetworkBoundResource<List<Channel>, List<Channel>>() {
            @Override
            public boolean shouldSave() {
                return channelDao.isOpen();
            }

            @Override
            public boolean shouldFetch() {
                return isForcedRefresh || isChannelsCacheExpired(type);
            }

            @Override
            public LiveData<List<Channel>> loadFromDb() {
                return channelDao.getLiveByType(type);
            }

            @Override
            public LiveData<ApiResponse<List<Channel>>> fetchFromNetwork() {
                return fetchChannelsByType(type);
            }

            @Override
            public LiveData<Void> saveCallResult(List<Channel> body) {
                return channelDao.replaceByType(type, body, null);
            }
        }.getResult();
    }

    /**
     * Not forced, so a fetch happens only when that type's cache is stale.
     */
    public LiveData<Resource<List<Channel>>> getChannelsByFilter(String type, List<Long> ids, String name) {
        return getChannelsByFilter(type, ids, name, false);
    }

    /**
     * Only the local read applies ids and name. The network fetch, the cache check and the save
     * all work on the whole type, so a refresh replaces every stored channel of that type, not
     * only the filtered ones.
     */
    public LiveData<Resource<List<Channel>>> getChannelsByFilter(String type, List<Long> ids, String name, final boolean isForcedRefresh) {
        return new NetworkBoundResource<List<Channel>, List<Channel>>() {
            @Override
            public boolean shouldSave() {
                return channelDao.isOpen();
            }

            @Override
            public boolean shouldFetch() {
                return isForcedRefresh || isChannelsCacheExpired(type);
            }

            @Override
            public LiveData<List<Channel>> loadFromDb() {
                return channelDao.queryLive(type, ids, name);
            }

            @Override
            public LiveData<ApiResponse<List<Channel>>> fetchFromNetwork() {
                return fetchChannelsByType(type);
            }

            @Override
            public LiveData<Void> saveCallResult(List<Channel> body) {
                return channelDao.replaceByType(type, body, null);
            }
        }.getResult();
    }

    public LiveData<Resource<Channel>> getChannelById(long channelId) {
        return new NetworkBoundResource<Channel, Channel>() {

            @Override
            public LiveData<Channel> loadFromDb() {
                return channelDao.getLiveById(channelId);
            }

            @Override
            public LiveData<ApiResponse<Channel>> fetchFromNetwork() {
                Map<String, Object> body = new HashMap<>();
                body.put("channelsId", channelId);
                Call<CsmsResponse<Channel>> call = channelApi.getChannelData(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(body));
                return new CallLiveData<>(call);
            }

            @Override
            public boolean shouldSave() {
                return channelDao.isOpen();
            }

            // There is no expiry for a single channel: once a row exists, this returns false, so a
            // stored channel is not refetched through this resource.
            @Override
            public boolean shouldFetch() {
                return channelDao.getById(channelId) == null;
            }

            // The save runs synchronously, so the returned LiveData is created already holding
            // null instead of tracking a write.
            @Override
            public LiveData<Void> saveCallResult(Channel body) {
                channelDao.save(body);
                return new MutableLiveData<>(null);
            }
        }.getResult();
    }

    /**
     * Goes straight to the network with no store and no caching. The timestamp is in milliseconds,
     * and 0 means no time is sent.
     */
    public LiveData<Resource<TvStream>> getTvStream(long channelId, long timestamp) {
        return new DirectNetworkResource<TvStream>() {

            @Override
            LiveData<ApiResponse<TvStream>> fetchFromNetwork() {
                return fetchTvStream(channelId, timestamp);
            }
        }.getResult();
    }

    /**
     * Works per type, and null checks the unfiltered list. With no timestamp the cache counts as
     * expired; otherwise it expires only once its age strictly exceeds 1,800,000 ms.
     */
    public boolean isChannelsCacheExpired(String type) {
        Date updateTimestamp = channelDao.getUpdateTimestamp(type);
        return updateTimestamp == null || (System.currentTimeMillis() - updateTimestamp.getTime() > CACHE_DURATION_MS);
    }
}
