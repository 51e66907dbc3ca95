/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * A migration type: it exists so that migration/RealmMigrations compiles and is never reached,
 * since data lives in memory for the life of the process and no older schema is ever found.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
