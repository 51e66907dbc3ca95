package eu.obvano.motveu.api;

import eu.obvano.motveu.model.ProxyBody;
import eu.obvano.motveu.responses.ProxyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.x.m;

public interface ProxyApi {
    @m(".")
    Call<ProxyResponse> proxyRequest(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body ProxyBody body
    );
}
