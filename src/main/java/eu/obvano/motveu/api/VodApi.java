/*
 * Declares the VOD endpoints: home page rows as a list or one at a time, the stream URL, and a
 * single Vod's data. Each POSTs headers and an MwBody under public/vod. VodRepository sends an
 * empty map for the full row list, and an all flag with a genre id for a single row.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vod;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VodApi {
    @POST("public/vod/getVodHomepageRows")
    Call<CsmsResponse<List<RecommendationRow>>> getVodHomepageRows(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vod/getVodHomepageRow")
    Call<CsmsResponse<RecommendationRow>> getVodHomepageRow(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vod/getStreamUrlV2")
    Call<CsmsResponse<Object>> getVodStreamUrl(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vod/getData")
    Call<CsmsResponse<Vod>> getVodData(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );
}
