/*
 * Gives the Cast framework its options: the receiver application id, and a rule that ending a
 * session also stops the receiver app. No extra session providers are added.
 */
package eu.obvano.motveu.player;

import android.content.Context;

import com.google.android.gms.cast.framework.SessionProvider;

import java.util.Collections;
import java.util.List;

public class CastOptionsProvider implements com.google.android.gms.cast.framework.OptionsProvider {

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // With an empty list, only the framework's default Cast session provider applies.
        return Collections.emptyList();
    }

    @Override
    public com.google.android.gms.cast.framework.CastOptions getCastOptions(Context context) {
        com.google.android.gms.cast.framework.CastOptions.Builder builder = new com.google.android.gms.cast.framework.CastOptions.Builder();
        builder.setReceiverApplicationId("CAST_RECEIVER_APP_ID");
        // Without this, the receiver app could keep running after the sender ends the session.
        builder.setStopReceiverApplicationWhenEndingSession(true);
        return builder.build();
    }

}
