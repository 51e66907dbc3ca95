/*
 * Stores recordings in Realm keyed by EPG id. Reads detach results with copyFromRealm, so callers
 * get plain objects, either once or through LiveData that maps the async query to its first hit or
 * null. save fills in the duration before the synchronous upsert, and deleteByEpgId removes every
 * recording with the given EPG id in a synchronous transaction.
 */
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

    /**
     * Duration in milliseconds as end minus start, for example start 1000 and end 4000 give 3000.
     * It is 0 if either time is missing.
     */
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
        RealmQuery<Recording> query = getRealm().where(Recording.class);
        query.equalTo("epgId", epgId);
        RealmResultsLiveData<Recording> liveData = new RealmResultsLiveData<>(query.findAllAsync());
        // Each time the async results change, the first match is copied out of Realm. An empty
        // result emits null, so observers must handle null when no recording exists.
        return Transformations.map(liveData, input -> {
            if (input.isEmpty()) {
                return null;
            }
            return getRealm().copyFromRealm(input.get(0));
        });
    }

    @Override
    public void save(Recording recording) {
        getRealm().executeTransaction(realm -> {
            // This sets the duration on the caller's own object before it is copied in, so the
            // caller sees the computed value too.
            recording.setDuration(computeDuration(recording));
            realm.copyToRealmOrUpdate(recording);
        });
    }

    @Override
    public void deleteByEpgId(long epgId) {
        getRealm().executeTransaction(realm -> {
            RealmQuery<Recording> query = realm.where(Recording.class);
            query.equalTo("epgId", epgId);
            // This removes every recording with this EPG id, not only the first.
            query.findAll().deleteAllFromRealm();
        });
    }

    @Override
    public Recording getByEpgId(long epgId) {
        RealmQuery<Recording> query = getRealm().where(Recording.class);
        query.equalTo("epgId", epgId);
        // Only the first match is returned, as a copy detached from Realm, or null when none
        // exists.
        Recording manageObject = query.findFirst();
        return manageObject != null ? getRealm().copyFromRealm(manageObject) : null;
    }
}
