/*
 * Holds one recorded programme as an object that Realm stores and Gson fills: each annotated field
 * takes the value of the named JSON key, and id is the Realm primary key. State is exposed
 * read-only through getters, except for duration and updateTimestamp, the two fields that have
 * setters and no JSON name annotation. toString prints only start, end and title.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Recording extends RealmObject {

  /**
   * Realm requires this value to be unique among stored Recording objects.
   */
  @PrimaryKey
  @SerializedName("recordings_id")
  private long id;

  @SerializedName("recordings_profiles_id")
  private long profilesId;

  @SerializedName("channels_logo")
  private String channelLogo;

  @SerializedName("epg_events_id")
  private long epgId;

  @SerializedName("follow")
  private int follow;

  @SerializedName("order")
  private int order;

  @SerializedName("channels_id")
  private long channelId;

  @SerializedName("channels_name")
  private String channelName;

  /**
   * Boxed, unlike the other ids, so a missing or null JSON value stays null rather than becoming
   * 0, and getCategoryId can therefore return null.
   */
  @SerializedName("epg_events_categories_id")
  private Long categoryId;

  @SerializedName("epg_events_categories")
  private String categories;

  /**
   * Filled from the series-name key, so getCategoryName returns that series name, not a category.
   */
  @SerializedName("epg_events_serie_name")
  private String categoryName;

  @SerializedName("epg_events_title")
  private String title;

  @SerializedName("epg_events_start")
  private Date start;

  @SerializedName("epg_events_end")
  private Date end;

  /**
   * With no annotation, Gson matches this only against a key spelled duration; otherwise it stays
   * 0 until setDuration assigns it.
   */
  private long duration;

  @SerializedName("epg_events_subtitle")
  private String subtitle;

  @SerializedName("epg_events_desc")
  private String desc;

  @SerializedName("epg_events_origin")
  private String origin;

  @SerializedName("epg_events_released")
  private String released;

  @SerializedName("epg_events_actors")
  private String actors;

  @SerializedName("epg_events_director")
  private String director;

  @SerializedName("epg_events_icon")
  private String icon;

  /**
   * Boxed like categoryId, so an absent rating reads as null rather than 0.
   */
  @SerializedName("epg_events_rating")
  private Integer rating;

  @SerializedName("epg_events_episode_num")
  private String episodeNumber;

  /**
   * Primitive, so a missing key reads as 0.0, the same as a real zero rating.
   */
  @SerializedName("epg_events_imdb_rating")
  private float imdbRating;

  @SerializedName("epg_events_update_time")
  private Date updateTime;

  @SerializedName("recordings_created")
  private Date created;

  @SerializedName("playable")
  private boolean playable;

  @SerializedName("devices_type_allowed")
  private boolean deviceTypeAllowed;

  /**
   * Kept apart from updateTime, which comes from the epg_events_update_time key; this one is set
   * through setUpdateTimestamp.
   */
  private Date updateTimestamp;

  public String getActors() {
    return actors;
  }

  public String getCategories() {
    return categories;
  }

  public Long getCategoryId() {
    return categoryId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public long getChannelId() {
    return channelId;
  }

  public String getChannelLogo() {
    return channelLogo;
  }

  public String getChannelName() {
    return channelName;
  }

  public Date getCreated() {
    return created;
  }

  public String getDesc() {
    return desc;
  }

  public String getDirector() {
    return director;
  }

  public long getDuration() {
    return duration;
  }

  public Date getEnd() {
    return end;
  }

  public long getEpgId() {
    return epgId;
  }

  public String getEpisodeNumber() {
    return episodeNumber;
  }

  public int getFollow() {
    return follow;
  }

  public String getIcon() {
    return icon;
  }

  public long getId() {
    return id;
  }

  public float getImdbRating() {
    return imdbRating;
  }

  public int getOrder() {
    return order;
  }

  public String getOrigin() {
    return origin;
  }

  public long getProfilesId() {
    return profilesId;
  }

  public Integer getRating() {
    return rating;
  }

  public String getReleased() {
    return released;
  }

  public Date getStart() {
    return start;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public Date getUpdateTimestamp() {
    return updateTimestamp;
  }

  public void setUpdateTimestamp(Date updateTimestamp) {
    this.updateTimestamp = updateTimestamp;
  }

  public boolean isPlayable() {
    return playable;
  }

  public boolean isDeviceTypeAllowed() {
    return deviceTypeAllowed;
  }

  @Override
  public String toString() {
    // Reads through the getters rather than the fields, since on a Realm-managed instance the
    // getters are what reach the stored values; null values print as null.
    return "Recording{" +
            "start=" + getStart() +
            ", end=" + getEnd() +
            ", title='" + getTitle() + '\'' +
            '}';
  }
}
