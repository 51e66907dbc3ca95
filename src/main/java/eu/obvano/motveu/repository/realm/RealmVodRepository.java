/*
 * Stores video-on-demand items in Realm by id. Lookups return copies detached from Realm, either
 * once or as LiveData of the first match (null when none). save upserts in a background
 * transaction and signals completion with a single null value on the returned LiveData.
 */
package eu.obvano.motveu.repository.realm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import eu.obvano.motveu.database.VodRepository;
import eu.obvano.motveu.model.Vod;

import io.realm.Realm;
import io.realm.RealmQuery;

public class RealmVodRepository extends RealmRepository implements VodRepository {

    public RealmVodRepository(Realm realm) {
        super(realm);
    }

    @Override
    public Vod getById(long id) {
        RealmQuery<Vod> query = getRealm().where(Vod.class);
        query.equalTo("id", id);

        Vod manageObject = query.findFirst();

        return manageObject != null
                ? getRealm().copyFromRealm(manageObject)
                : null;
    }

    @Override
    public LiveData<Vod> getLiveById(long id) {
        RealmQuery<Vod> query = getRealm().where(Vod.class);
        query.equalTo("id", id);

        RealmResultsLiveData<Vod> liveData = new RealmResultsLiveData<>(query.findAllAsync());

        // Each change of the async query copies the first match out of Realm. An empty result
        // emits null.
        return Transformations.map(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().copyFromRealm(input.get(0));
        });
    }

    @Override
    public LiveData<Void> save(Vod vod) {
        MutableLiveData<Void> result = new MutableLiveData<>();
        // Only a success callback is given, so the LiveData emits only after the upsert commits
        // and stays silent if the transaction fails.
        getRealm().executeTransactionAsync(
                realm -> realm.copyToRealmOrUpdate(vod),
                () -> result.setValue(null)
        );
        return result;
    }
}
