/*
 * Holds one row of a list screen: an id, an optional title and the PresenterAdapter that supplies
 * its items. Equality and hashing use only the id, so rows sharing an id but differing in title or
 * adapter count as equal in sets and maps.
 */
package eu.obvano.motveu.model.ui;

import eu.obvano.motveu.adapter.PresenterAdapter;

import java.util.Objects;

public class ListRow<T> {
    private final long id;
    private final String title;
    private final PresenterAdapter<T> adapter;

    public static final int MOST_WATCHED = 2;
    public static final int NOW_TRENDING = 3;
    public static final int TODAY_IN_PRIME_TIME = 4;
    public static final int ADVERTS = 1;

    public ListRow(long id, PresenterAdapter<T> adapter) {
        // Passes a null title, so getTitle returns null for rows built this way.
        this(id, null, adapter);
    }

    public ListRow(long id, String title, PresenterAdapter<T> adapter) {
        this.id = id;
        this.title = title;
        this.adapter = adapter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ListRow.class != o.getClass()) return false;
        ListRow<?> listRow = (ListRow<?>) o;
        return id == listRow.id;
    }

    public PresenterAdapter<T> getAdapter() {
        return adapter;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
