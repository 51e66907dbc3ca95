/*
 * Declares the recommendation endpoints behind the home page, category pages, search, event detail
 * rows and the personal list. Each is a POST under public/recommendationEngine that returns a lazy
 * Call. Rows come back as RecommendationRow, either one or a list, so the home page, search and
 * event recommendations share one payload model. Adding to or removing from the list returns an
 * untyped payload, and getMyList returns the items typed as MyListItem.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.CategoryEnvelope;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.MyListItem;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RecommendationApi {
    @POST("public/recommendationEngine/getHomepageV2")
    Call<CsmsResponse<List<RecommendationRow>>> getHomepage(@retrofit2.http.HeaderMap Map<String, String> headers);

    @POST("public/recommendationEngine/getCategory")
    Call<CsmsResponse<CategoryEnvelope>> getCategory(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    /**
     * Fetches one row, selected by parameters in the MwBody, while getHomepage returns the full
     * list of rows.
     */
    @POST("public/recommendationEngine/getHomepageRowV2")
    Call<CsmsResponse<RecommendationRow>> getHomepageRow(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recommendationEngine/search")
    Call<CsmsResponse<List<RecommendationRow>>> search(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/recommendationEngine/getEventRecommendationRows")
    Call<CsmsResponse<List<RecommendationRow>>> getEventRecommendationRows(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/recommendationEngine/addToMyList")
    Call<CsmsResponse<Object>> addToMyList(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recommendationEngine/removeFromMyList")
    Call<CsmsResponse<Object>> removeFromMyList(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recommendationEngine/getMyList")
    Call<CsmsResponse<List<MyListItem>>> getMyList(@retrofit2.http.HeaderMap Map<String, String> headers);
}
