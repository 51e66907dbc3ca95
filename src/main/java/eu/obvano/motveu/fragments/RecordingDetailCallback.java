/*
 * Stateless singleton for Kotlin callers that ignores its first argument and returns the second,
 * cast to Long.
 */
package eu.obvano.motveu.fragments;

import kotlin.jvm.functions.Function2;

public final class RecordingDetailCallback implements Function2 {
    public static final RecordingDetailCallback INSTANCE = new RecordingDetailCallback();

    private RecordingDetailCallback() {}

    @Override
    public final Object invoke(Object value, Object state) {
        // A non-Long state causes a ClassCastException; null passes through as null.
        Long longState = (Long) state;
        return longState;
    }
}
