/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.EpgLastUpdate: the accessors of its persisted fields.
 */
package io.realm;

public interface eu_obvano_motveu_model_EpgLastUpdateRealmProxyInterface {
    String realmGet$channels();
    long realmGet$customerId();
    long realmGet$from();
    long realmGet$timestamp();
    long realmGet$to();
    void realmSet$channels(String channels);
    void realmSet$customerId(long customerId);
    void realmSet$from(long from);
    void realmSet$timestamp(long timestamp);
    void realmSet$to(long to);
}
