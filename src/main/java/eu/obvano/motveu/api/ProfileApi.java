/*
 * Declares the profile endpoints: two event reports that POST a subtitle or audio change in an
 * MwBody and return untyped payloads, and a lookup that returns the profile list. Every method
 * needs a header map built by the caller. Nothing is sent until the returned Call is executed or
 * enqueued.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProfileApi {
    @POST("public/profile/eventSubtitleChange")
    Call<CsmsResponse<Object>> reportSubtitleChange(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/profile/eventAudioChange")
    Call<CsmsResponse<Object>> reportAudioChange(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/profile/getProfiles")
    Call<CsmsResponse<List<Profile>>> getProfiles(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);
}
