/*
 * Every header value except the bearer token is Base64 encoded without line breaks.
 * createTokenHeaders is the profile-less form of createProfileHeaders.
 */
package eu.obvano.motveu.utils;

import android.util.Base64;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Creates the default headers for middleware requests.
 */
public class RequestHeaders {

    private static String encodeBase64(String string) {
        // getBytes uses the platform default charset, and NO_WRAP keeps the encoded value on one
        // line, which a header value needs.
        return Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
    }

    private static String getIso3Language() {
        // getISO3Language throws MissingResourceException for locales that have no three-letter
        // code. The null returned then makes the caller leave out the language header.
        try {
            return Locale.getDefault().getISO3Language();
        } catch (MissingResourceException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> createTokenHeaders(String authToken) {
        return createProfileHeaders(authToken, null);
    }

    public static Map<String, String> createProfileHeaders(String authToken, Long profileId) {
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", "Bearer " + authToken);
        map.put("devicesType", encodeBase64(DeviceIdentification.getPlatform()));

        String iso3Language = getIso3Language();
        if (iso3Language != null) {
            map.put("language", encodeBase64(iso3Language));
        }

        // profilesId is sent only when a profile is given, so token-only headers never carry it.
        if (profileId != null) {
            map.put("profilesId", encodeBase64(String.valueOf(profileId)));
        }

        return map;
    }
}
