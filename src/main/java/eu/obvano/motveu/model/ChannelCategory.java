/*
 * Defines a channel category that is stored in Realm and filled from JSON by Gson, keyed by a
 * numeric id and carrying a name, description, image, order and local timestamp. The public
 * getters read through the realmGet$ accessors, which here return the plain fields. The
 * constructor stamps the creation time. Equality and hashing use only id, name, description and
 * image.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_ChannelCategoryRealmProxyInterface;

import java.util.Date;
import java.util.Objects;

public class ChannelCategory extends RealmObject implements eu_obvano_motveu_model_ChannelCategoryRealmProxyInterface {

    /**
     * As the primary key, the id identifies the stored row, so two records with the same id refer
     * to one row.
     */
    @PrimaryKey
    @SerializedName("channels_categories_id")
    private long id;

    @SerializedName("channels_categories_name")
    private String name;

    @SerializedName("channels_categories_description")
    private String description;

    @SerializedName("channels_categories_image")
    private String image;

    /**
     * Order is printed by toString but left out of equals and hashCode, so two categories
     * differing only in order compare equal.
     */
    @SerializedName("order")
    private int order;

    /**
     * Holds the moment the object was constructed, and it plays no part in equality.
     */
    private Date updateTimestamp;

    public ChannelCategory() {
        // The proxy's object context has to be injected before the timestamp setter runs, so that
        // the setter call goes through a proxy that is already initialised.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$updateTimestamp(new Date());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a proxy subclass instance never equals a plain ChannelCategory,
        // even when all four compared fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChannelCategory that = (ChannelCategory) o;
        return realmGet$id() == that.realmGet$id() && Objects.equals(realmGet$name(), that.realmGet$name()) && Objects.equals(realmGet$description(), that.realmGet$description()) && Objects.equals(realmGet$image(), that.realmGet$image());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always share a hash
        // code.
        return Objects.hash(realmGet$id(), realmGet$name(), realmGet$description(), realmGet$image());
    }

    public String getDescription() {
        return realmGet$description();
    }

    public long getId() {
        return realmGet$id();
    }

    public String getImage() {
        return realmGet$image();
    }

    public String getName() {
        return realmGet$name();
    }

    public Date getUpdateTimestamp() {
        return realmGet$updateTimestamp();
    }

    @Override
    public String toString() {
        return "ChannelCategory{" +
                "id=" + realmGet$id() +
                ", name='" + realmGet$name() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", image='" + realmGet$image() + '\'' +
                ", order=" + realmGet$order() +
                ", updateTimestamp=" + realmGet$updateTimestamp() +
                '}';
    }

    /**
     * These accessors read and write the backing fields directly, and the public getters all route
     * through them.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public Date realmGet$updateTimestamp() {
        return updateTimestamp;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$updateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
