package eu.obvano.motveu.utils;

import android.util.Base64;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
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
public class ProxyDrmCallback implements MediaDrmCallback {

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

    /**
     * Null until configureService runs; a key request before then fails with a
     * NullPointerException that reaches the player unwrapped.
     */
    private ProxyApi apiService;
    /**
     * Optional. When null, key requests carry only the static fields set in the constructor.
     */
    private PlaybackSessionInfo sessionInfo;
    private final com.google.gson.Gson gson;
    private final Map<String, String> headers = new HashMap<>();
    private final ProxyBody proxyBody;

    public ProxyDrmCallback(String token, long profileId) {

        /* Configure API client headers. */
        headers.put("Authorization", "Bearer " + token);

        /* Static portion of the proxy request; does not change during playback. */
        proxyBody = new ProxyBody();
        proxyBody.setProfileId(profileId);
        // Fixed version string sent with every proxy request.
        proxyBody.setVersion("1.7.24");
        proxyBody.setDeviceType(DeviceIdentification.getPlatform());
        proxyBody.setDeviceIdentification(DeviceIdentification.getDeviceInfo());
        proxyBody.setDeviceHash(DeviceIdentification.getInstallationId());

        gson = new com.google.gson.Gson();
    }

    /**
     * Unchecked exceptions such as ProxyException pass through unchanged so listeners can inspect
     * them; only checked ones, like I/O errors from the call, are wrapped.
     */
    @Override
    public byte[] executeKeyRequest(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.KeyRequest request)
            throws com.google.android.exoplayer2.drm.MediaDrmCallbackException {
        try {
            return requestKey(uuid, request);
        } catch (RuntimeException e) {
            /* ProxyException and other unchecked errors reach the player unchanged. */
            throw e;
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * No request URI or byte count is known here, so an empty URI and 0 bytes are reported and the
     * original error is kept as the cause.
     */
    private static com.google.android.exoplayer2.drm.MediaDrmCallbackException wrap(Exception e) {
        return new com.google.android.exoplayer2.drm.MediaDrmCallbackException(
                new com.google.android.exoplayer2.upstream.DataSpec(android.net.Uri.EMPTY), android.net.Uri.EMPTY,
                java.util.Collections.emptyMap(), 0, e);
    }

    /**
     * Each request copies the static body so that per-request fields never leak into the shared
     * template.
     */
    private byte[] requestKey(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.KeyRequest request) throws Exception {

        /* Create the request body for the proxy request. */
        ProxyBody proxyRequestBody = new ProxyBody(proxyBody);      /* Initialize from static portion. */
        // Android Base64 with only URL_SAFE still pads and breaks lines; the proxy receives the
        // key request in that form.
        proxyRequestBody.setRawLicense(new String(Base64.encode(request.getData(), Base64.URL_SAFE)));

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
        retrofit2.Response<ProxyResponse> proxyResponse = apiService.proxyRequest(headers, proxyRequestBody).execute();

        /* The DRM proxy API endpoint can return two types of response:
         *  - a successful response with JSON containing the DRM license;
         *  - HTTP 418 containing a JSON error description.
         * If we have a successful result with a body, decode and return the DRM license. */
        if (proxyResponse.isSuccessful()) {
            // A successful response with no body falls through to the final RuntimeException.
            ProxyResponse response = proxyResponse.body();
            if (response != null) {
                // The license is decoded with the standard alphabet, unlike the URL-safe encoding
                // used for the request.
                return Base64.decode(response.getRawLicense(), Base64.DEFAULT);
            }
        }

        /* If we have a 418 response, pass that data on to user code. */
        else if (proxyResponse.code() == 418) {
            // A 418 without an error body also falls through to the final RuntimeException.
            okhttp3.ResponseBody responseBody = proxyResponse.errorBody();
            if (responseBody != null) {
                String responseJsonString = responseBody.string();
                CsmsResponse csmsResponse = null;
                try {
                    csmsResponse = gson.fromJson(responseJsonString, CsmsResponse.class);
                } catch (JsonSyntaxException e) {
                    // Unparseable JSON leaves csmsResponse null, which yields a ProxyException
                    // without status details.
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
    public byte[] executeProvisionRequest(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.ProvisionRequest request)
            throws com.google.android.exoplayer2.drm.MediaDrmCallbackException {
        try {
            return requestProvision(uuid, request);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    private byte[] requestProvision(UUID uuid, com.google.android.exoplayer2.drm.ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The signed request is appended with "&", so the default URL is expected to already carry
        // a query string.
        String url = request.getDefaultUrl() + "&signedRequest=";
        url += com.google.android.exoplayer2.util.Util.fromUtf8Bytes(request.getData());

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url);
        // The POST body is empty because all provisioning data travels in the URL.
        builder.post(okhttp3.RequestBody.create(null, ""));
        okhttp3.Request httpRequest = builder.build();
        // Unlike key requests, any failure here, including a missing body, is wrapped by
        // executeProvisionRequest.
        okhttp3.ResponseBody result = ApiClient.getInstance().getHttpClient().newCall(httpRequest).execute().body();
        if (result == null)
            throw new RuntimeException();
        else
            return result.bytes();
    }

    public void setSessionInfo(PlaybackSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void configureService(String proxyUrl) {
        synchronized (this) {
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            // Retrofit requires a base URL ending in "/".
            builder.baseUrl(proxyUrl + "/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(ApiClient.getInstance().getHttpClient());
            apiService = builder.build().create(ProxyApi.class);
        }
    }
}
