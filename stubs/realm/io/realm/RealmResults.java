/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects a query found, as a read-only List. Results from findAllAsync are empty until they
 * load on the main looper. While a change listener is registered, every commit that touches the
 * results' class (or a class it links to) reloads them on the main looper and calls the listeners.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Unlike Realm's live results, rows change only on reload; objects deleted elsewhere stay
     * listed meanwhile.
     */
    private volatile List<E> rows;
    private volatile boolean loaded;
    private boolean loadPending;

    RealmResults(RealmQuery<E> query, List<E> rows) {
        this.query = query;
        this.rows = rows != null ? rows : new ArrayList<>();
        this.loaded = rows != null;
    }

    Class<E> type() {
        return query.type();
    }

    /** Re-runs the query on the main looper, then calls the listeners; once however often it is asked for before that. */
    synchronized void scheduleLoad() {
        if (loadPending) {
            return;
        }
        loadPending = true;
        RealmStore.post(() -> {
            synchronized (this) {
                loadPending = false;
            }
            if (query.realm().isClosed()) {
                query.realm().store().observe(this, false);
                return;
            }
            rows = query.run();
            loaded = true;
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        });
    }

    /** Whether the query has run: at once for findAll, on the main looper for findAllAsync. */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        // Realm also rejects listeners on threads without a looper; this stub does not.
        query.realm().checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        query.realm().store().observe(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm().store().observe(this, false);
        }
    }

    /** Deletes these objects from the Realm (inside a transaction); the results become empty. */
    public boolean deleteAllFromRealm() {
        Realm realm = query.realm();
        realm.checkOpen();
        RealmStore store = realm.store();
        store.checkInTransaction();
        boolean any = !rows.isEmpty();
        store.delete(rows);
        rows = new ArrayList<>();
        return any;
    }
}
