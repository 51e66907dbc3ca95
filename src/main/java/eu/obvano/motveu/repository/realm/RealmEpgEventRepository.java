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
        RealmQuery<EpgEvent> query = getRealm().K0(EpgEvent.class);
        query.l("id", id);
        EpgEvent manageObject = query.u();
        return manageObject != null ? getRealm().Q(manageObject) : null;
    }

    @Override
    public LiveData<EpgEvent> getLiveById(long id) {
        RealmQuery<EpgEvent> query = getRealm().K0(EpgEvent.class);
        query.l("id", id);

        RealmResultsLiveData<EpgEvent> liveData = new RealmResultsLiveData<>(query.t());

        return Transformations.b(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().Q(input.get(0));
        });
    }

    @Override
    public EpgEvent getCurrentEvent(long channelId) {
        return getEventAt(channelId, new Date());
    }

    @Override
    public EpgEvent getEventAt(long channelId, Date when) {
        RealmQuery<EpgEvent> query = getRealm().K0(EpgEvent.class);
        query.l("channelId", channelId);
        query
                .J("start", when)
                .x("end", when);

        EpgEvent manageObject = query.u();
        return manageObject != null ? getRealm().Q(manageObject) : null;
    }

    @Override
    public LiveData<Void> updateEvents(List<EpgEvent> events,
                                       long customerId,
                                       long from,
                                       long to,
                                       Long[] channelIds,
                                       Callback<Boolean> callback) {
        MutableLiveData<Void> result = new MutableLiveData<>();
        getRealm().u0(realm -> {
            for (EpgEvent e : events) {
                RealmQuery<EpgEvent> exactEventQuery = realm.K0(EpgEvent.class);
                exactEventQuery.l("id", e.getId());
                exactEventQuery.o("start", e.getStart());
                exactEventQuery.o("end", e.getEnd());
                boolean foundEvent = exactEventQuery.f() > 0;

                if (!foundEvent) {
                    Date newStart = e.getStart();
                    Date newEnd = e.getEnd();

                    // Delete stored events of the channel that overlap the new event
                    RealmQuery<EpgEvent> overlapsQuery =
                            realm.K0(EpgEvent.class);
                    overlapsQuery.l("channelId", e.getChannelId());
                    overlapsQuery
                            .b()
                                .b()
                                    .H("start", newStart)
                                    .x("end", newStart)
                                .j()
                                .N()
                                .b()
                                    .H("start", newEnd)
                                    .x("end", newEnd)
                                .j()
                                .N()
                                .b()
                                    .z("start", newStart)
                                    .J("end", newEnd)
                                .j()
                            .j()
                            .s().a();
                }

                RealmQuery<Channel> channelQuery = realm.K0(Channel.class);
                channelQuery.l("id", e.getChannelId());
                Channel channel = channelQuery.u();

                e.setChannel(channel);
            }

            realm.b0(events);

            long now = new Date().getTime() / 1000;

            EpgLastUpdate lastUpdate = new EpgLastUpdate();
            lastUpdate.setCustomerId(customerId);
            lastUpdate.setTimestamp(now);
            lastUpdate.setFrom(from);
            lastUpdate.setTo(to);

            String queryChannels = null;
            if (channelIds != null) {
                List<String> channelIdsStringList = new ArrayList<>();
                for (Long channelId : channelIds) {
                    channelIdsStringList.add(String.valueOf(channelId));
                }

                String[] channelIdsStringArray = channelIdsStringList.toArray(new String[0]);
                queryChannels = "|" + TextUtils.join("|", channelIdsStringArray) + "|";
                lastUpdate.setChannels(queryChannels);
            }

            realm.T(lastUpdate);

            RealmQuery<EpgLastUpdate> epgLastUpdateQuery = realm.K0(EpgLastUpdate.class);
            epgLastUpdateQuery.m("channels", queryChannels);
            epgLastUpdateQuery.y("from", from);
            epgLastUpdateQuery.I("to", to);
            epgLastUpdateQuery.G("timestamp", now);
            epgLastUpdateQuery.s().a();

            RealmQuery<Channel> recordingLengthQuery = realm.K0(Channel.class);
            Number recordingLength = recordingLengthQuery.K("recordingLength");

            if (recordingLength != null) {
                // recordingLength is in minutes; remove events that ended before that window
                int daysInPast = recordingLength.intValue() / 1440;
                daysInPast += 1;

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -daysInPast);
                Date cleanUpDate = c.getTime();

                RealmQuery<EpgEvent> eventQuery = realm.K0(EpgEvent.class);
                eventQuery.H("end", cleanUpDate);
                eventQuery.s().a();
            }
        }, () -> {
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
    public LiveData<List<EpgEvent>> getLiveInRange(Long[] channelIds, Date end, Date start) {
        RealmQuery<EpgEvent> query = getRealm().K0(EpgEvent.class);

        query.D("channel");
        if (channelIds != null) {
            query.A("channelId", channelIds);
        }
        if (end != null) {
            query.z("end", end);
        }
        if (start != null) {
            query.J("start", start);
        }
        query.R("channel.order", Sort.ASCENDING,
                "start", Sort.ASCENDING);

        return new RealmResultsLiveData<>(query.t());
    }

    @Override
    public LiveData<EpgEvent> getLiveEventAt(long channelId, Date when) {
        RealmQuery<EpgEvent> query = getRealm().K0(EpgEvent.class);
        query.l("channelId", channelId);
        query
                .J("start", when)
                .x("end", when);

        RealmResultsLiveData<EpgEvent> liveData =
                new RealmResultsLiveData<>(query.t());

        return Transformations.b(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().Q(input.get(0));
        });
    }

    @Override
    public LiveData<List<EpgEvent>> getLiveCurrent() {
        Date now = new Date();

        RealmQuery<EpgEvent> eventQuery = getRealm().K0(EpgEvent.class);
        eventQuery
            .J("start", now)
            .x("end", now);

        RealmResultsLiveData<EpgEvent> liveData =
                new RealmResultsLiveData<>(eventQuery.t());

        return liveData;
    }
}
