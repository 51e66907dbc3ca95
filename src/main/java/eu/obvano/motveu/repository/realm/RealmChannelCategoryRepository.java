/*
 * Stores channel categories in Realm. Reads run on the shared Realm from the base class. getAll
 * returns categories sorted by their order field as an asynchronous query wrapped in LiveData, and
 * getUpdateTimestamp takes the latest updateTimestamp of any stored category. replaceAll syncs the
 * stored set to the given list in one background transaction. The returned LiveData receives a
 * single null only after that transaction commits.
 */
package eu.obvano.motveu.repository.realm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import eu.obvano.motveu.database.ChannelCategoryRepository;
import eu.obvano.motveu.model.ChannelCategory;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Date;
import java.util.List;

public class RealmChannelCategoryRepository extends RealmRepository
        implements ChannelCategoryRepository {

    public RealmChannelCategoryRepository(Realm realm) {
        super(realm);
    }

    @Override
    public LiveData<List<ChannelCategory>> getAll() {
        RealmQuery<ChannelCategory> query = getRealm().where(ChannelCategory.class);
        query.sort("order");
        RealmResultsLiveData<ChannelCategory> results = new RealmResultsLiveData<>(query.findAllAsync());
        return results;
    }

    @Override
    public Date getUpdateTimestamp() {
        RealmQuery<ChannelCategory> query = getRealm().where(ChannelCategory.class);
        // Realm's maximumDate gives null when no category is stored or none has the field set, so
        // callers must handle null.
        return query.maximumDate("updateTimestamp");
    }

    @Override
    public LiveData<Void> replaceAll(final List<ChannelCategory> categories) {
        MutableLiveData<Void> result = new MutableLiveData<>();
        // The success callback is the only one given, so observers see a value only when the
        // transaction commits, and nothing at all if it fails.
        getRealm().executeTransactionAsync(
                realm -> {
                    // An empty list takes its own branch and clears every stored category, because
                    // the in() filter below is built from the list's ids and would otherwise have
                    // none.
                    if (categories.isEmpty()) {
                        RealmQuery<ChannelCategory> deleteQuery = realm.where(ChannelCategory.class);
                        deleteQuery
                                .findAll()
                                .deleteAllFromRealm();
                    } else {
                        // Example: stored ids 1, 2 and 3 with a new list holding 2 and 4 deletes 1
                        // and 3, updates 2 and inserts 4.
                        final Long[] idsToUpdate = new Long[categories.size()];
                        for (int i = 0; i < categories.size(); i++) {
                            idsToUpdate[i] = categories.get(i).getId();
                        }

                        // Delete the stored categories that are not in the new list
                        RealmQuery<ChannelCategory> deleteQuery = realm.where(ChannelCategory.class);
                        deleteQuery
                                .not()
                                .in("id", idsToUpdate)
                                .findAll()
                                .deleteAllFromRealm();

                        // Upsert by primary key, so categories already stored are overwritten in
                        // place and new ones are inserted.
                        realm.copyToRealmOrUpdate(categories);
                    }
                },
                () -> result.setValue(null)
        );
        return result;
    }
}
