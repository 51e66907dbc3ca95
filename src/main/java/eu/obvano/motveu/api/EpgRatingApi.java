package eu.obvano.motveu.api;

import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.x.m;

public interface EpgRatingApi {
    @m("public/epgRating/getAll")
    Call<CsmsResponse<List<String>>> getEpgRatings(@retrofit2.x.i_2 Map<String, String> data);
}
