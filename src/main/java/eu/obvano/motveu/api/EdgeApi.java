/*
 * Declares a single POST that sends headers and an MwBody to public/edge/getEdges and returns the
 * edges as a typed list inside CsmsResponse.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EdgeApi {
    @POST("public/edge/getEdges")
    Call<CsmsResponse<List<Edge>>> getEdges(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);
}
