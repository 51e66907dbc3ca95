/*
 * Callback that receives a single result value of type O.
 */
package eu.obvano.motveu.utils;

public interface ResultCallback<O> {
    void onResult(O result);
}
