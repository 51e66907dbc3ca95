package app.observers;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract observer that is also a Disposable and keeps a reference to its upstream.
 * <p>
 * The upstream can be set only once. Once disposed, any newly set upstream is disposed
 * immediately. The onStart() can be used to perform initialization once the upstream
 * is set on this Observer.
 */
public abstract class AbstractDisposableObserver implements CompletableObserver, Disposable {


    final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public final void onSubscribe(Disposable d) {
        if (EndConsumerHelper.setOnce(upstream, d, getClass())) {
            onStart();
        }
    }

    /**
     * Disposes the upstream, if any.
     */
    @Override
    public final void dispose() {
        DisposableHelper.dispose(upstream);
    }

    /**
     * Override this method to perform initialization once the upstream is set on this Observer.
     */
    protected void onStart() {
    }
}
