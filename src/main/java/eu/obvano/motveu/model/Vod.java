/*
 * Describes a record that Realm stores as an object with id as its primary key, and that Gson
 * fills from JSON through the SerializedName key on each field. Apart from setUpdateTimestamp, the
 * public methods only read fields, so code outside the class has no setter for the other values.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Vod extends RealmObject {

    @PrimaryKey
    @SerializedName("vods_id")
    private long id;
    @SerializedName("vods_name")
    private String name;
    @SerializedName("vods_actors")
    private RealmList<Person> actors;
    @SerializedName("vods_categories_id")
    private Long categoryId;
    @SerializedName("genres")
    private RealmList<Genre> genres;
    @SerializedName("vods_description")
    private String description;
    @SerializedName("vods_released")
    private Date releaseDate;
    @SerializedName("vods_image")
    private String imageUrl;
    @SerializedName("vods_directors")
    private RealmList<Person> directors;
    @SerializedName("order")
    private int order;
    @SerializedName("vods_rating")
    private int rating;
    @SerializedName("vods_duration")
    private int duration;
    @SerializedName("follow")
    private int follow;
    @SerializedName("vods_locked")
    private int locked;
    /**
     * Has no SerializedName, so Gson would match it only by the JSON key updateTimestamp;
     * setUpdateTimestamp lets callers stamp the record.
     */
    private Date updateTimestamp;

    /**
     * Public no-argument constructor, which Realm requires for its model classes.
     */
    public Vod() {
    }

    public RealmList<Person> getActors() {
        return actors;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public RealmList<Person> getDirectors() {
        return directors;
    }

    public int getDuration() {
        return duration;
    }

    public int getFollow() {
        return follow;
    }

    public RealmList<Genre> getGenres() {
        return genres;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * Only exactly 1 counts as locked; 0, 2 or -1 all give false.
     */
    public boolean isLocked() {
        return locked == 1;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public String toString() {
        // Leaves out the actors, genres and directors lists, so the string shows only the scalar
        // fields.
        return "Vod{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", description='" + description + '\'' +
                ", releaseDate=" + releaseDate +
                ", imageUrl='" + imageUrl + '\'' +
                ", order=" + order +
                ", rating=" + rating +
                ", duration=" + duration +
                ", follow=" + follow +
                ", locked=" + locked +
                ", updateTimestamp=" + updateTimestamp +
                '}';
    }
}
