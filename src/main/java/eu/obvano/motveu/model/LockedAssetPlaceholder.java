/*
 * Gson-mapped description of what is shown in place of a locked item: a type string, an image, a
 * text, and an open and a close URL. Fields are set only by deserialization and read through
 * getters.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LockedAssetPlaceholder {
    /**
     * Type values that getType() can be compared against; a missing key leaves type null, which
     * matches neither.
     */
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_TEXT = "text";

    @SerializedName("vendors_locked_item_type")
    private String type;
    @SerializedName("vendors_locked_item_image")
    private String image;
    @SerializedName("vendors_locked_item_text")
    private String text;
    @SerializedName("vendors_locked_item_url")
    private String openUrl;
    @SerializedName("vendors_locked_item_url_close")
    private String closeUrl;

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getImage() {
        return image;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    /**
     * closeUrl is not part of this text.
     */
    @NonNull
    @Override
    public String toString() {
        return "LockedAssetPlaceholder{" +
                "type='" + type + '\'' +
                ", image='" + image + '\'' +
                ", text='" + text + '\'' +
                ", url='" + openUrl + '\'' +
                '}';
    }
}
