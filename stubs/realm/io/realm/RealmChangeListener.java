/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

/** Called on the main looper when a RealmResults is loaded or after a commit that touches its class. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
