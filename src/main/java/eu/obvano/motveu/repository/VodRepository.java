/*
 * Supplies VOD data as LiveData of Resource by combining a local VOD cache with VodApi. A single
 * VOD goes through NetworkBoundResource. Its hooks here read the cache, allow a fetch only when
 * the cache has no entry for the id, and allow saving only while the cache is open. Home page rows
 * and genre rows come straight from the network through DirectNetworkResource. The genre row
 * passes through convert, which keeps only the recommendation types accepted by
 * filterSupportedRecommendations.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.api.VodApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vod;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class VodRepository {
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long VOD_ROWS_POLL_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    private final LoginResponse loginResponse;
    private final Profile profile;

    /**
     * The local VOD store from the database package. It has the same simple name as this class,
     * hence the fully qualified type.
     */
    private final eu.obvano.motveu.database.VodRepository vodCache;

    private final VodApi vodApi;

    public VodRepository(
            LoginResponse loginResponse,
            Profile profile,
            eu.obvano.motveu.database.VodRepository vodCache,
            VodApi vodApi
    ) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.vodCache = vodCache;
        this.vodApi = vodApi;
    }

    public LiveData<Resource<Vod>> getVodById(long id) {
        return new NetworkBoundResource<Vod, Vod>() {
            @Override
            public LiveData<Vod> loadFromDb() {
                return vodCache.getLiveById(id);
            }

            @Override
            public boolean shouldSave() {
                // Reports whether the cache is open, so that saving is allowed only while it is.
                return vodCache.isOpen();
            }

            @Override
            public boolean shouldFetch() {
                // True only when the cache has no entry for the id, so a cached VOD suppresses the
                // network request.
                return vodCache.getById(id) == null;
            }

            @Override
            public LiveData<ApiResponse<Vod>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                // The server reads the VOD id under the key vodsId, the same key
                // LockedAssetRepository uses.
                data.put("vodsId", id);

                Call<CsmsResponse<Vod>> call = vodApi.getVodData(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }

            @Override
            public LiveData<Void> saveCallResult(Vod item) {
                return vodCache.save(item);
            }
        }.getResult();
    }

    public LiveData<Resource<RecommendationRow>> getGenreRecommendationRow(long id) {
        return new DirectNetworkResource<RecommendationRow>() {
            @Override
            LiveData<ApiResponse<RecommendationRow>> fetchFromNetwork() {
                Map<String, Object> data = new HashMap<>();
                // The body holds two keys, all=true and genresId, whereas getVodHomepageRows sends
                // an empty map.
                data.put("all", true);
                data.put("genresId", id);
                Call<CsmsResponse<RecommendationRow>> call = vodApi.getVodHomepageRow(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(data)
                );
                return new CallLiveData<>(call);
            }

            @Override
            RecommendationRow convert(RecommendationRow row) {
                return filterSupportedRecommendations(row);
            }
        }.getResult();
    }

    public LiveData<Resource<List<RecommendationRow>>> getVodHomepageRows() {
        return new DirectNetworkResource<List<RecommendationRow>>() {
            @Override
            LiveData<ApiResponse<List<RecommendationRow>>> fetchFromNetwork() {
                // An empty map still produces an MwBody, so the request carries a body with no
                // parameters. There is no convert override here, so these rows skip
                // filterSupportedRecommendations.
                Call<CsmsResponse<List<RecommendationRow>>> call = vodApi.getVodHomepageRows(
                        RequestHeaders.createProfileHeaders(
                                loginResponse.getCustomersToken(),
                                profile.getId()
                        ),
                        new MwBody(new HashMap<>())
                );
                return new CallLiveData<>(call);
            }
        }.getResult();
    }

    /**
     * Removes in place every recommendation whose type is not Category, Channel, Image, Recording,
     * TV or VOD, compared case-insensitively. A row with null data is returned untouched.
     */
    private RecommendationRow filterSupportedRecommendations(RecommendationRow row) {
        if (row.getData() == null) {
            return row;
        }

        // Iterates over a copy so that removing from row.getData() inside the loop does not throw
        // ConcurrentModificationException.
        for (Recommendation recommendation : new ArrayList<>(row.getData())) {
            String recommendationType = recommendation.getType();

            // A null type fails every equalsIgnoreCase check, so it is removed. For example, types
            // ["vod", "Movie", null] leave only the "vod" entry.
            if (!"Category".equalsIgnoreCase(recommendationType)
                    && !"Channel".equalsIgnoreCase(recommendationType)
                    && !"Image".equalsIgnoreCase(recommendationType)
                    && !"Recording".equalsIgnoreCase(recommendationType)
                    && !"TV".equalsIgnoreCase(recommendationType)
                    && !"VOD".equalsIgnoreCase(recommendationType)) {
                row.getData().remove(recommendation);
            }
        }

        return row;
    }
}
