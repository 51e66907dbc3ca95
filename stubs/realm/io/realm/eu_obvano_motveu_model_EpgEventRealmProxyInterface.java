/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 * What Realm's annotation processor generates for model.EpgEvent: the accessors of its persisted fields.
 */
package io.realm;

import eu.obvano.motveu.model.Channel;
import java.util.Date;

public interface eu_obvano_motveu_model_EpgEventRealmProxyInterface {
    String realmGet$actors();
    String realmGet$categories();
    Long realmGet$categoryId();
    String realmGet$categoryName();
    Channel realmGet$channel();
    long realmGet$channelId();
    String realmGet$desc();
    String realmGet$director();
    Date realmGet$end();
    String realmGet$episodeNumber();
    int realmGet$follow();
    String realmGet$icon();
    long realmGet$id();
    float realmGet$imdbRating();
    String realmGet$origin();
    Integer realmGet$rating();
    String realmGet$released();
    Date realmGet$start();
    String realmGet$subtitle();
    String realmGet$title();
    void realmSet$actors(String actors);
    void realmSet$categories(String categories);
    void realmSet$categoryId(Long categoryId);
    void realmSet$categoryName(String categoryName);
    void realmSet$channel(Channel channel);
    void realmSet$channelId(long channelId);
    void realmSet$desc(String desc);
    void realmSet$director(String director);
    void realmSet$end(Date end);
    void realmSet$episodeNumber(String episodeNumber);
    void realmSet$follow(int follow);
    void realmSet$icon(String icon);
    void realmSet$id(long id);
    void realmSet$imdbRating(float imdbRating);
    void realmSet$origin(String origin);
    void realmSet$rating(Integer rating);
    void realmSet$released(String released);
    void realmSet$start(Date start);
    void realmSet$subtitle(String subtitle);
    void realmSet$title(String title);
}
