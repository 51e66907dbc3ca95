/*
 * Represents one EPG event, filled by Gson from the JSON keys given by @SerializedName and stored
 * by Realm with id as its @PrimaryKey. Every public getter and both setters go through the
 * realmGet$ and realmSet$ accessors rather than the fields. When Realm supplies its managed
 * subclass, which overrides those accessors, reads and writes therefore reach the database, while
 * a plain instance just uses its own fields. Only actors and channel have public setters;
 * everything else arrives through deserialization or the accessors.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_EpgEventRealmProxyInterface;

import java.util.Date;

public class EpgEvent extends RealmObject implements eu_obvano_motveu_model_EpgEventRealmProxyInterface {

    @SerializedName("epg_events_actors")
    private String actors;

    @SerializedName("epg_events_categories")
    private String categories;

    /**
     * Boxed Long, so it can be null when the key is missing, unlike the primitive channelId.
     */
    @SerializedName("epg_events_categories_id")
    private Long categoryId;

    @SerializedName("epg_events_serie_name")
    private String categoryName;

    private Channel channel;

    /**
     * The channel's plain id, kept apart from the channel link, so the two can disagree until
     * setChannel is called with the matching object.
     */
    @SerializedName(value = "channels_id")
    private long channelId;

    @SerializedName("epg_events_desc")
    private String desc;

    @SerializedName("epg_events_director")
    private String director;

    @SerializedName("epg_events_end")
    private Date end;

    @SerializedName("epg_events_episode_num")
    private String episodeNumber;

    /**
     * Primitive int, so a missing key leaves 0.
     */
    @SerializedName("follow")
    private int follow;

    @SerializedName("epg_events_icon")
    private String icon;

    /**
     * Realm keeps one stored event per id value.
     */
    @PrimaryKey
    @SerializedName("epg_events_id")
    private long id;

    /**
     * Primitive float, so a missing rating reads 0.0 rather than null.
     */
    @SerializedName("epg_events_imdb_rating")
    private float imdbRating;

    @SerializedName("epg_events_origin")
    private String origin;

    /**
     * Boxed Integer, so it is null when the key is absent.
     */
    @SerializedName("epg_events_rating")
    private Integer rating;

    @SerializedName("epg_events_released")
    private String released;

    /**
     * Together with end, this marks the event's time span; nothing here checks that start comes
     * before end.
     */
    @SerializedName("epg_events_start")
    private Date start;

    @SerializedName("epg_events_subtitle")
    private String subtitle;

    @SerializedName("epg_events_title")
    private String title;

    /**
     * Realm needs this no-argument constructor; the context injection applies only when the
     * instance is Realm's managed subclass.
     */
    public EpgEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getActors() {
        return realmGet$actors();
    }

    public String getCategories() {
        return realmGet$categories();
    }

    /**
     * May return null, so callers that unbox it to long must check first.
     */
    public Long getCategoryId() {
        return realmGet$categoryId();
    }

    public String getCategoryName() {
        return realmGet$categoryName();
    }

    /**
     * Null until setChannel is called or a stored link is loaded.
     */
    public Channel getChannel() {
        return realmGet$channel();
    }

    public long getChannelId() {
        return realmGet$channelId();
    }

    public String getDesc() {
        return realmGet$desc();
    }

    public String getDirector() {
        return realmGet$director();
    }

    public Date getEnd() {
        return realmGet$end();
    }

    public String getEpisodeNumber() {
        return realmGet$episodeNumber();
    }

    public int getFollow() {
        return realmGet$follow();
    }

    public String getIcon() {
        return realmGet$icon();
    }

    /**
     * Primitive long, so an event that was never filled reads 0.
     */
    public long getId() {
        return realmGet$id();
    }

    public float getImdbRating() {
        return realmGet$imdbRating();
    }

    public String getOrigin() {
        return realmGet$origin();
    }

    public Integer getRating() {
        return realmGet$rating();
    }

    public String getReleased() {
        return realmGet$released();
    }

    /**
     * start and end are Date objects and may be null if their keys were missing.
     */
    public Date getStart() {
        return realmGet$start();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Writes through realmSet$, so on a managed event this must run inside a Realm write
     * transaction.
     */
    public void setActors(String actors) {
        realmSet$actors(actors);
    }

    /**
     * The same transaction rule as setActors applies; on a managed event, Realm stores the link to
     * the given Channel.
     */
    public void setChannel(Channel channel) {
        realmSet$channel(channel);
    }

    @Override
    public String toString() {
        // Includes the linked channel's own toString, so the output grows with Channel's text and
        // shows null when no channel is linked.
        return "EpgEvent{" +
                "id=" + realmGet$id() +
                ", categoryId=" + realmGet$categoryId() +
                ", categoryName='" + realmGet$categoryName() + '\'' +
                ", start=" + realmGet$start() +
                ", end=" + realmGet$end() +
                ", title='" + realmGet$title() + '\'' +
                ", subtitle='" + realmGet$subtitle() + '\'' +
                ", desc='" + realmGet$desc() + '\'' +
                ", episodeNumber='" + realmGet$episodeNumber() + '\'' +
                ", rating=" + realmGet$rating() +
                ", categories='" + realmGet$categories() + '\'' +
                ", actors='" + realmGet$actors() + '\'' +
                ", director='" + realmGet$director() + '\'' +
                ", icon='" + realmGet$icon() + '\'' +
                ", released='" + realmGet$released() + '\'' +
                ", origin='" + realmGet$origin() + '\'' +
                ", imdbRating=" + realmGet$imdbRating() +
                ", channelId=" + realmGet$channelId() +
                ", follow=" + realmGet$follow() +
                ", channel=" + realmGet$channel() +
                '}';
    }

    /**
     * These accessors read and write the plain fields directly; they satisfy the Realm proxy
     * interface, and a managed subclass overrides them.
     */
    @Override
    public String realmGet$actors() {
        return actors;
    }

    @Override
    public String realmGet$categories() {
        return categories;
    }

    @Override
    public Long realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public Channel realmGet$channel() {
        return channel;
    }

    @Override
    public long realmGet$channelId() {
        return channelId;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public String realmGet$director() {
        return director;
    }

    @Override
    public Date realmGet$end() {
        return end;
    }

    @Override
    public String realmGet$episodeNumber() {
        return episodeNumber;
    }

    @Override
    public int realmGet$follow() {
        return follow;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public float realmGet$imdbRating() {
        return imdbRating;
    }

    @Override
    public String realmGet$origin() {
        return origin;
    }

    @Override
    public Integer realmGet$rating() {
        return rating;
    }

    @Override
    public String realmGet$released() {
        return released;
    }

    @Override
    public Date realmGet$start() {
        return start;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    /**
     * The setters here do no checks: null strings, dates and boxed numbers are stored as given.
     */
    @Override
    public void realmSet$actors(String actors) {
        this.actors = actors;
    }

    @Override
    public void realmSet$categories(String categories) {
        this.categories = categories;
    }

    @Override
    public void realmSet$categoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$categoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Stores the reference only and leaves channelId untouched.
     */
    @Override
    public void realmSet$channel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void realmSet$channelId(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public void realmSet$director(String director) {
        this.director = director;
    }

    @Override
    public void realmSet$end(Date end) {
        this.end = end;
    }

    @Override
    public void realmSet$episodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    @Override
    public void realmSet$follow(int follow) {
        this.follow = follow;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$imdbRating(float imdbRating) {
        this.imdbRating = imdbRating;
    }

    @Override
    public void realmSet$origin(String origin) {
        this.origin = origin;
    }

    @Override
    public void realmSet$rating(Integer rating) {
        this.rating = rating;
    }

    @Override
    public void realmSet$released(String released) {
        this.released = released;
    }

    @Override
    public void realmSet$start(Date start) {
        this.start = start;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
