// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.SessionProvider), which
// is not on the class path: a provider of extra session kinds (the app provides none).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
