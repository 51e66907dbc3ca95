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
import retrofit2.x.m;

public interface RecommendationApi {
    @m("public/recommendationEngine/getHomepageV2")
    Call<CsmsResponse<List<RecommendationRow>>> getHomepage(@retrofit2.x.i_2 Map<String, String> data);

    @m("public/recommendationEngine/getCategory")
    Call<CsmsResponse<CategoryEnvelope>> getCategory(@retrofit2.x.i_2 Map<String, String> data, @Body MwBody body);

    @m("public/recommendationEngine/getHomepageRowV2")
    Call<CsmsResponse<RecommendationRow>> getHomepageRow(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/recommendationEngine/search")
    Call<CsmsResponse<List<RecommendationRow>>> search(@retrofit2.x.i_2 Map<String, String> data, @Body MwBody body);

    @m("public/recommendationEngine/getEventRecommendationRows")
    Call<CsmsResponse<List<RecommendationRow>>> getEventRecommendationRows(@retrofit2.x.i_2 Map<String, String> data, @Body MwBody body);

    @m("public/recommendationEngine/addToMyList")
    Call<CsmsResponse<Object>> addToMyList(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/recommendationEngine/removeFromMyList")
    Call<CsmsResponse<Object>> removeFromMyList(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/recommendationEngine/getMyList")
    Call<CsmsResponse<List<MyListItem>>> getMyList(@retrofit2.x.i_2 Map<String, String> data);
}
