package eu.obvano.motveu.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Factory for date formats.
 *
 * This class's methods take into account user preferences like
 * 12-hour/24-hour time and locale. In case a user changes these
 * preferences at run time, the next invocation of any of the methods
 * in this class will reflect those changes.
 *
 */
public class DateFormats {

    public static DateFormat getLocalizedDateFormat() {

        /* Get a localized version of a month+day text format like "December 1". The locale
         * is obtained from the current Locale. */
        String localizedDatePattern = android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(), "MMMMd");

        return new SimpleDateFormat(localizedDatePattern, Locale.getDefault());
    }

    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }
}
