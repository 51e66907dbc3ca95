package eu.obvano.motveu.utils;

import k.a.a_2;

public class ReleaseLogTree extends a_2.b_2 {
    @Override
    protected void h(int priority, String tag, String message, Throwable t) {
        // Only error level (6) and above is logged
        if (priority >= 6) {
            super.h(priority, tag, message, t);
        }
    }
}
