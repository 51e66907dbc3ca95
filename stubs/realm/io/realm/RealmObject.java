/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

/**
 * The base class of the app's models. It holds no fields, so Gson sees only the model's own.
 * A stored object's listeners are called on the main looper after each commit that touches its class.
 */
public abstract class RealmObject implements RealmModel {

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        // Unlike Realm, skips the open-Realm and looper-thread checks.
        RealmStore.listen(this, listener, true);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmStore.listen(this, listener, false);
    }

    public final void removeAllChangeListeners() {
        RealmStore.listen(this, null, false);
    }
}
