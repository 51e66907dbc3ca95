/*
 * Declares the channel endpoints under public/channel. Each one POSTs a caller-supplied header map
 * and an MwBody and returns a lazy Retrofit Call. The CsmsResponse payload is a single Channel, a
 * Channel list, or an untyped Object for the stream URL and startup channel lookups.
 */
package eu.obvano.motveu.api;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChannelApi {
    @POST("public/channel/getData")
    Call<CsmsResponse<Channel>> getChannelData(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/channel/getStreamUrl")
    Call<CsmsResponse<Object>> getStreamUrl(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/channel/getSubscribedAndLockedChannels")
    Call<CsmsResponse<List<Channel>>> getSubscribedAndLockedChannels(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);

    @POST("public/channel/getStartupChannel")
    Call<CsmsResponse<Object>> getStartupChannel(@retrofit2.http.HeaderMap Map<String, String> headers, @Body MwBody body);
}
