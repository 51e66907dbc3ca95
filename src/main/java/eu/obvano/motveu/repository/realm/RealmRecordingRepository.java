package eu.obvano.motveu.repository.realm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import eu.obvano.motveu.database.RecordingRepository;
import eu.obvano.motveu.model.Recording;

import io.realm.Realm;
import io.realm.RealmQuery;

public class RealmRecordingRepository extends RealmRepository implements RecordingRepository {

    public RealmRecordingRepository(Realm realm) {
        super(realm);
    }

    private long computeDuration(Recording recording) {
        if (recording.getEnd() != null
                && recording.getStart() != null) {
            return recording.getEnd().getTime() - recording.getStart().getTime();
        } else {
            return 0;
        }
    }

    @Override
    public LiveData<Recording> getLiveByEpgId(long epgId) {
        RealmQuery<Recording> query = getRealm().K0(Recording.class);
        query.l("epgId", epgId);
        RealmResultsLiveData<Recording> liveData = new RealmResultsLiveData<>(query.t());
        return Transformations.b(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }
            return getRealm().Q(input.get(0));
        });
    }

    @Override
    public void save(Recording recording) {
        getRealm().o0(realm -> {
            recording.setDuration(computeDuration(recording));
            realm.Y(recording);
        });
    }

    @Override
    public void deleteByEpgId(long epgId) {
        getRealm().o0(realm -> {
            RealmQuery<Recording> query = realm.K0(Recording.class);
            query.l("epgId", epgId);
            query.s().a();
        });
    }

    @Override
    public Recording getByEpgId(long epgId) {
        RealmQuery<Recording> query = getRealm().K0(Recording.class);
        query.l("epgId", epgId);
        Recording manageObject = query.u();
        return manageObject != null ? getRealm().Q(manageObject) : null;
    }
}
