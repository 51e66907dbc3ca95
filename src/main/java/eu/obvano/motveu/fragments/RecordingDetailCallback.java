package eu.obvano.motveu.fragments;

import kotlin.g.a.c_2;

public final class RecordingDetailCallback implements c_2 {
    public static final RecordingDetailCallback INSTANCE = new RecordingDetailCallback();

    private RecordingDetailCallback() {}

    @Override
    public final Object a(Object value, Object state) {
        Long longState = (Long) state;
        RecordingDetailFragment.onCallbackValue(value, longState);
        return longState;
    }
}
