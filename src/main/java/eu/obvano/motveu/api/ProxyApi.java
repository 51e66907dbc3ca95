/*
 * POSTs a ProxyBody with caller headers to the base URL itself, because Retrofit requires a base
 * URL ending in a slash and "." resolves to it. The response is a plain ProxyResponse, not a
 * CsmsResponse.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.ProxyBody;
import eu.obvano.motveu.responses.ProxyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProxyApi {
    @POST(".")
    Call<ProxyResponse> proxyRequest(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body ProxyBody body
    );
}
