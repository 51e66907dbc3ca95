/*
 * Stateless singleton Kotlin function that returns its second argument cast to Long and ignores
 * the first.
 */
package eu.obvano.motveu.fragments;

import kotlin.jvm.functions.Function2;

public final class LongValueSetter implements Function2 {
    public static final LongValueSetter INSTANCE = new LongValueSetter();

    private LongValueSetter() {
    }

    @Override
    public final Object invoke(Object receiver, Object value) {
        // Null passes through; other types throw ClassCastException.
        Long longValue = (Long) value;
        return longValue;
    }
}
