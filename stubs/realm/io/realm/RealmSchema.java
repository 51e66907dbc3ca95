/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * A migration type: it exists so that migration/RealmMigrations compiles and is never reached,
 * since data lives in memory for the life of the process and no older schema is ever found.
 */
package io.realm;

public class RealmSchema {

    private RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public boolean contains(String className) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema create(String className) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void remove(String className) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }
}
