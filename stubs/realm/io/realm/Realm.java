/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on the in-memory store of its configuration. Queries return the stored objects
 * themselves (changes to them inside a transaction are kept); copyFromRealm detaches a copy.
 * Transactions run on the calling thread under the store's lock and are rolled back when they
 * throw; executeTransactionAsync runs at once and calls back on the main looper.
 */
public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        store = RealmStore.of(configuration.getRealmFileName());
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    RealmStore store() {
        return store;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of a new object (and of the new objects it links to) and returns the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        return (E) copyIn(object, false, new IdentityHashMap<>());
    }

    /** Stores a copy of an object, replacing the stored one with the same primary key, and returns the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return (E) copyIn(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        Map<Object, RealmModel> done = new IdentityHashMap<>();
        for (E object : objects) {
            stored.add((E) copyIn(object, true, done));
        }
        return stored;
    }

    private RealmModel copyIn(RealmModel object, boolean update, Map<Object, RealmModel> done) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (update && RealmStore.meta(object.getClass()).key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyIn(object, update, done);
    }

    /** A detached deep copy of a stored object: later changes to either do not reach the other. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null || !store.isManaged(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        store.lock.lock();
        try {
            return detach(realmObject, new IdentityHashMap<>());
        } finally {
            store.lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E detach(E object, IdentityHashMap<Object, Object> done) {
        if (object == null || done.containsKey(object)) {
            return (E) done.get(object);
        }
        E copy = (E) RealmStore.newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : RealmStore.meta(object.getClass()).fields) {
            Object v = RealmStore.get(object, f);
            if (v instanceof RealmModel) {
                v = detach(v, done);
            } else if (v instanceof RealmList<?> l) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : l) {
                    list.add(e instanceof RealmModel ? detach(e, done) : e);
                }
                v = list;
            } else if (v instanceof Date d) {
                v = new Date(d.getTime());
            }
            RealmStore.set(copy, f, v);
        }
        return copy;
    }

    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        store.deleteAll();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.rollback();
            throw e;
        }
        store.commit();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** Runs the transaction now; onSuccess or onError follows on the main looper (with no onError a failure is thrown there). */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                       Transaction.OnError onError) {
        checkOpen();
        Throwable failure = null;
        try {
            executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            failure = e;
        }
        Throwable error = failure;
        RealmStore.post(() -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            } else if (onError != null) {
                onError.onError(error);
            } else {
                throw new RuntimeException("Async transaction failed", error);
            }
        });
    }
}
