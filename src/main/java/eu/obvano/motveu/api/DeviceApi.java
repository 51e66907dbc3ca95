/*
 * Declares a single POST to public/device/getData. It sends headers and an MwBody and returns the
 * device payload untyped inside CsmsResponse.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceApi {
    @POST("public/device/getData")
    Call<CsmsResponse<Object>> getDeviceData(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );
}
