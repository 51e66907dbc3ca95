/*
 * Base contract for every repository here: an open check, plus a one-method callback used to
 * deliver results later.
 */
package eu.obvano.motveu.database;

public interface Repository {

    interface Callback<T> {
        void onResult(T result);
    }

    boolean isOpen();

}
