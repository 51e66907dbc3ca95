/*
 * Abstract type that is both an RxJava Observable and Observer of T.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class BaseObserver<T> extends Observable<T> implements Observer<T> {
}
