// Stand-in for Google Play services Cast (com.google.android.gms.cast.CastDevice), which is not on the
// class path: a Cast receiver device. The stand-in never finds one.
package com.google.android.gms.cast;

public class CastDevice {

    private final String friendlyName;

    /**
     * Play services has no such public constructor.
     */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
