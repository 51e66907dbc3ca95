package eu.obvano.motveu.repository.realm;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import eu.obvano.motveu.database.ChannelRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmChannelRepository extends RealmRepository implements ChannelRepository {

    public RealmChannelRepository(Realm realm) {
        super(realm);
    }

    @Override
    public Channel getById(long id) {
        RealmQuery<Channel> query = getRealm().K0(Channel.class);
        query.l("id", id);

        Channel manageObject = query.u();

        return manageObject != null
                ? getRealm().Q(manageObject)
                : null;
    }

    @Override
    public LiveData<Channel> getLiveById(long id) {
        RealmQuery<Channel> query = getRealm().K0(Channel.class);
        query.l("id", id);

        RealmResultsLiveData<Channel> liveData = new RealmResultsLiveData<>(query.t());

        return Transformations.b(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().Q(input.get(0));
        });
    }

    @Override
    public LiveData<List<Channel>> getLiveAll() {
        return getLiveByType(null);
    }

    @Override
    public void save(Channel channel) {
        getRealm().o0(realm -> {
            realm.Y(channel);

            RealmQuery<Channel> query = realm.K0(Channel.class);
            query.l("id", channel.getId());
            Channel c = query.u();

            RealmQuery<EpgEvent> eventQuery = realm.K0(EpgEvent.class);
            eventQuery.l("channelId", channel.getId());

            RealmResults<EpgEvent> events = eventQuery.s();
            for (EpgEvent event : events) {
                event.setChannel(c);
            }
        });
    }

    @Override
    public LiveData<Void> replaceByType(String type, final List<Channel> channels,
                                        final Callback<Boolean> callback) {
        MutableLiveData<Void> result = new MutableLiveData<> ();
        getRealm().t0(
                realm -> {
                    if (channels.isEmpty()) {
                        RealmQuery<Channel> deleteQuery = realm.K0(Channel.class);
                        if (type != null) {
                            deleteQuery.m("type", type);
                        }
                        deleteQuery
                                .s()
                                .a();
                    } else {
                        final Long[] idsToUpdate = new Long[channels.size()];
                        for (int i = 0; i < channels.size(); i++) {
                            idsToUpdate[i] = channels.get(i).getId();
                        }

                        // Delete the stored channels that are not in the new list
                        RealmQuery<Channel> deleteQuery = realm.K0(Channel.class);
                        if (type != null) {
                            deleteQuery.m("type", type);
                        }
                        deleteQuery
                                .M()
                                .A("id", idsToUpdate)
                                .s()
                                .a();
                    }

                    // Categories are stored as a pipe-delimited string, e.g. "|1|2|"
                    for (Channel c : channels) {
                        List<String> categoryIdsStringList =
                                new ArrayList<>(c.getCategoryIds().size());
                        for (Long categoryId : c.getCategoryIds()) {
                            categoryIdsStringList.add(String.valueOf(categoryId));
                        }

                        String[] categoryIdsStringArray =
                                categoryIdsStringList.toArray(new String[0]);
                        c.setCategories("|" + TextUtils.join("|", categoryIdsStringArray) + "|");
                    }

                    for (Channel c : channels) {
                        c.setUpdateTimestamp(new Date());
                    }

                    realm.b0(channels);

                    RealmQuery<Channel> finalQuery = realm.K0(Channel.class);
                    RealmResults<Channel> finalChannels = finalQuery.s();
                    for (Channel c : finalChannels) {
                        RealmQuery<EpgEvent> eventQuery = realm.K0(EpgEvent.class);
                        eventQuery.l("channelId", c.getId());

                        RealmResults<EpgEvent> events = eventQuery.s();
                        for (EpgEvent event : events) {
                            event.setChannel(c);
                        }
                    }
                },
                () -> result.setValue(null)
        );
        return result;
    }

    @Override
    public Date getUpdateTimestamp(String type) {
        RealmQuery<Channel> query = getRealm().K0(Channel.class);
        if (type != null) {
            query.m("type", type);
        }
        return query.L("updateTimestamp");
    }

    @Override
    public LiveData<List<Channel>> getLiveByType(String type) {
        return queryLive(type, null, null);
    }

    @Override
    public LiveData<List<Channel>> queryLive(String type,
                                             List<Long> categories,
                                             String name) {
        RealmQuery<Channel> query = getRealm().K0(Channel.class);

        if (type != null) {
            query.m("type", type);
        }

        if (categories != null && !categories.isEmpty()) {
            query.b();

            for (Long id : categories) {
                if (categories.indexOf(id) != 0) {
                    query.N();
                }
                query.d("categories", "|" + id + "|");
            }

            query.j();
        }

        if (!TextUtils.isEmpty(name)) {
            query.e("name", name, Case.INSENSITIVE);
        }

        query.S(new String[] { "locked", "type", "order" },
                new Sort[] { Sort.ASCENDING, Sort.ASCENDING,
                        Sort.ASCENDING });

        RealmResultsLiveData<Channel> results = new RealmResultsLiveData<>(query.t());

        return results;
    }

    @Override
    public void deleteAll() {
        getRealm().r0(realm -> {
            realm.K0(Channel.class)
                    .s()
                    .a();
        });
    }
}
