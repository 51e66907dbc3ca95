/*
 * Stand-in for the Facebook and Google sign-in services (a sign-in service can't be had here):
 * it signs nobody in with a real account and hands back a token for this installation, which
 * the app sends to the CSMS (devices/facebook/register, devices/google/register).
 */
package social;

import android.content.Context;

import java.util.UUID;

public final class SocialSignIn {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    private SocialSignIn() {
    }

    /** The token of the account signed in with {@code service} on this installation. */
    public static String signIn(Context context, String service) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("social_sign_in", Context.MODE_PRIVATE);
        String token = prefs.getString(service, null);
        if (token == null) {
            token = service + "-" + UUID.randomUUID();
            prefs.edit().putString(service, token).apply();
        }
        return token;
    }
}
