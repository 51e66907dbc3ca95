/*
 * Gson-mapped row of recommendations with an id, a title, a type string and an order, holding its
 * items as a list of Recommendation objects. The TYPE_ constants name the row type strings that
 * getType() can be compared against.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class RecommendationRow {
    public static final String TYPE_IMAGES = "images";
    public static final String TYPE_CONTINUE_WATCHING_CHANNELS = "continue watching channels";
    public static final String TYPE_CONTINUE_WATCHING = "continue watching";
    public static final String TYPE_MY_RECORDINGS = "my recordings";
    public static final String TYPE_MY_LIST = "my list";
    public static final String TYPE_FAVORITE_CHANNELS = "favorite channels";

    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("order")
    private int order;

    /**
     * Each element is deserialized with Recommendation's own key mapping; the list is null if the
     * key is absent, so callers must check it before iterating.
     */
    @SerializedName("data")
    private List<Recommendation> data;

    public List<Recommendation> getData() {
        return data;
    }

    public long getId() {
        return id;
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
        return "HomepageRow{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", order=" + order +
                ", data=" + data +
                '}';
    }
}
