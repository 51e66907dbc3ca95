/*
 * Stores one Realm record tying a customer id to a channels string, a from and to pair and a
 * timestamp, all of them longs except the string. Getters and setters route through the realmGet$
 * and realmSet$ accessors, so when Realm hands back its managed subclass, the values are read from
 * and written to the database. With no @PrimaryKey, each insert adds a new row instead of
 * replacing an earlier one.
 */
package eu.obvano.motveu.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.eu_obvano_motveu_model_EpgLastUpdateRealmProxyInterface;

public class EpgLastUpdate extends RealmObject implements eu_obvano_motveu_model_EpgLastUpdateRealmProxyInterface {

    private String channels;

    private long customerId;
    private long from;
    private long timestamp;
    private long to;

    /**
     * Realm needs this no-argument constructor; the context injection runs only for its managed
     * subclass, not for a plain new instance.
     */
    public EpgLastUpdate() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getChannels() {
        return realmGet$channels();
    }

    public long getCustomerId() {
        return realmGet$customerId();
    }

    public long getFrom() {
        return realmGet$from();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public long getTo() {
        return realmGet$to();
    }

    /**
     * The setters go through realmSet$, so on a managed object they must run inside a Realm write
     * transaction.
     */
    public void setChannels(String channels) {
        realmSet$channels(channels);
    }

    public void setCustomerId(long customerId) {
        realmSet$customerId(customerId);
    }

    public void setFrom(long from) {
        realmSet$from(from);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setTo(long to) {
        realmSet$to(to);
    }

    /**
     * Reads through the accessors, so a managed object prints its stored values.
     */
    @Override
    public String toString() {
        return "EpgLastUpdate{" +
                "customerId=" + realmGet$customerId() +
                ", timestamp=" + realmGet$timestamp() +
                ", from=" + realmGet$from() +
                ", to=" + realmGet$to() +
                ", channels='" + realmGet$channels() + '\'' +
                '}';
    }

    @Override
    public String realmGet$channels() {
        return channels;
    }

    @Override
    public long realmGet$customerId() {
        return customerId;
    }

    @Override
    public long realmGet$from() {
        return from;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public long realmGet$to() {
        return to;
    }

    @Override
    public void realmSet$channels(String channels) {
        this.channels = channels;
    }

    @Override
    public void realmSet$customerId(long customerId) {
        this.customerId = customerId;
    }

    @Override
    public void realmSet$from(long from) {
        this.from = from;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$to(long to) {
        this.to = to;
    }
}
