// Stand-in for com.snakydesign.livedataextensions (the "Lives" LiveData operators, Kotlin file
// facade Lives), which the registry does not serve. Only the operators the app calls, working
// over androidx.lifecycle.MediatorLiveData with the library's semantics.
package com.snakydesign.livedataextensions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class Lives {

    private Lives() {
    }

    /** Holds the last value a source emitted, and whether it emitted since the last reset. */
    private static final class Emit<T> {
        boolean emitted;
        T value;

        void set(T value) {
            this.value = value;
            emitted = true;
        }

        void reset() {
            value = null;
            emitted = false;
        }
    }

    /**
     * Emits once every source has emitted, then whenever any of them emits, with the latest value
     * of each.
     */
    public static <X, Y, R> LiveData<R> combineLatest(LiveData<X> first, LiveData<Y> second,
            Function2<? super X, ? super Y, ? extends R> combineFunction) {
        final MediatorLiveData<R> result = new MediatorLiveData<>();
        final Emit<X> firstEmit = new Emit<>();
        final Emit<Y> secondEmit = new Emit<>();
        final Runnable combine = () -> {
            if (firstEmit.emitted && secondEmit.emitted) {
                result.setValue(combineFunction.invoke(firstEmit.value, secondEmit.value));
            }
        };
        result.addSource(first, value -> {
            firstEmit.set(value);
            combine.run();
        });
        result.addSource(second, value -> {
            secondEmit.set(value);
            combine.run();
        });
        return result;
    }

    /** Three-source form of {@link #combineLatest(LiveData, LiveData, Function2)}. */
    public static <X, Y, Z, R> LiveData<R> combineLatest(LiveData<X> first, LiveData<Y> second, LiveData<Z> third,
            Function3<? super X, ? super Y, ? super Z, ? extends R> combineFunction) {
        final MediatorLiveData<R> result = new MediatorLiveData<>();
        final Emit<X> firstEmit = new Emit<>();
        final Emit<Y> secondEmit = new Emit<>();
        final Emit<Z> thirdEmit = new Emit<>();
        final Runnable combine = () -> {
            if (firstEmit.emitted && secondEmit.emitted && thirdEmit.emitted) {
                result.setValue(combineFunction.invoke(firstEmit.value, secondEmit.value, thirdEmit.value));
            }
        };
        result.addSource(first, value -> {
            firstEmit.set(value);
            combine.run();
        });
        result.addSource(second, value -> {
            secondEmit.set(value);
            combine.run();
        });
        result.addSource(third, value -> {
            thirdEmit.set(value);
            combine.run();
        });
        return result;
    }

    /** Emits the values of the source that pass the predicate. */
    public static <T> LiveData<T> filter(LiveData<T> source, Function1<? super T, Boolean> predicate) {
        final MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(source, value -> {
            if (predicate.invoke(value)) {
                result.setValue(value);
            }
        });
        return result;
    }

    /**
     * Emits every value any of the sources emits (a source's current value first). The sources
     * may hold subtypes of T.
     */
    public static <T> LiveData<T> merge(List<? extends LiveData<? extends T>> liveDataList) {
        final MediatorLiveData<T> result = new MediatorLiveData<>();
        for (LiveData<? extends T> liveData : liveDataList) {
            if (liveData.getValue() != null) {
                result.setValue(liveData.getValue());
            }
            result.addSource(liveData, result::setValue);
        }
        return result;
    }

    /**
     * Emits once both sources have emitted a new value since the last emission, then waits for
     * both again.
     */
    public static <X, Y, R> LiveData<R> zip(LiveData<X> first, LiveData<Y> second,
            Function2<? super X, ? super Y, ? extends R> zipFunction) {
        final MediatorLiveData<R> result = new MediatorLiveData<>();
        final Emit<X> firstEmit = new Emit<>();
        final Emit<Y> secondEmit = new Emit<>();
        final Runnable combine = () -> {
            if (firstEmit.emitted && secondEmit.emitted) {
                R combined = zipFunction.invoke(firstEmit.value, secondEmit.value);
                firstEmit.reset();
                secondEmit.reset();
                result.setValue(combined);
            }
        };
        result.addSource(first, value -> {
            firstEmit.set(value);
            combine.run();
        });
        result.addSource(second, value -> {
            secondEmit.set(value);
            combine.run();
        });
        return result;
    }
}
