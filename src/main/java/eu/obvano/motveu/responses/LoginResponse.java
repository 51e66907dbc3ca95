/*
 * Holds the account and device data returned at login, with each field filled by Gson from the
 * JSON key named in its SerializedName annotation. Keys absent from the reply leave numbers at 0
 * and the token, login and profile list null. Getters return the stored values directly.
 */
package eu.obvano.motveu.responses;

import com.google.gson.annotations.SerializedName;

import eu.obvano.motveu.model.Profile;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable covers the whole object graph, so a non-empty profile list serializes only if
 * Profile does too.
 */
public class LoginResponse implements Serializable {
    @SerializedName("customers_id") private long customersId;
    @SerializedName("customers_login") private String customersLogin;
    @SerializedName("customers_token") private String customersToken;
    @SerializedName("customers_recording_length") private int customersRecordingLength;
    @SerializedName("customers_recording_used") private int customersRecordingUsed;
    /**
     * The quoted JSON key, not the field name, decides the mapping, so fields can be renamed
     * freely but the keys must match the server.
     */
    @SerializedName("device_motv_profiles_id") private long mainProfileId;
    @SerializedName("device_motv_id") private long motvDeviceId;
    /**
     * Kept as the raw integer flag; isSocialRegistrationCompleted turns it into a boolean.
     */
    @SerializedName("device_motv_social_registration_completed") private int socialRegistrationCompleted;
    @SerializedName("device_motv_viewers_id") private long viewerId;
    @SerializedName("profiles") private List<Profile> profiles;

    public long getCustomersId() {
        return customersId;
    }

    public String getCustomersLogin() {
        return customersLogin;
    }

    public int getCustomersRecordingLength() {
        return customersRecordingLength;
    }

    public int getCustomersRecordingUsed() {
        return customersRecordingUsed;
    }

    public String getCustomersToken() {
        return customersToken;
    }

    public long getMainProfileId() {
        return mainProfileId;
    }

    public long getMotvDeviceId() {
        return motvDeviceId;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public long getViewerId() {
        return viewerId;
    }

    /**
     * True only for exactly 1; 0, a missing key, or any other number gives false.
     */
    public boolean isSocialRegistrationCompleted() {
        return socialRegistrationCompleted == 1;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "customersId=" + customersId +
                ", customersLogin='" + customersLogin + '\'' +
                ", customersToken='" + customersToken + '\'' +
                ", customersRecordingLength=" + customersRecordingLength +
                ", customersRecordingUsed=" + customersRecordingUsed +
                ", mainProfileId=" + mainProfileId +
                ", socialRegistrationCompleted=" + socialRegistrationCompleted +
                ", viewerId=" + viewerId +
                ", profiles=" + profiles +
                '}';
    }
}
