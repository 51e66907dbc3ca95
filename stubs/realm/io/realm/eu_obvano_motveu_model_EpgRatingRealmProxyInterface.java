/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.EpgRating: the accessors of its persisted fields.
 */
package io.realm;

public interface eu_obvano_motveu_model_EpgRatingRealmProxyInterface {
    int realmGet$age();
    String realmGet$icon();
    void realmSet$age(int age);
    void realmSet$icon(String icon);
}
