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
        RealmQuery<EpgLastUpdate> lastUpdateQuery = getRealm().K0(EpgLastUpdate.class);
        lastUpdateQuery
                .l("customerId", customerId)
                .I("from", from)
                .y("to", to);
        if (channelIds == null) {
            lastUpdateQuery.E("channels");
        } else {
            lastUpdateQuery
                    .b()
                        .E("channels")
                        .N();

            lastUpdateQuery
                    .b();
            for (Long channelId : channelIds) {
                lastUpdateQuery.d("channels", "|" + channelId + "|");
            }
            lastUpdateQuery.j();

            lastUpdateQuery.j();
        }
        Number max = lastUpdateQuery.K("timestamp");
        return max != null ? max.longValue() : 0;
    }
}
