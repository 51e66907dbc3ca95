/*
 * Answers one question from stored EpgLastUpdate records: when was EPG data last fetched that
 * covers a given customer, time range and channel set. A record matches when it belongs to the
 * customer, its from..to range encloses the requested range, and its channels field fits the
 * channel filter. The latest timestamp among the matches is returned, or 0 when nothing matches.
 */
package eu.obvano.motveu.repository.realm;

import eu.obvano.motveu.database.EpgLastUpdateRepository;
import eu.obvano.motveu.model.EpgLastUpdate;

import io.realm.Realm;
import io.realm.RealmQuery;

public class RealmEpgLastUpdateRepository extends RealmRepository
        implements EpgLastUpdateRepository {

    public RealmEpgLastUpdateRepository(Realm realm) {
        super(realm);
    }

    @Override
    public long getLastUpdateTimestamp(long customerId, long from, long to,
                                       Long[] channelIds) {
        RealmQuery<EpgLastUpdate> lastUpdateQuery = getRealm().where(EpgLastUpdate.class);
        // Containment check: the stored range must start at or before from and end at or after to.
        // A record for 100..500 therefore answers a request for 200..300, but not one for 50..300.
        lastUpdateQuery
                .equalTo("customerId", customerId)
                .lessThanOrEqualTo("from", from)
                .greaterThanOrEqualTo("to", to);
        // With no channel list, only records whose channels field is null count.
        if (channelIds == null) {
            lastUpdateQuery.isNull("channels");
        } else {
            // Outer group: the record matches if channels is null, or if the inner group below
            // matches.
            lastUpdateQuery
                    .beginGroup()
                        .isNull("channels")
                        .or();

            lastUpdateQuery
                    .beginGroup();
            // The contains() calls have no or() between them, so they are ANDed and every
            // requested channel must appear. Each id is wrapped in pipes so that 5 matches "|5|7|"
            // but not "|15|".
            for (Long channelId : channelIds) {
                lastUpdateQuery.contains("channels", "|" + channelId + "|");
            }
            lastUpdateQuery.endGroup();

            lastUpdateQuery.endGroup();
        }
        Number max = lastUpdateQuery.max("timestamp");
        // Realm's max yields null when no record matches, which becomes 0.
        return max != null ? max.longValue() : 0;
    }
}
