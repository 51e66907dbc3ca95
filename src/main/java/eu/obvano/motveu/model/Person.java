/*
 * Realm-persisted person record filled from JSON by Gson, with each field mapped from a persons_
 * key; once loaded, it is read only through getters.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.util.Date;

@SuppressWarnings("unused")
public class Person extends RealmObject {
    @SerializedName("persons_id")
    private long id;

    @SerializedName("persons_name")
    private String name;

    /**
     * Parsed into a Date, so the JSON value must match the date format of the Gson instance that
     * reads it.
     */
    @SerializedName("persons_birthday")
    private Date birthday;

    @SerializedName("persons_image")
    private String imageUrl;

    @SerializedName("persons_type")
    private String type;

    @SerializedName("persons_description")
    private String description;

    /**
     * Realm needs a public no-argument constructor to create managed instances and their proxies.
     */
    public Person() {
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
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

    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "Person{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", birthday=" + birthday +
                ", imageUrl='" + imageUrl + '\'' +
                ", type='" + type + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
