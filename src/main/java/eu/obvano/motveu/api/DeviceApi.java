package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.x.m;

public interface DeviceApi {
    @m("public/device/getData")
    Call<CsmsResponse<Object>> getDeviceData(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );
}
