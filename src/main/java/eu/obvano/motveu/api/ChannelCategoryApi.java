/*
 * Declares one POST that fetches the channel category list. It takes only headers, so Retrofit
 * sends an empty request body.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.ChannelCategory;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ChannelCategoryApi {
    @POST("public/channelCategory/getChannelCategories")
    Call<CsmsResponse<List<ChannelCategory>>> getChannelCategories(@retrofit2.http.HeaderMap Map<String, String> headers);
}
