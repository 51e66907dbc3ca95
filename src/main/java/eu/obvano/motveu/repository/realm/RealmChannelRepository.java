/*
 * Stores and queries Channel records in a Realm database. One-shot reads return unmanaged copies,
 * and live reads wrap asynchronous Realm results in RealmResultsLiveData. Every write relinks
 * EpgEvent objects to their managed channel by matching channelId, so events keep pointing at
 * current channel data. Categories are saved as a pipe-delimited string so that queryLive can
 * match a single category id with a substring search.
 */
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
        RealmQuery<Channel> query = getRealm().where(Channel.class);
        query.equalTo("id", id);

        // findFirst returns null when no channel has this id; otherwise copyFromRealm detaches the
        // object, so later database changes do not reach the returned channel.
        Channel manageObject = query.findFirst();

        return manageObject != null
                ? getRealm().copyFromRealm(manageObject)
                : null;
    }

    @Override
    public LiveData<Channel> getLiveById(long id) {
        RealmQuery<Channel> query = getRealm().where(Channel.class);
        query.equalTo("id", id);

        RealmResultsLiveData<Channel> liveData = new RealmResultsLiveData<>(query.findAllAsync());

        // Each change of the async results emits null while nothing matches, otherwise an
        // unmanaged copy of the first match.
        return Transformations.map(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().copyFromRealm(input.get(0));
        });
    }

    @Override
    public LiveData<List<Channel>> getLiveAll() {
        // A null type means queryLive adds no type filter, so every channel is returned.
        return getLiveByType(null);
    }

    @Override
    public void save(Channel channel) {
        // The upsert and the relinking run in one transaction, so the channel and its event links
        // commit together or not at all.
        getRealm().executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(channel);

            RealmQuery<Channel> query = realm.where(Channel.class);
            query.equalTo("id", channel.getId());
            // The channel is read back from the Realm because events must reference the managed
            // object, not the caller's unmanaged instance.
            Channel c = query.findFirst();

            RealmQuery<EpgEvent> eventQuery = realm.where(EpgEvent.class);
            eventQuery.equalTo("channelId", channel.getId());

            RealmResults<EpgEvent> events = eventQuery.findAll();
            for (EpgEvent event : events) {
                event.setChannel(c);
            }
        });
    }

    @Override
    public LiveData<Void> replaceByType(String type, final List<Channel> channels,
                                        final Callback<Boolean> callback) {
        // Emits null only after the transaction commits; on failure the LiveData stays silent and
        // only the callback hears of it, with false.
        MutableLiveData<Void> result = new MutableLiveData<> ();
        getRealm().executeTransactionAsync(
                realm -> {
                    // An empty list wipes every channel of this type, or every channel when type
                    // is null, because the not-in query below needs at least one id.
                    if (channels.isEmpty()) {
                        RealmQuery<Channel> deleteQuery = realm.where(Channel.class);
                        if (type != null) {
                            deleteQuery.equalTo("type", type);
                        }
                        deleteQuery
                                .findAll()
                                .deleteAllFromRealm();
                    } else {
                        // Gathers the incoming ids so that stored channels of this type missing
                        // from the new list can be deleted.
                        final Long[] idsToUpdate = new Long[channels.size()];
                        for (int i = 0; i < channels.size(); i++) {
                            idsToUpdate[i] = channels.get(i).getId();
                        }

                        // Delete the stored channels that are not in the new list
                        RealmQuery<Channel> deleteQuery = realm.where(Channel.class);
                        if (type != null) {
                            deleteQuery.equalTo("type", type);
                        }
                        deleteQuery
                                .not()
                                .in("id", idsToUpdate)
                                .findAll()
                                .deleteAllFromRealm();
                    }

                    // Categories are stored as a pipe-delimited string, e.g. "|1|2|"
                    for (Channel c : channels) {
                        // For category ids [1, 2] this builds "|1|2|"; the outer pipes let
                        // queryLive search for "|1|" without also matching 11 or 21. An empty list
                        // gives "||".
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
                        // getUpdateTimestamp later reads the newest of these values to tell when
                        // this type was last refreshed.
                        c.setUpdateTimestamp(new Date());
                    }

                    realm.copyToRealmOrUpdate(channels);

                    // Relinks events for every stored channel, not only the ones in this list,
                    // inside the same transaction.
                    RealmQuery<Channel> finalQuery = realm.where(Channel.class);
                    RealmResults<Channel> finalChannels = finalQuery.findAll();
                    for (Channel c : finalChannels) {
                        RealmQuery<EpgEvent> eventQuery = realm.where(EpgEvent.class);
                        eventQuery.equalTo("channelId", c.getId());

                        RealmResults<EpgEvent> events = eventQuery.findAll();
                        for (EpgEvent event : events) {
                            event.setChannel(c);
                        }
                    }
                },
                () -> {
                    result.setValue(null);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                },
                error -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
        );
        return result;
    }

    @Override
    public Date getUpdateTimestamp(String type) {
        RealmQuery<Channel> query = getRealm().where(Channel.class);
        if (type != null) {
            query.equalTo("type", type);
        }
        // Returns null when no channel of this type is stored.
        return query.maximumDate("updateTimestamp");
    }

    @Override
    public LiveData<List<Channel>> getLiveByType(String type) {
        return queryLive(type, null, null);
    }

    @Override
    public LiveData<List<Channel>> queryLive(String type,
                                             List<Long> categories,
                                             String name) {
        RealmQuery<Channel> query = getRealm().where(Channel.class);

        if (type != null) {
            query.equalTo("type", type);
        }

        // The category tests are grouped as (c1 OR c2 ...) so they combine with the type and name
        // filters by AND; or() is left out before the first id.
        if (categories != null && !categories.isEmpty()) {
            query.beginGroup();

            for (Long id : categories) {
                if (categories.indexOf(id) != 0) {
                    query.or();
                }
                // For id 3 this searches for "|3|" inside the pipe-delimited string written by
                // replaceByType.
                query.contains("categories", "|" + id + "|");
            }

            query.endGroup();
        }

        if (!TextUtils.isEmpty(name)) {
            // Matches the name as a case-insensitive substring.
            query.contains("name", name, Case.INSENSITIVE);
        }

        // The sort is part of the query, so every list the LiveData emits arrives already ordered.
        query.sort(new String[] { "locked", "type", "order" },
                new Sort[] { Sort.ASCENDING, Sort.ASCENDING,
                        Sort.ASCENDING });

        // findAllAsync returns at once; RealmResultsLiveData delivers the list after it loads and
        // again on every change.
        RealmResultsLiveData<Channel> results = new RealmResultsLiveData<>(query.findAllAsync());

        return results;
    }

    @Override
    public void deleteAll() {
        // Runs asynchronously with no callback, so callers cannot tell when the delete has
        // finished.
        getRealm().executeTransactionAsync(realm -> {
            realm.where(Channel.class)
                    .findAll()
                    .deleteAllFromRealm();
        });
    }
}
