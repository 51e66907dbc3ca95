/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

/** Whether a string condition compares letters case-sensitively. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
