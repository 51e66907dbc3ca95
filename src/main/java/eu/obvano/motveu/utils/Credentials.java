/*
 * Holds one login and password pair read from string resources. Run initialize before getInstance,
 * which otherwise returns null.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import br.umtelecom.play.R;

/**
 * Singleton container for application credentials (default login and password).
 *
 */
public class Credentials {

    private final String username;
    private final String password;

    private static Credentials instance;

    public static Credentials getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new Credentials(
                context.getString(R.string.default_login),
                context.getString(R.string.default_password)
        );
    }

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * True only when both values are non-empty, so a blank resource for either one reports no
     * credentials.
     */
    public boolean hasCredentials() {
        return !username.isEmpty() && !password.isEmpty();
    }
}
