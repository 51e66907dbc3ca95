/*
 * Adapts Realm query results to LiveData. Observers receive the live results whenever Realm
 * reports a change, and the change listener is attached only while the LiveData has active
 * observers.
 */
package eu.obvano.motveu.repository.realm;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.RealmObject;

import java.util.List;

public class RealmResultsLiveData<T extends RealmObject> extends LiveData<List<T>> {

    private RealmResults<T> results;

    private final RealmChangeListener<RealmResults<T>> listener = this::setValue;

    public RealmResultsLiveData(RealmResults<T> results) {
        this.results = results;
    }

    @Override
    protected void onActive() {
        results.addChangeListener(listener);
        // Results from findAllAsync may still be loading; in that case the listener delivers the
        // first value once they arrive.
        if (results.isLoaded()) {
            setValue(results);
        }
    }

    @Override
    protected void onInactive() {
        results.removeChangeListener(listener);
    }
}
