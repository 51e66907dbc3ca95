// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.CastSession), which is
// not on the class path: a session with a receiver device. The stand-in never creates one.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public class CastSession {

    private final CastDevice castDevice;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }
}
