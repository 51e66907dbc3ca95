/*
 * Builds a short line from a release year and a running time, joining whichever parts exist with a
 * separator. If neither part exists it returns an empty string.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.text.TextUtils;

import br.umtelecom.play.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MetadataFormatter {

    public static String formatYearAndDuration(Context context, Date releaseDate, long durationInSeconds) {
        List<CharSequence> elements = new ArrayList<>();

        if (releaseDate != null) {
            // The year is formatted with the device's default locale and time zone.
            String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(releaseDate);
            elements.add(year);
        }

        // Minutes are truncated. 5400 seconds give 90 plus the abbreviation, while 59 seconds or
        // less, or a negative value, give 0, so that part is dropped.
        long durationInMinutes = TimeUnit.SECONDS.toMinutes(durationInSeconds);
        if (durationInMinutes > 0) {
            String duration = String.format(Locale.ENGLISH,
                    "%d %s",
                    durationInMinutes,
                    context.getString(R.string.label_minutes_abbreviated));
            elements.add(duration);
        }

        return TextUtils.join(" \u2022 ", elements);
    }
}
