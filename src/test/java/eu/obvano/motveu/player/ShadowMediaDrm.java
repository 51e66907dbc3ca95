package eu.obvano.motveu.player;

import android.media.DeniedByServerException;
import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host stand-in for the device's Widevine CDM (android.media.MediaDrm), which Robolectric
 * lacks: it opens sessions, hands out a key request made from the stream's PSSH and accepts the licence
 * the middleware's DRM proxy answers with. It decrypts nothing (the stand-in's media are clear);
 * MediaCrypto needs no stand-in, its native calls do nothing here. Registered in robolectric.properties.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    /**
     * Robolectric makes one shadow per MediaDrm, so each instance numbers its own sessions:
     * session-1, session-2, and so on.
     */
    private int sessions;

    @Implementation
    protected byte[] openSession() {
        return ("session-" + ++sessions).getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        // KeyRequest has no public constructor, so it is made and filled by reflection.
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        // The challenge is the session id followed by the init data. With session-1 (9 bytes) and
        // a 40-byte PSSH it is 49 bytes.
        byte[] challenge = new byte[scope.length + init.length];
        System.arraycopy(scope, 0, challenge, 0, scope.length);
        System.arraycopy(init, 0, challenge, scope.length, init.length);
        ReflectionHelpers.setField(request, "mData", challenge);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        // Only an answer starting with licence: passes. A null answer or any other text throws.
        if (response == null || !new String(response, StandardCharsets.US_ASCII).startsWith("licence:")) {
            throw new DeniedByServerException("not a licence");
        }
        // An empty key set id.
        return new byte[0];
    }
}
