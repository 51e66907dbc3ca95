/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.Channel: the accessors of its persisted fields.
 */
package io.realm;

import java.util.Date;

public interface eu_obvano_motveu_model_ChannelRealmProxyInterface {
    boolean realmGet$allowedRecordings();
    String realmGet$categories();
    RealmList<Long> realmGet$categoryIds();
    int realmGet$customersRecordingLength();
    long realmGet$epgId();
    long realmGet$id();
    int realmGet$locked();
    String realmGet$logo();
    String realmGet$name();
    int realmGet$order();
    int realmGet$pinProtected();
    int realmGet$rating();
    int realmGet$recordingLength();
    String realmGet$type();
    Date realmGet$updateTimestamp();
    void realmSet$allowedRecordings(boolean allowedRecordings);
    void realmSet$categories(String categories);
    void realmSet$categoryIds(RealmList<Long> categoryIds);
    void realmSet$customersRecordingLength(int customersRecordingLength);
    void realmSet$epgId(long epgId);
    void realmSet$id(long id);
    void realmSet$locked(int locked);
    void realmSet$logo(String logo);
    void realmSet$name(String name);
    void realmSet$order(int order);
    void realmSet$pinProtected(int pinProtected);
    void realmSet$rating(int rating);
    void realmSet$recordingLength(int recordingLength);
    void realmSet$type(String type);
    void realmSet$updateTimestamp(Date updateTimestamp);
}
