/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm.internal;

/**
 * Implemented by the proxies that Realm's annotation processor generates. The stand-in stores the
 * model classes themselves, so no object is ever a RealmObjectProxy.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
