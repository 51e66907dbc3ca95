// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.CastContext), which is
// not on the class path. A plain stand-in for a device without Cast receivers: the shared context has a
// session manager that never holds a session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
