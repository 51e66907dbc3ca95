/*
 * Forwards only error and assert priority messages to DebugTree's logging, dropping verbose
 * through warning.
 */
package eu.obvano.motveu.utils;

import android.util.Log;

import timber.log.Timber;

public class ReleaseLogTree extends Timber.DebugTree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Only error level (6) and above is logged
        if (priority >= Log.ERROR) {
            super.log(priority, tag, message, t);
        }
    }
}
