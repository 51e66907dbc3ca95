/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.Category: the accessors of its persisted fields.
 */
package io.realm;

import java.util.Date;

public interface eu_obvano_motveu_model_CategoryRealmProxyInterface {
    String realmGet$description();
    long realmGet$id();
    String realmGet$imageUrl();
    String realmGet$name();
    int realmGet$order();
    Date realmGet$updateTimestamp();
    void realmSet$description(String description);
    void realmSet$id(long id);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$name(String name);
    void realmSet$order(int order);
    void realmSet$updateTimestamp(Date updateTimestamp);
}
