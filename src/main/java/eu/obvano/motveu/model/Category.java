/*
 * Maps a category record from JSON through Gson's SerializedName keys and persists it as a Realm
 * object keyed by id. Getters and setUpdateTimestamp go through the realmGet$ and realmSet$
 * accessors, which touch the plain fields on an unmanaged instance and which a Realm proxy
 * subclass overrides to reach the stored row; follow is excluded from storage and read directly.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_CategoryRealmProxyInterface;

import java.util.Date;

public class Category extends RealmObject implements eu_obvano_motveu_model_CategoryRealmProxyInterface {

    /**
     * Primary key, so each stored Category needs a distinct id.
     */
    @PrimaryKey
    @SerializedName("categories_id")
    private long id;

    @SerializedName("categories_name")
    private String name;

    @SerializedName("categories_description")
    private String description;

    @SerializedName("categories_image")
    private String imageUrl;

    @SerializedName("order")
    private int order;

    /**
     * Ignored by Realm, so only Gson fills it, and it is not kept in the database.
     */
    @Ignore
    @SerializedName("follow")
    private Recommendation follow;

    /**
     * Has no SerializedName, so Gson would match it only by the key updateTimestamp; callers set
     * it through setUpdateTimestamp.
     */
    private Date updateTimestamp;

    public Category() {
        // Only a proxy instance gets an object context injected; a plain new Category() skips this
        // and works on its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    /**
     * Reads the field itself rather than an accessor, since follow is not a stored field.
     */
    public Recommendation getFollow() { return follow; }

    public long getId() {
        return realmGet$id();
    }

    public String getImageUrl() { return realmGet$imageUrl(); }

    public String getName() {
        return realmGet$name();
    }

    public Date getUpdateTimestamp() { return realmGet$updateTimestamp(); }

    public void setUpdateTimestamp(Date updateTimestamp) { realmSet$updateTimestamp(updateTimestamp); }

    /**
     * Reads through the accessors, so a managed proxy prints its stored values.
     */
    @Override
    public String toString() {
        return "VodCategory{" +
                "id=" + realmGet$id() +
                ", name='" + realmGet$name() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", imageUrl='" + realmGet$imageUrl() + '\'' +
                ", order=" + realmGet$order() +
                '}';
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$order() {
        return this.order;
    }

    @Override
    public Date realmGet$updateTimestamp() {
        return this.updateTimestamp;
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
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
    public void realmSet$updateTimestamp(Date updateTimestamp) { this.updateTimestamp = updateTimestamp; }
}
