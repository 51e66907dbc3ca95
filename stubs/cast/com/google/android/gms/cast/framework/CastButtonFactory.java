// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.CastButtonFactory),
// which is not on the class path. The real one gives the button the Cast route selector; here there is
// no Cast route, so the button keeps MediaRouter's empty selector and never finds a device.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
