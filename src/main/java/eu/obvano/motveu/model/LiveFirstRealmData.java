/*
 * Turns one Realm object into LiveData: while observed, a listener passes each changed object to
 * setValue, and setResults swaps which object is watched.
 */
package eu.obvano.motveu.model;

import androidx.lifecycle.LiveData;

import io.realm.RealmObject;
import io.realm.RealmChangeListener;

public class LiveFirstRealmData<T extends RealmObject> extends LiveData<T> {

    private final RealmChangeListener<T> listener = new RealmChangeListener<T>() {
        @Override
        public void onChange(T element) {
            setValue(element);
        }
    };
    private T results;

    /**
     * Sets no initial value, so getValue is null until the first change.
     */
    public LiveFirstRealmData(T results) {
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
     * Removes all listeners on the old object and attaches to the new one even while inactive.
     */
    public void setResults(T results) {
        this.results.removeAllChangeListeners();
        this.results = results;
        results.addChangeListener(listener);
    }
}
