/*
 * Keeps one shared set of CSMS credentials and uses them to sign requests. init must run before
 * getInstance, which returns null until then; a later init replaces the instance. The defaults
 * come from string resources. setCredentials overrides them for headers built later, and reset
 * restores them.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import br.umtelecom.play.R;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Manages CSMS credentials.
 */
public class CsmsCredentials {

    private static CsmsCredentials instance;

    private String currentSecret;
    private String currentUser;
    private final String secret;
    private final String user;

    private CsmsCredentials(Context context) {
        user = context.getString(R.string.api_csms_user);
        secret = context.getString(R.string.api_csms_secret);

        currentUser = user;
        currentSecret = secret;
    }

    public static CsmsCredentials getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new CsmsCredentials(context);
    }

    public Map<String, String> createAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Every call builds a new map with the current time in whole seconds, so every call yields
        // a new hash.
        String timestampInSeconds = String.valueOf(System.currentTimeMillis() / 1000);
        // The digest is SHA-1 over timestamp, user and secret joined without separators, in the
        // default charset. For user u at second T the header reads u:T:<hex digest>.
        String hash = com.google.common.hash.Hashing.sha1().hashString(
                timestampInSeconds + currentUser + currentSecret,
                Charset.defaultCharset()).toString();
        String authValue = String.format(Locale.ENGLISH, "%s:%s:%s", currentUser, timestampInSeconds, hash);
        headers.put("Authorization", authValue);

        return headers;
    }

    public void reset() {
        currentUser = user;
        currentSecret = secret;
    }

    public void setCredentials(String user, String secret) {
        this.currentUser = user;
        this.currentSecret = secret;
    }
}
