/*
 * Declares one POST to public/messaging/unsubscribeToken. It sends headers and an MwBody, and the
 * caller reads the untyped CsmsResponse payload.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MessagingApi {
    @POST("public/messaging/unsubscribeToken")
    Call<CsmsResponse<Object>> unsubscribeToken(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody mwBody
    );
}
