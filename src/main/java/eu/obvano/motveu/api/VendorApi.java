/*
 * Declares vendor endpoints for vendor data, placeholder text and images for locked channels and
 * VOD, and ready-made social share texts. Each is a POST under public/vendor with a header map and
 * an MwBody. LockedAssetRepository calls every one of them except getVendorData, putting a single
 * id into the body.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VendorApi {
    @POST("public/vendor/getData")
    Call<CsmsResponse<Vendor>> getVendorData(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    /**
     * Channel and VOD placeholders share the LockedAssetPlaceholder type; only the path and the id
     * key in the body differ.
     */
    @POST("public/vendor/getLockedChannelTextImage")
    Call<CsmsResponse<LockedAssetPlaceholder>> getLockedChannelTextImage(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vendor/getLockedVodTextImage")
    Call<CsmsResponse<LockedAssetPlaceholder>> getLockedVodTextImage(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    /**
     * The four share-text endpoints return the text itself as a String payload. They are split by
     * asset kind (VOD or EPG event) and by context (detail page or watching now).
     */
    @POST("public/vendor/getSocialShareVodDetailText")
    Call<CsmsResponse<String>> getSocialShareVodDetailText(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vendor/getSocialShareVodWatchingNowText")
    Call<CsmsResponse<String>> getSocialShareVodWatchingNowText(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vendor/getSocialShareEventDetailText")
    Call<CsmsResponse<String>> getSocialShareEventDetailText(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );

    @POST("public/vendor/getSocialShareEventWatchingNowText")
    Call<CsmsResponse<String>> getSocialShareEventWatchingNowText(
            @retrofit2.http.HeaderMap Map<String, String> headers,
            @Body MwBody body
    );
}
