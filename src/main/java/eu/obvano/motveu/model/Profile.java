/*
 * Gson-mapped viewer profile that belongs to a customer, with a name, two image fields, a
 * birthday, a creation time, a PIN and protection flags. Fields are filled by deserialization, and
 * setPin is the only method that changes one afterwards.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Profile implements Serializable {
    @SerializedName("profiles_id")
    private long id;

    @SerializedName("profiles_customers_id")
    private int customersId;

    @SerializedName("profiles_name")
    private String name;

    @SerializedName("profiles_image")
    private String image;

    /**
     * Kept as raw text, unlike Person's Date birthday; no date parsing happens here.
     */
    @SerializedName("profiles_birthday")
    private String birthday;

    @SerializedName("profiles_pin")
    private String pin;

    @SerializedName("profiles_created")
    private String created;

    @SerializedName("profiles_protect")
    private int protect;

    /**
     * Gson builds this class through its implicit no-argument constructor, so the initializer
     * runs, and a JSON object without this key leaves 1, meaning a PIN is required.
     */
    @SerializedName("profiles_login_requires_pin")
    private int pinRequired = 1;

    /**
     * Read from the top-level "image" key, separate from the profiles_image value held in image.
     */
    @SerializedName("image")
    private String imageUrl;

    public String getBirthday() {
        return birthday;
    }

    public String getCreated() {
        return created;
    }

    public int getCustomersId() {
        return customersId;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }

    public int getProtect() {
        return protect;
    }

    /**
     * Only 1 means required; for example 0 returns false, while a missing key returns true because
     * of the default above.
     */
    public boolean isPinRequired() {
        return pinRequired == 1;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @NonNull
    @Override
    public String toString() {
        return "Profile{" +
                "id=" + id +
                ", customersId=" + customersId +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", birthday='" + birthday + '\'' +
                ", pin='" + pin + '\'' +
                ", created='" + created + '\'' +
                ", protect=" + protect +
                '}';
    }
}
