/*
 * Exposes Realm query results as lifecycle-aware LiveData: one change listener pushes each updated
 * result set through setValue, and it is attached only while the LiveData has active observers.
 */
package eu.obvano.motveu.model;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

public class LiveRealmData<T extends RealmModel> extends LiveData<RealmResults<T>> {
    private RealmResults<T> results;
    private final RealmChangeListener<RealmResults<T>> listener;

    public LiveRealmData(RealmResults<T> results) {
        super();
        // setValue must run on the main thread, so the Realm behind these results has to deliver
        // its change callbacks there.
        listener = new RealmChangeListener<RealmResults<T>>() {
            @Override
            public void onChange(RealmResults<T> results) {
                setValue(results);
            }
        };
        this.results = results;
    }

    @Override
    protected void onActive() {
        results.addChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        results.removeChangeListener(listener);
    }

    /**
     * Moves the one shared listener from the old results to the new ones.
     */
    public void setResults(RealmResults<T> results) {
        this.results.removeChangeListener(listener);
        this.results = results;
        this.results.addChangeListener(listener);
    }
}
