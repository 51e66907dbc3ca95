/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list field of a model (values or linked objects). Gson fills it through the no-argument constructor. */
public class RealmList<E> extends AbstractList<E> {

    /**
     * Unlike managed Realm lists, writes here never need a transaction.
     */
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E element) {
        return items.set(location, element);
    }

    @Override
    public void add(int location, E element) {
        items.add(location, element);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }
}
