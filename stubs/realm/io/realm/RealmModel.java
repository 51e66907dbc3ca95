/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

/** Marks a class whose objects Realm stores. */
public interface RealmModel {
}
