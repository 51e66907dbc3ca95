/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * A migration type: it exists so that migration/RealmMigrations compiles and is never reached,
 * since data lives in memory for the life of the process and no older schema is ever found.
 */
package io.realm;

import java.util.Date;

public class DynamicRealmObject extends RealmObject {

    private DynamicRealmObject() {
    }

    public long getLong(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public String getString(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public Date getDate(String fieldName) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void setBoolean(String fieldName, boolean value) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void setString(String fieldName, String value) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void setDate(String fieldName, Date value) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }

    public void setInt(String fieldName, int value) {
        throw new UnsupportedOperationException("Never reached: the in-memory Realm has no older schema to migrate");
    }
}
