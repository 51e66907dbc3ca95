package eu.obvano.motveu.api;

import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.x.m;

public interface VendorApi {
    @m("public/vendor/getData")
    Call<CsmsResponse<Vendor>> getVendorData(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getLockedChannelTextImage")
    Call<CsmsResponse<LockedAssetPlaceholder>> getLockedChannelTextImage(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getLockedVodTextImage")
    Call<CsmsResponse<LockedAssetPlaceholder>> getLockedVodTextImage(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getSocialShareVodDetailText")
    Call<CsmsResponse<String>> getSocialShareVodDetailText(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getSocialShareVodWatchingNowText")
    Call<CsmsResponse<String>> getSocialShareVodWatchingNowText(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getSocialShareEventDetailText")
    Call<CsmsResponse<String>> getSocialShareEventDetailText(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );

    @m("public/vendor/getSocialShareEventWatchingNowText")
    Call<CsmsResponse<String>> getSocialShareEventWatchingNowText(
            @retrofit2.x.i_2 Map<String, String> data,
            @Body MwBody body
    );
}
