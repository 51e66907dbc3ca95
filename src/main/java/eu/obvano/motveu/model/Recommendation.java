/*
 * Gson-mapped item inside a recommendation row. One flat class carries the fields for several
 * kinds of item, whose type strings are named by the TYPE_ constants. Fields that do not apply to
 * an item's kind keep the Java defaults, 0 or null. The action_type values are named by the
 * ACTION_TYPE_ constants and are stored next to the action string.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public class Recommendation {
    public static final String ACTION_TYPE_ENLARGE = "enlarge";
    public static final String ACTION_TYPE_URL = "url";

    // Categories
    public static final String TYPE_CATEGORY = "Category";

    // TV channel
    public static final String TYPE_CHANNEL = "Channel";
    /**
     * "Channel" and "TV" are two distinct type strings, both listed under the channel group, so a
     * check for one does not match the other.
     */
    public static final String TYPE_TV = "TV";

    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_RECORDING = "Recording";
    public static final String TYPE_VOD = "VOD";

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type;

    @SerializedName("action")
    private String action;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("description")
    private String description;

    // Channels & recordings

    @SerializedName("channels_id")
    private long channelId;

    @SerializedName("channels_logo")
    private String channelLogo;

    @SerializedName("channels_name")
    private String channelName;

    /**
     * Stored as a long; 0 when the key is missing.
     */
    @SerializedName("follow")
    private long follow;

    /**
     * start and end are parsed as Dates, so their JSON form must match the date format of the Gson
     * instance in use.
     */
    @SerializedName("start")
    private Date start;

    @SerializedName("end")
    private Date end;

    // Lock

    @SerializedName("locked")
    private int locked;

    // Recordings

    @SerializedName("score")
    private Float score;

    @SerializedName("duration")
    private long duration;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("released")
    private String released;

    // Series

    @SerializedName("episode")
    private String episode;

    public String getAction() {
        return action;
    }

    public String getActionType() {
        return actionType;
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

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public Date getEnd() {
        return end;
    }

    public String getEpisode() {
        return episode;
    }

    public long getFollow() {
        return follow;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only 1 means locked; any other value, including a missing key, gives false.
     */
    public boolean isLocked() {
        return locked == 1;
    }

    public String getReleased() {
        return released;
    }

    /**
     * A boxed Float, so it is null when the key is absent, unlike the numeric fields that fall
     * back to 0; unboxing it without a check throws NullPointerException.
     */
    public Float getScore() {
        return score;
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

    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        // Only type, id, title, channelId and follow appear in this text.
        return "Recommendation{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", channelId=" + channelId +
                ", follow=" + follow +
                '}';
    }
}
