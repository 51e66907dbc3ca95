package eu.obvano.motveu.fragments;

import kotlin.g.a.c_2;

public final class LongValueSetter implements c_2 {
    public static final LongValueSetter INSTANCE = new LongValueSetter();

    private LongValueSetter() {
    }

    @Override
    public final Object a(Object receiver, Object value) {
        Long longValue = (Long) value;
        VodDetailFragment.access$2300(receiver, longValue);
        return longValue;
    }
}
