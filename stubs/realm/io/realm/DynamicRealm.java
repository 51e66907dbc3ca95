/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * A migration type: it exists so that migration/RealmMigrations compiles and is never reached,
 * since data lives in memory for the life of the process and no older schema is ever found.
 */
package io.realm;

public class DynamicRealm {

    private DynamicRealm() {
    }

    public RealmSchema getSchema() {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }
}
