/*
 * Declares the recording endpoints: listing a profile's recordings, adding and removing one, and
 * fetching a recording's stream URL and details. Each POSTs a header map and an MwBody under
 * public/recording. The listing is typed as RecommendationRow rows rather than Recording, so
 * recordings reuse the row model of the home page and VOD rows. A single recording's details come
 * back as Recording.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Recording;
import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RecordingApi {
    @POST("public/recording/getRecordingsByProfileV2")
    Call<CsmsResponse<List<RecommendationRow>>> getRecordingsByProfile(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recording/addRecording")
    Call<CsmsResponse<Object>> addRecording(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recording/removeRecording")
    Call<CsmsResponse<Object>> removeRecording(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/recording/getStreamUrlV2")
    Call<CsmsResponse<Object>> getRecordingStreamUrl(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/recording/getData")
    Call<CsmsResponse<Recording>> getRecordingData(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);
}
