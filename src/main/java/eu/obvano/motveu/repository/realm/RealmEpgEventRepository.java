/*
 * Reads and writes EPG events in a Realm database. Point lookups find the event of a channel whose
 * half-open interval start <= time < end holds the given time, and live variants wrap asynchronous
 * results. updateEvents runs a single asynchronous transaction: it deletes stored events that
 * overlap new or moved ones, links each event to its stored channel, upserts the list, records an
 * EpgLastUpdate for the fetched window, and prunes events older than the longest channel recording
 * length.
 */
package eu.obvano.motveu.repository.realm;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import eu.obvano.motveu.database.EpgEventRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.EpgLastUpdate;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RealmEpgEventRepository extends RealmRepository implements EpgEventRepository {

    public RealmEpgEventRepository(Realm realm) {
        super(realm);
    }

    @Override
    public EpgEvent getById(long id) {
        RealmQuery<EpgEvent> query = getRealm().where(EpgEvent.class);
        query.equalTo("id", id);
        EpgEvent manageObject = query.findFirst();
        // Returns an unmanaged copy, or null when no event has this id.
        return manageObject != null ? getRealm().copyFromRealm(manageObject) : null;
    }

    @Override
    public LiveData<EpgEvent> getLiveById(long id) {
        RealmQuery<EpgEvent> query = getRealm().where(EpgEvent.class);
        query.equalTo("id", id);

        RealmResultsLiveData<EpgEvent> liveData = new RealmResultsLiveData<>(query.findAllAsync());

        return Transformations.map(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().copyFromRealm(input.get(0));
        });
    }

    @Override
    public EpgEvent getCurrentEvent(long channelId) {
        return getEventAt(channelId, new Date());
    }

    @Override
    public EpgEvent getEventAt(long channelId, Date when) {
        RealmQuery<EpgEvent> query = getRealm().where(EpgEvent.class);
        query.equalTo("channelId", channelId);
        // The interval is half-open: an event from 10:00 to 11:00 matches at 10:00 but not at
        // 11:00, so the event that starts at 11:00 is found instead.
        query
                .lessThanOrEqualTo("start", when)
                .greaterThan("end", when);

        EpgEvent manageObject = query.findFirst();
        return manageObject != null ? getRealm().copyFromRealm(manageObject) : null;
    }

    @Override
    public LiveData<Void> updateEvents(List<EpgEvent> events,
                                       long customerId,
                                       long from,
                                       long to,
                                       Long[] channelIds,
                                       Callback<Boolean> callback) {
        MutableLiveData<Void> result = new MutableLiveData<>();
        getRealm().executeTransactionAsync(realm -> {
            for (EpgEvent e : events) {
                // An event already stored with the same id, start and end skips the overlap
                // cleanup and is only rewritten by the upsert below.
                RealmQuery<EpgEvent> exactEventQuery = realm.where(EpgEvent.class);
                exactEventQuery.equalTo("id", e.getId());
                exactEventQuery.equalTo("start", e.getStart());
                exactEventQuery.equalTo("end", e.getEnd());
                boolean foundEvent = exactEventQuery.count() > 0;

                if (!foundEvent) {
                    Date newStart = e.getStart();
                    Date newEnd = e.getEnd();

                    // Delete stored events of the channel that overlap the new event
                    RealmQuery<EpgEvent> overlapsQuery =
                            realm.where(EpgEvent.class);
                    // The three groups catch stored events that straddle the new start, straddle
                    // the new end, or lie inside the new span. For a new 10:00–11:00 event, stored
                    // 9:30–10:15, 10:45–11:30 and 10:15–10:45 are deleted, while 9:00–10:00 stays
                    // because its end is not after 10:00.
                    overlapsQuery.equalTo("channelId", e.getChannelId());
                    overlapsQuery
                            .beginGroup()
                                .beginGroup()
                                    .lessThan("start", newStart)
                                    .greaterThan("end", newStart)
                                .endGroup()
                                .or()
                                .beginGroup()
                                    .lessThan("start", newEnd)
                                    .greaterThan("end", newEnd)
                                .endGroup()
                                .or()
                                .beginGroup()
                                    .greaterThanOrEqualTo("start", newStart)
                                    .lessThanOrEqualTo("end", newEnd)
                                .endGroup()
                            .endGroup()
                            .findAll().deleteAllFromRealm();
                }

                RealmQuery<Channel> channelQuery = realm.where(Channel.class);
                channelQuery.equalTo("id", e.getChannelId());
                // The channel is null when it is not stored yet; getLiveInRange then leaves the
                // event out through its isNotNull filter.
                Channel channel = channelQuery.findFirst();

                e.setChannel(channel);
            }

            // Upserts by primary key, so unchanged events are overwritten in place rather than
            // duplicated.
            realm.copyToRealmOrUpdate(events);

            // Seconds since the epoch, not milliseconds.
            long now = new Date().getTime() / 1000;

            EpgLastUpdate lastUpdate = new EpgLastUpdate();
            lastUpdate.setCustomerId(customerId);
            lastUpdate.setTimestamp(now);
            lastUpdate.setFrom(from);
            lastUpdate.setTo(to);

            // With no channel ids, queryChannels stays null, so the cleanup query below matches
            // records that have no channel list.
            String queryChannels = null;
            if (channelIds != null) {
                List<String> channelIdsStringList = new ArrayList<>();
                for (Long channelId : channelIds) {
                    channelIdsStringList.add(String.valueOf(channelId));
                }

                String[] channelIdsStringArray = channelIdsStringList.toArray(new String[0]);
                // For channel ids [5, 7] this gives "|5|7|".
                queryChannels = "|" + TextUtils.join("|", channelIdsStringArray) + "|";
                lastUpdate.setChannels(queryChannels);
            }

            realm.copyToRealm(lastUpdate);

            // Deletes earlier records for the same channel set whose window lies inside [from,
            // to]; the timestamp < now condition spares the record just written.
            RealmQuery<EpgLastUpdate> epgLastUpdateQuery = realm.where(EpgLastUpdate.class);
            epgLastUpdateQuery.equalTo("channels", queryChannels);
            epgLastUpdateQuery.greaterThanOrEqualTo("from", from);
            epgLastUpdateQuery.lessThanOrEqualTo("to", to);
            epgLastUpdateQuery.lessThan("timestamp", now);
            epgLastUpdateQuery.findAll().deleteAllFromRealm();

            RealmQuery<Channel> recordingLengthQuery = realm.where(Channel.class);
            // Takes the largest recordingLength across all channels; the result is null when no
            // channel is stored, and then no events are pruned.
            Number recordingLength = recordingLengthQuery.max("recordingLength");

            if (recordingLength != null) {
                // recordingLength is in minutes; remove events that ended before that window
                int daysInPast = recordingLength.intValue() / 1440;
                daysInPast += 1;

                Calendar c = Calendar.getInstance();
                // Counts back from the current time in the device's default time zone.
                c.add(Calendar.DAY_OF_MONTH, -daysInPast);
                Date cleanUpDate = c.getTime();

                RealmQuery<EpgEvent> eventQuery = realm.where(EpgEvent.class);
                eventQuery.lessThan("end", cleanUpDate);
                eventQuery.findAll().deleteAllFromRealm();
            }
        }, () -> {
            // Unlike the channel repository, the callback runs before the LiveData emits.
            if (callback != null) {
                callback.onResult(true);
            }

            result.setValue(null);
        }, error -> {
            if (callback != null) {
                callback.onResult(false);
            }
        });
        return result;
    }

    @Override
    public LiveData<List<EpgEvent>> getLiveInRange(Long[] channelIds, Date from, Date to) {
        RealmQuery<EpgEvent> query = getRealm().where(EpgEvent.class);

        // Leaves out events not linked to a stored channel, since the sort below reads
        // channel.order.
        query.isNotNull("channel");
        if (channelIds != null) {
            query.in("channelId", channelIds);
        }
        if (from != null) {
            // The two bounds keep every event that overlaps the window, inclusive at both ends:
            // for 10:00–12:00, an event from 9:00 to 10:00 is kept because its end equals from.
            query.greaterThanOrEqualTo("end", from);
        }
        if (to != null) {
            query.lessThanOrEqualTo("start", to);
        }
        // Rows come grouped by channel order and then in time order within each channel.
        query.sort("channel.order", Sort.ASCENDING,
                "start", Sort.ASCENDING);

        return new RealmResultsLiveData<>(query.findAllAsync());
    }

    @Override
    public LiveData<EpgEvent> getLiveEventAt(long channelId, Date when) {
        RealmQuery<EpgEvent> query = getRealm().where(EpgEvent.class);
        query.equalTo("channelId", channelId);
        query
                .lessThanOrEqualTo("start", when)
                .greaterThan("end", when);

        RealmResultsLiveData<EpgEvent> liveData =
                new RealmResultsLiveData<>(query.findAllAsync());

        // Emits null while no event covers the time, otherwise an unmanaged copy of the first
        // match.
        return Transformations.map(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().copyFromRealm(input.get(0));
        });
    }

    @Override
    public LiveData<List<EpgEvent>> getLiveCurrent() {
        // now is fixed when the query is built, so the list does not move on as time passes; it
        // changes only when stored events change.
        Date now = new Date();

        RealmQuery<EpgEvent> eventQuery = getRealm().where(EpgEvent.class);
        eventQuery
            .lessThanOrEqualTo("start", now)
            .greaterThan("end", now);

        RealmResultsLiveData<EpgEvent> liveData =
                new RealmResultsLiveData<>(eventQuery.findAllAsync());

        return liveData;
    }
}
