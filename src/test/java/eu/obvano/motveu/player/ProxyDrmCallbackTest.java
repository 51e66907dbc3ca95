/*
 * Logs a test account in, builds a ProxyDrmCallback for profile 11 aimed at the test middleware's
 * Widevine proxy path for channel 3, and sends one key request through its real HTTP path with
 * fixed playback session values. It then checks both ends of the exchange: the bytes handed back
 * start with "licence:", and the server's record of its last licence names the channel, profile,
 * account and edge that the request carried.
 */
package eu.obvano.motveu.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.ProxyDrmCallback;
import eu.obvano.motveu.viewmodel.SubscriptionViewModel;

import java.nio.charset.StandardCharsets;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DRM licences through the middleware proxy. ProxyDrmCallback's real HTTP path (Retrofit ProxyApi on
 * the app's OkHttp client) against the middleware stand-in's proxy; its refusal (HTTP 418) is in TvPlayerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyDrmCallbackTest {

    private MiddlewareServer middleware;

    @Before
    public void setUp() throws Exception {
        middleware = AppRun.startMiddleware(); // the app's ApiClient, set up as on a run
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own.
        middleware.stop();
    }

    @Test
    public void aKeyRequestGoesToTheProxyWithThePlaybackAndItsLicenceComesBack() throws Exception {
        // The customer token comes from a real login through the view model, and the login's
        // result carries it in its data.
        String token = PlayerRun.value(new SubscriptionViewModel(ApiClient.getInstance().getVendorId(), ApiClient.getInstance().getPortalId())
                .login("anna@play.test", "anna123")).data.getCustomersToken();
        ProxyDrmCallback callback = new ProxyDrmCallback(token, 11);
        callback.configureService(middleware.baseUrl() + "proxy/widevine/channels/3");
        callback.setSessionInfo(new ProxyDrmCallback.PlaybackSessionInfo() {
            @Override public long getTimestamp() { return 1_600_000_000L; }
            @Override public long getOffset() { return 42; }
            @Override public int getBitrate() { return 40000; }
            // Edge 2 here is what makes the recorded licence end with "on edge 2".
            @Override public int getEdgeId() { return 2; }
            @Override public Long getRemoteChannelUnicastId() { return null; }
            @Override public String getAudioLanguage() { return "eng"; }
            @Override public String getSubtitleLanguage() { return null; }
        });
        byte[] challenge = "widevine-challenge".getBytes(StandardCharsets.UTF_8);
        byte[] licence = callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(challenge, ""));
        assertTrue(new String(licence, StandardCharsets.US_ASCII).startsWith("licence:"));
        // The server records the licence from the proxy path's channel segment, the profile passed
        // to the constructor, the logged-in account and the session's edge id.
        assertEquals("channels/3 to profile 11 of anna@play.test on edge 2", middleware.lastLicence());
    }
}
