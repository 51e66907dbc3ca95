/*
 * Serves the channel category list from the local store and refreshes it from the API when asked
 * to or when the stored copy is stale. Each load builds a NetworkBoundResource whose hooks read
 * every row from the DAO, fetch through a profile-scoped call and replace all stored rows with the
 * response, and callers observe its getResult(). Results are written back only while the DAO
 * reports it is open. Freshness is judged from the DAO's update timestamp against a 30-minute
 * window.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.ChannelCategory;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class ChannelCategoryRepository {
    /**
     * Thirty minutes, which is 1,800,000 ms. isCacheExpired compares the age of the last update
     * against this value.
     */
    private static final long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(30);

    private final LoginResponse loginResponse;
    private final Profile profile;
    private final  eu.obvano.motveu.database.ChannelCategoryRepository channelCategoryDao;
    private final eu.obvano.motveu.api.ChannelCategoryApi channelCategoryApi;

    public ChannelCategoryRepository(LoginResponse loginResponse, Profile profile,  eu.obvano.motveu.database.ChannelCategoryRepository channelCategoryDao, eu.obvano.motveu.api.ChannelCategoryApi channelCategoryApi) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.channelCategoryDao = channelCategoryDao;
        this.channelCategoryApi = channelCategoryApi;
    }

    public LiveData<Resource<List<ChannelCategory>>> getChannelCategories() {
        return loadChannelCategories(false);
    }

    /**
     * isForcedRefresh bypasses the staleness check, so a fetch is requested even inside the cache
     * window. getChannelCategories passes false.
     */
    public LiveData<Resource<List<ChannelCategory>>> loadChannelCategories(final boolean isForcedRefresh) {
        return new NetworkBoundResource<List<ChannelCategory>, List<ChannelCategory>>() {

            @Override
            public LiveData<List<ChannelCategory>> loadFromDb() {
                return channelCategoryDao.getAll();
            }

            @Override
            public LiveData<ApiResponse<List<ChannelCategory>>> fetchFromNetwork() {
                // The headers carry the customer token and the current profile id, so the request
                // is made on behalf of that profile.
                Call<CsmsResponse<List<ChannelCategory>>> call = channelCategoryApi.getChannelCategories(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()));
                return new CallLiveData<>(call);
            }

            @Override
            public boolean shouldSave() {
                return channelCategoryDao.isOpen();
            }

            @Override
            public boolean shouldFetch() {
                return isForcedRefresh || isCacheExpired();
            }

            @Override
            public LiveData<Void> saveCallResult(List<ChannelCategory> body) {
                // The response replaces the whole stored set rather than merging with it, so
                // categories missing from the response are no longer served from the store.
                return channelCategoryDao.replaceAll(body);
            }
        }.getResult();
    }

    /**
     * A missing timestamp, meaning nothing has been stored yet, counts as expired. The comparison
     * is strict: an update 31 minutes ago gives 1,860,000 > 1,800,000 and expires, while one
     * exactly 30 minutes ago does not.
     */
    public boolean isCacheExpired() {
        Date updateTimestamp = channelCategoryDao.getUpdateTimestamp();
        return updateTimestamp == null || (System.currentTimeMillis() - updateTimestamp.getTime() > CACHE_DURATION_MS);
    }
}
