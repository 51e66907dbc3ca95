/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.Genre: the accessors of its persisted fields.
 */
package io.realm;

public interface eu_obvano_motveu_model_GenreRealmProxyInterface {
    long realmGet$id();
    String realmGet$name();
    void realmSet$id(long id);
    void realmSet$name(String name);
}
