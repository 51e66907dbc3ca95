/*
 * Declares a lookup of the newest EPG update time for a customer, a time range and an optional set
 * of channels.
 */
package eu.obvano.motveu.database;

public interface EpgLastUpdateRepository extends Repository {

    long getLastUpdateTimestamp(long customerId, long from, long to,
                                Long[] channelIds);
}
