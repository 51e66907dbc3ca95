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
        RealmQuery<Vod> query = getRealm().K0(Vod.class);
        query.l("id", id);

        Vod manageObject = query.u();

        return manageObject != null
                ? getRealm().Q(manageObject)
                : null;
    }

    @Override
    public LiveData<Vod> getLiveById(long id) {
        RealmQuery<Vod> query = getRealm().K0(Vod.class);
        query.l("id", id);

        RealmResultsLiveData<Vod> liveData = new RealmResultsLiveData<>(query.t());

        return Transformations.b(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }

            return getRealm().Q(input.get(0));
        });
    }

    @Override
    public LiveData<Void> save(Vod vod) {
        MutableLiveData<Void> result = new MutableLiveData<>();
        getRealm().t0(
                realm -> realm.Y(vod),
                () -> result.setValue(null)
        );
        return result;
    }
}
