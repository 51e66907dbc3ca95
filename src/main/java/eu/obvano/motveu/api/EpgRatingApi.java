/*
 * Declares one header-only POST that returns EPG ratings as a list of strings. Retrofit sends it
 * with an empty body.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;

public interface EpgRatingApi {
    @POST("public/epgRating/getAll")
    Call<CsmsResponse<List<String>>> getEpgRatings(@retrofit2.http.HeaderMap Map<String, String> headers);
}
