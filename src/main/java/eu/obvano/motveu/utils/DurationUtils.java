/*
 * Turns a millisecond duration into an hours, minutes, seconds array and formats that array as a
 * clock string. formatDuration expects the three-element array that splitDuration returns.
 */
package eu.obvano.motveu.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DurationUtils {
    /** Returns an array with hours, minutes, and seconds */
    public static long[] splitDuration(long duration) {
        // Clamp down negative numbers
        duration = Math.max(duration, 0);

        long[] timeParts = new long[3];
        // Each unit is taken whole and subtracted before the next, so leftover milliseconds are
        // dropped: 3725999 ms gives [1, 2, 5].
        timeParts[0] = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(timeParts[0]);

        timeParts[1] = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(timeParts[1]);

        timeParts[2] = TimeUnit.MILLISECONDS.toSeconds(duration);

        return timeParts;
    }

    public static String formatDuration(long[] timeParts) {
        List<String> parts = new ArrayList<>();

        // Hours appear only when nonzero and are not padded: [1, 2, 5] becomes "1:02:05", and [0,
        // 2, 5] becomes "02:05".
        if (timeParts[0] > 0) {
            parts.add(String.valueOf(timeParts[0]));
        }

        if (timeParts[1] < 10) {
            parts.add("0" + String.valueOf(timeParts[1]));
        } else {
            parts.add(String.valueOf(timeParts[1]));
        }

        if (timeParts[2] < 10) {
            parts.add("0" + String.valueOf(timeParts[2]));
        } else {
            parts.add(String.valueOf(timeParts[2]));
        }

        return TextUtils.join(":", parts);
    }
}
