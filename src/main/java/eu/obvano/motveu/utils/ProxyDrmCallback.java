package eu.obvano.motveu.utils;

import android.util.Base64;

import com.google.android.exoplayer2.drm.v;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.ProxyApi;
import eu.obvano.motveu.exceptions.ProxyException;
import eu.obvano.motveu.model.ProxyBody;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.ProxyResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A DRM callback that sends key requests through the middleware DRM proxy endpoint.
 */
public class ProxyDrmCallback implements v {

    /* Interface for supplying current playback session details when requesting
     * proxied licenses. */
    public interface PlaybackSessionInfo {
        long getTimestamp();
        long getOffset();
        int getBitrate();
        int getEdgeId();
        Long getRemoteChannelUnicastId();
        String getAudioLanguage();
        String getSubtitleLanguage();
    }

    private ProxyApi apiService;
    private PlaybackSessionInfo sessionInfo;
    private final com.google.gson.f_2 gson;
    private final Map<String, String> headers = new HashMap<>();
    private final ProxyBody proxyBody;

    public ProxyDrmCallback(String token, long profileId) {

        /* Configure API client headers. */
        headers.put("Authorization", "Bearer " + token);

        /* Static portion of the proxy request; does not change during playback. */
        proxyBody = new ProxyBody();
        proxyBody.setProfileId(profileId);
        proxyBody.setVersion("1.7.24");
        proxyBody.setDeviceType(DeviceIdentification.getPlatform());
        proxyBody.setDeviceIdentification(DeviceIdentification.getDeviceInfo());
        proxyBody.setDeviceHash(DeviceIdentification.getInstallationId());

        gson = new com.google.gson.f_2();
    }

    @Override
    public byte[] a(UUID uuid, com.google.android.exoplayer2.drm.s.a_2 request) throws Exception {

        /* Create the request body for the proxy request. */
        ProxyBody proxyRequestBody = new ProxyBody(proxyBody);      /* Initialize from static portion. */
        proxyRequestBody.setRawLicense(new String(Base64.encode(request.a(), Base64.URL_SAFE)));

        /* Set current playback session details on proxy request. */
        if (sessionInfo != null) {
            proxyRequestBody.setEdgeId(sessionInfo.getEdgeId());
            proxyRequestBody.setOffset(sessionInfo.getOffset());
            proxyRequestBody.setTimestamp(sessionInfo.getTimestamp());
            proxyRequestBody.setBitrate(sessionInfo.getBitrate());
            proxyRequestBody.setAudioLanguage(sessionInfo.getAudioLanguage());
            proxyRequestBody.setSubtitleLanguage(sessionInfo.getSubtitleLanguage());
            proxyRequestBody.setRemoteChannelUnicastId(sessionInfo.getRemoteChannelUnicastId());
        }

        /* Execute synchronously since ExoPlayer expects byte[] as result. */
        retrofit2.q<ProxyResponse> proxyResponse = apiService.proxyRequest(headers, proxyRequestBody).f();

        /* The DRM proxy API endpoint can return two types of response:
         *  - a successful response with JSON containing the DRM license;
         *  - HTTP 418 containing a JSON error description.
         * If we have a successful result with a body, decode and return the DRM license. */
        if (proxyResponse.e()) {
            ProxyResponse response = proxyResponse.a();
            if (response != null) {
                return Base64.decode(response.getRawLicense(), Base64.DEFAULT);
            }
        }

        /* If we have a 418 response, pass that data on to user code. */
        else if (proxyResponse.b() == 418) {
            i.d0 responseBody = proxyResponse.d();
            if (responseBody != null) {
                String responseJsonString = responseBody.p();
                CsmsResponse csmsResponse = null;
                try {
                    csmsResponse = gson.j(responseJsonString, CsmsResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                /* Throw proxy exception so code closer to the UI can respond appropriately, e.g.
                 * by showing a meaningful message to the user. */
                if (csmsResponse != null) {
                    throw new ProxyException(csmsResponse.getStatus(), csmsResponse.getResponse());
                } else {
                    throw new ProxyException();
                }
            }
        }

        /* This is not a successful response or a reply handled by a typical error path. Throw an
         * exception that will be handled in the ExoPlayer player event listener. */
        throw new RuntimeException();
    }

    @Override
    public byte[] b(UUID uuid, com.google.android.exoplayer2.drm.s.d_2 request) throws Exception {
        String url = request.b() + "&signedRequest=";
        url += com.google.android.exoplayer2.util.f0.x(request.a());

        i.a0.a_2 builder = new i.a0.a_2();
        builder.i(url);
        builder.f(i.b0.d(null, ""));
        i.a0 httpRequst = builder.a();
        i.d0 result = ApiClient.getInstance().getHttpClient().a(httpRequst).f().a();
        if (result == null)
            throw new RuntimeException();
        else
            return result.a();
    }

    public void setSessionInfo(PlaybackSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void configureService(String proxyUrl) {
        synchronized (this) {
            retrofit2.r.b_2 builder = new retrofit2.r.b_2();
            builder.b(proxyUrl + "/");
            builder.a(retrofit2.w.a.a_2.f());
            builder.f(ApiClient.getInstance().getHttpClient());
            apiService = builder.d().c(ProxyApi.class);
        }
    }
}
