/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * A migration type: it exists so that migration/RealmMigrations compiles and is never reached,
 * since data lives in memory for the life of the process and no older schema is ever found.
 */
package io.realm;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private RealmObjectSchema() {
    }

    public boolean hasField(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema removeField(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public boolean hasPrimaryKey() {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public RealmObjectSchema transform(Function function) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }
}
