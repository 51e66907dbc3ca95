/*
 * Common base for the Realm repositories. It holds one Realm instance passed in at construction,
 * exposes it to subclasses through getRealm, and reports it open while Realm says it is not
 * closed.
 */
package eu.obvano.motveu.repository.realm;

import eu.obvano.motveu.database.Repository;

import io.realm.Realm;

public abstract class RealmRepository implements Repository {

    private final Realm realm;

    public RealmRepository(Realm realm) {
        this.realm = realm;
    }

    @Override
    public boolean isOpen() {
        return !realm.isClosed();
    }

    public Realm getRealm() {
        return realm;
    }
}
