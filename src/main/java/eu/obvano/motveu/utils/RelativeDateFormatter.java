/*
 * Turns a date into a localized today, yesterday or tomorrow label, and falls back to the caller's
 * formatter for any other day.
 */
package eu.obvano.motveu.utils;

import android.content.Context;
import android.text.format.DateUtils;

import br.umtelecom.play.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for generating textual representations of dates
 * taking into account past, present and future dates.
 *
 */
public class RelativeDateFormatter {
    public static String formatRelativeDate(Context context, DateFormat standardDateFormatter, Date date){
        if (DateUtils.isToday(date.getTime())) {
            return context.getString(R.string.label_today);
        } else if (DateUtils.isToday(date.getTime() + TimeUnit.DAYS.toMillis(1))) {
            return context.getString(R.string.label_yesterday);
        } else if (DateUtils.isToday(date.getTime() - TimeUnit.DAYS.toMillis(1))) {
            return context.getString(R.string.label_tomorrow);
        } else {
            return standardDateFormatter.format(date);
        }
    }
}
