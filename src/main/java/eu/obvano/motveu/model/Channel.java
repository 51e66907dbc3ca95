/*
 * Maps a channel or radio entry from JSON through Gson's SerializedName keys and persists it as a
 * Realm object keyed by id. The constructor sets defaults before Gson writes the parsed fields, so
 * an entry without channels_type counts as a channel and one without channels_categories still
 * gets an empty id list. Integer flags from the JSON are exposed as booleans by comparing with 1.
 * Getters go through realmGet$ accessors that a Realm proxy subclass overrides to reach the stored
 * row, while an unmanaged instance reads its plain fields.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_ChannelRealmProxyInterface;

import java.util.Date;

public class Channel extends RealmObject implements eu_obvano_motveu_model_ChannelRealmProxyInterface {

    /**
     * TYPE_CHANNEL is the constructor default for type; type keeps whatever string the JSON
     * supplies, so it may hold values other than these two.
     */
    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_RADIO = "radio";

    /**
     * Primary key, so each stored Channel needs a distinct id.
     */
    @PrimaryKey
    @SerializedName("channels_id")
    private long id;

    @SerializedName("channels_type")
    private String type;

    @SerializedName("channels_name")
    private String name;

    @SerializedName("channels_epg_id")
    private long epgId;

    @SerializedName("channels_order")
    private int order;

    @SerializedName("channels_rating")
    private int rating;

    @SerializedName("channels_logo")
    private String logo;

    @SerializedName("channels_recording_length")
    private int recordingLength;

    @SerializedName("customers_recording_length")
    private int customersRecordingLength;

    /**
     * Kept as the raw int from channels_forced_pin; isPinProtected treats only 1 as true, so 0, 2
     * or -1 all read as false.
     */
    @SerializedName("channels_forced_pin")
    private int pinProtected;

    /**
     * Raw int as well; isLocked applies the same exactly-1 rule.
     */
    @SerializedName("channels_locked")
    private int locked;

    /**
     * Unlike locked and pinProtected, this flag arrives as a JSON boolean and is returned
     * unchanged.
     */
    @SerializedName("allowed_recordings")
    private boolean allowedRecordings;

    /**
     * Filled from the JSON array channels_categories, e.g. [3, 7] gives ids 3 and 7.
     */
    @SerializedName("channels_categories")
    private RealmList<Long> categoryIds;

    /**
     * Has no SerializedName, so Gson matches it only by the key categories; otherwise it is set
     * through setCategories.
     */
    private String categories;

    private Date updateTimestamp;

    public Channel() {
        // Only a proxy instance gets an object context injected; a plain new Channel() skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Gson calls this no-argument constructor and then writes only the keys present, so an
        // entry without channels_type keeps this default.
        realmSet$type(TYPE_CHANNEL);
        // Starts non-null, so getCategoryIds returns an empty list rather than null when the JSON
        // has no channels_categories key.
        realmSet$categoryIds(new RealmList<>());
    }

    public String getCategories() { return realmGet$categories(); }

    public RealmList<Long> getCategoryIds() { return realmGet$categoryIds(); }

    public int getCustomersRecordingLength() {
        return realmGet$customersRecordingLength();
    }

    public long getEpgId() {
        return realmGet$epgId();
    }

    public long getId() {
        return realmGet$id();
    }

    public String getLogo() {
        return realmGet$logo();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public int getRating() {
        return realmGet$rating();
    }

    public int getRecordingLength() {
        return realmGet$recordingLength();
    }

    public String getType() {
        return realmGet$type();
    }

    public Date getUpdateTimestamp() { return realmGet$updateTimestamp(); }

    public boolean isAllowedRecordings() {
        return realmGet$allowedRecordings();
    }

    /**
     * Only exactly 1 counts as locked; a channels_locked value of 2 yields false.
     */
    public boolean isLocked() {
        return realmGet$locked() == 1;
    }

    public boolean isPinProtected() {
        return realmGet$pinProtected() == 1;
    }

    public void setCategories(String categories) { realmSet$categories(categories); }

    public void setUpdateTimestamp(Date updateTimestamp) { realmSet$updateTimestamp(updateTimestamp); }

    /**
     * Lists every persisted field through the accessors, so a managed proxy prints its stored
     * values.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "id=" + realmGet$id() +
                ", type='" + realmGet$type() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", epgId=" + realmGet$epgId() +
                ", order=" + realmGet$order() +
                ", rating=" + realmGet$rating() +
                ", logo='" + realmGet$logo() + '\'' +
                ", recordingLength=" + realmGet$recordingLength() +
                ", customersRecordingLength=" + realmGet$customersRecordingLength() +
                ", pinProtected=" + realmGet$pinProtected() +
                ", locked=" + realmGet$locked() +
                ", allowedRecordings=" + realmGet$allowedRecordings() +
                ", categoryIds=" + realmGet$categoryIds() +
                ", categories='" + realmGet$categories() + '\'' +
                ", updateTimestamp=" + realmGet$updateTimestamp() +
                '}';
    }

    @Override
    public boolean realmGet$allowedRecordings() {
        return this.allowedRecordings;
    }

    @Override
    public String realmGet$categories() {
        return this.categories;
    }

    /**
     * Returns a raw RealmList to match the interface signature; getCategoryIds hands the same list
     * back typed as RealmList<Long>.
     */
    @Override
    public RealmList realmGet$categoryIds() {
        return this.categoryIds;
    }

    @Override
    public int realmGet$customersRecordingLength() {
        return this.customersRecordingLength;
    }

    @Override
    public long realmGet$epgId() {
        return this.epgId;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$locked() {
        return this.locked;
    }

    @Override
    public String realmGet$logo() {
        return this.logo;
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
    public int realmGet$pinProtected() {
        return this.pinProtected;
    }

    @Override
    public int realmGet$rating() {
        return this.rating;
    }

    @Override
    public int realmGet$recordingLength() {
        return this.recordingLength;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public Date realmGet$updateTimestamp() {
        return this.updateTimestamp;
    }

    @Override
    public void realmSet$allowedRecordings(boolean allowedRecordings) {
        this.allowedRecordings = allowedRecordings;
    }

    @Override
    public void realmSet$categories(String categories) {
        this.categories = categories;
    }

    /**
     * Accepts a raw RealmList from the interface, so the element type is not checked here; the
     * constructor passes an empty list.
     */
    @Override
    public void realmSet$categoryIds(RealmList categoryIds) {
        this.categoryIds = categoryIds;
    }

    @Override
    public void realmSet$customersRecordingLength(int customersRecordingLength) {
        this.customersRecordingLength = customersRecordingLength;
    }

    @Override
    public void realmSet$epgId(long epgId) {
        this.epgId = epgId;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$locked(int locked) {
        this.locked = locked;
    }

    @Override
    public void realmSet$logo(String logo) {
        this.logo = logo;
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
    public void realmSet$pinProtected(int pinProtected) {
        this.pinProtected = pinProtected;
    }

    @Override
    public void realmSet$rating(int rating) {
        this.rating = rating;
    }

    @Override
    public void realmSet$recordingLength(int recordingLength) {
        this.recordingLength = recordingLength;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$updateTimestamp(Date updateTimestamp) { this.updateTimestamp = updateTimestamp; }
}
