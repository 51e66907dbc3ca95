/*
 * Decides which social sign-in options apply. Each provider needs non-empty string resources, and
 * the configured middleware base string must equal the URL that ApiClient currently uses.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.text.TextUtils;

import br.umtelecom.play.R;

public class SocialLoginConfig {

    public static boolean isFacebookLoginEnabled(Context context) {
        return  isApiBaseMatching(context) &&
                !TextUtils.isEmpty(context.getString(R.string.facebook_app_id)) &&
                !TextUtils.isEmpty(context.getString(R.string.fb_login_protocol_scheme));
    }

    public static boolean isGoogleLoginEnabled(Context context) {
        return  isApiBaseMatching(context) &&
                !TextUtils.isEmpty(context.getString(R.string.google_request_id_token));
    }

    private static boolean isApiBaseMatching(Context context) {
        // A null context gives false instead of failing on getString.
        return  context != null &&
                TextUtils.equals(context.getString(R.string.api_mw_base), ApiClient.getInstance().getMwBaseUrl());
    }
}
