/*
 * Holds the fields of a request body that Gson turns into JSON, with each field written under the
 * key given by its @SerializedName annotation. Callers start from an empty instance or from a copy
 * of one, fill it through the setters, and hand it to Gson. toString() gives a readable dump of
 * every field.
 */
package eu.obvano.motveu.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * The fields have setters but no getters, so inside this class they are only read by Gson through
 * reflection and by toString(); the annotation silences the warnings this would raise.
 */
@SuppressWarnings("unused")
public class ProxyBody {
    /**
     * Gson uses these key names rather than the field names, so renaming a Java field leaves the
     * JSON unchanged, but editing an annotation string changes the key that is sent.
     */
    @SerializedName("edges_id")
    private long edgeId;
    @SerializedName("profiles_id")
    private long profileId;
    @SerializedName("offset")
    private long offset;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("bitrate")
    private int bitrate;
    @SerializedName("audioLanguage")
    private String audioLanguage;
    @SerializedName("subtitleLanguage")
    private String subtitleLanguage;
    @SerializedName("rawLicense")
    private String rawLicense;
    @SerializedName("version")
    private String version;
    @SerializedName("devices_type")
    private String deviceType;
    @SerializedName("devices_identification")
    private String deviceIdentification;
    @SerializedName("devices_hash")
    private String deviceHash;
    /**
     * This is a boxed Long so it can be null, unlike the primitive numbers, which default to 0;
     * with Gson's default settings a null field is left out of the JSON.
     */
    @SerializedName("remoteChannelsUnicastId")
    private Long remoteChannelUnicastId;

    /**
     * In a fresh instance every numeric field is 0 and every String and the Long are null until a
     * setter runs.
     */
    public ProxyBody() {
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setDeviceHash(String deviceHash) {
        this.deviceHash = deviceHash;
    }

    public void setDeviceIdentification(String deviceIdentification) {
        this.deviceIdentification = deviceIdentification;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEdgeId(long edgeId) {
        this.edgeId = edgeId;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public void setRawLicense(String rawLicense) {
        this.rawLicense = rawLicense;
    }

    /**
     * Passing null clears the value so that the key can be left out of the JSON.
     */
    public void setRemoteChannelUnicastId(Long remoteChannelUnicastId) {
        this.remoteChannelUnicastId = remoteChannelUnicastId;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * String fields are wrapped in single quotes, and an unset one prints as 'null'.
     */
    @NonNull
    @Override
    public String toString() {
        return "ProxyBody{" +
                "edgeId=" + edgeId +
                ", profileId=" + profileId +
                ", offset=" + offset +
                ", timestamp=" + timestamp +
                ", bitrate=" + bitrate +
                ", audioLanguage='" + audioLanguage + '\'' +
                ", subtitleLanguage='" + subtitleLanguage + '\'' +
                ", rawLicense='" + rawLicense + '\'' +
                ", version='" + version + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceIdentification='" + deviceIdentification + '\'' +
                ", deviceHash='" + deviceHash + '\'' +
                ", remoteChannelUnicastId=" + remoteChannelUnicastId +
                '}';
    }

    /**
     * Copies all thirteen fields, sharing the String and Long objects, which are immutable, so
     * changing the copy through its setters never changes the source; a null argument throws
     * NullPointerException.
     */
    public ProxyBody(ProxyBody proxyBody) {
        this.edgeId = proxyBody.edgeId;
        this.profileId = proxyBody.profileId;
        this.offset = proxyBody.offset;
        this.timestamp = proxyBody.timestamp;
        this.bitrate = proxyBody.bitrate;
        this.audioLanguage = proxyBody.audioLanguage;
        this.subtitleLanguage = proxyBody.subtitleLanguage;
        this.rawLicense = proxyBody.rawLicense;
        this.version = proxyBody.version;
        this.deviceType = proxyBody.deviceType;
        this.deviceIdentification = proxyBody.deviceIdentification;
        this.deviceHash = proxyBody.deviceHash;
        this.remoteChannelUnicastId = proxyBody.remoteChannelUnicastId;
    }
}
