/*
 * Time and text helpers for program guide events. They tell whether an event is airing, how its
 * subtitle and episode read together, and whether it can still be recorded within its channel's
 * limits in minutes.
 */
package eu.obvano.motveu.utils;

import android.text.TextUtils;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EpgUtils {
    public static boolean isCurrentlyAiring(EpgEvent event) {
        Date now = new Date();
        // Both bounds are strict, so an event is not airing at exactly its start or end instant.
        return event.getStart().before(now) && now.before(event.getEnd());
    }

    public static String getSubtitleWithEpisode(EpgEvent event) {
        String subtitle = event.getSubtitle();
        String episode = event.getEpisodeNumber();

        return joinSubtitleAndEpisode(subtitle, episode);
    }

    public static String joinSubtitleAndEpisode(String subtitle, String episode) {
        List<String> components = new ArrayList<>();
        if (!TextUtils.isEmpty(subtitle)) {
            components.add(subtitle);
        }

        if (!TextUtils.isEmpty(episode)) {
            // "Pilot" with "3" gives "Pilot (3)"; empty or null parts are skipped, so two missing
            // parts give "".
            components.add(String.format(Locale.ENGLISH, "(%s)", episode));
        }

        return TextUtils.join(" ", components);
    }

    public static boolean isWithinPreRecordWindow(EpgEvent event) {
        Date now = new Date();
        if (!event.getStart().before(now)) {
            return false;
        }

        Channel channel = event.getChannel();
        if (channel == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        // True only for events that started within the channel's customer recording length: with
        // 60 minutes, a start 30 minutes ago passes and one 90 minutes ago fails.
        calendar.add(Calendar.MINUTE, -channel.getCustomersRecordingLength());

        return calendar.getTime().before(event.getStart());
    }

    public static boolean isRecordable(EpgEvent event, Channel channel, boolean alreadyRecorded) {
        if (alreadyRecorded) {
            return false;
        }

        long now = System.currentTimeMillis();
        long startTime = event.getStart().getTime();

        // channel must be non-null. Both lengths must cover the time since start, so the shorter
        // one decides: with 120 and 60 minutes, a start 90 minutes ago is rejected, and a future
        // start passes.
        return channel.isAllowedRecordings() &&
                channel.getRecordingLength() > 0 &&
                now - TimeUnit.MINUTES.toMillis(channel.getCustomersRecordingLength()) < startTime &&
                now - TimeUnit.MINUTES.toMillis(channel.getRecordingLength()) < startTime;
    }
}
