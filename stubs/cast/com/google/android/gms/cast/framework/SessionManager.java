// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.SessionManager), which
// is not on the class path: no receiver is ever found, so there is never a current session.
package com.google.android.gms.cast.framework;

public class SessionManager {

    SessionManager() {
    }

    /** The connected Cast session, or null: always null in this stand-in. */
    public CastSession getCurrentCastSession() {
        return null;
    }
}
