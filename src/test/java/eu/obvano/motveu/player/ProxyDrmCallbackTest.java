package eu.obvano.motveu.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.exceptions.ProxyException;
import eu.obvano.motveu.utils.PlaybackErrorMapper;
import eu.obvano.motveu.utils.ProxyDrmCallback;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J30: DRM licences through the middleware proxy. The stand-in's streams are clear and it serves no
 * proxy, so this runs ProxyDrmCallback's real HTTP path (Retrofit ProxyApi on the app's OkHttp client)
 * against a tiny server in the test that answers as the MOTV proxy does: the licence, or HTTP 418.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyDrmCallbackTest {

    private MiddlewareServer middleware;
    private HttpServer proxy;
    private final AtomicReference<JsonObject> received = new AtomicReference<>();
    private final AtomicReference<String> authorization = new AtomicReference<>();
    private volatile int status = 200;
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        middleware = AppRun.startMiddleware(); // the app's ApiClient, set up as on a run
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", x -> {
            received.set(new JsonParser().parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            authorization.set(x.getRequestHeaders().getFirst("Authorization"));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(status, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
    }

    @After
    public void tearDown() {
        proxy.stop(0);
        middleware.stop();
    }

    private ProxyDrmCallback callback() {
        ProxyDrmCallback callback = new ProxyDrmCallback("token-1", 21);
        callback.configureService("http://127.0.0.1:" + proxy.getAddress().getPort() + "/widevine");
        callback.setSessionInfo(new ProxyDrmCallback.PlaybackSessionInfo() {
            @Override public long getTimestamp() { return 1_600_000_000L; }
            @Override public long getOffset() { return 42; }
            @Override public int getBitrate() { return 40000; }
            @Override public int getEdgeId() { return 2; }
            @Override public Long getRemoteChannelUnicastId() { return 7L; }
            @Override public String getAudioLanguage() { return "eng"; }
            @Override public String getSubtitleLanguage() { return null; }
        });
        return callback;
    }

    @Test
    public void aKeyRequestGoesToTheProxyWithThePlaybackAndItsLicenceComesBack() throws Exception {
        byte[] licence = {1, 2, 3, 4, 5};
        reply = "{\"rawLicense\":\"" + Base64.encodeToString(licence, Base64.NO_WRAP) + "\"}";
        byte[] challenge = "widevine-challenge".getBytes(StandardCharsets.UTF_8);
        byte[] answer = callback().executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(challenge, ""));
        assertArrayEquals(licence, answer);
        JsonObject body = received.get();
        assertEquals("Bearer token-1", authorization.get());
        assertArrayEquals(challenge, Base64.decode(body.get("rawLicense").getAsString(), Base64.URL_SAFE));
        assertEquals(21, body.get("profiles_id").getAsLong());
        assertEquals(2, body.get("edges_id").getAsInt());
        assertEquals(42, body.get("offset").getAsLong());
        assertEquals("eng", body.get("audioLanguage").getAsString());
        assertEquals(7, body.get("remoteChannelsUnicastId").getAsLong());
    }

    @Test
    public void aRefusalWithHttp418BecomesTheMiddlewaresMessage() throws Exception {
        status = 418;
        reply = "{\"status\":903,\"response\":\"Channel is not subscribed\"}";
        try {
            callback().executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {9}, ""));
            fail("no licence expected");
        } catch (ProxyException e) {
            assertEquals(903, e.getStatus());
            // what the player shows for it
            String shown = new PlaybackErrorMapper(RuntimeEnvironment.getApplication()).getErrorMessage(
                    com.google.android.exoplayer2.ExoPlaybackException.createForSource(
                            new DrmSession.DrmSessionException(e))).second;
            assertEquals(RuntimeEnvironment.getApplication().getString(br.umtelecom.play.R.string.mw_exception_903), shown);
        }
    }
}
