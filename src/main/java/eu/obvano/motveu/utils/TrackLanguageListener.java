package eu.obvano.motveu.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

/**
 * Detects changes to audio and text track languages and enqueues work to report them.
 */
public class TrackLanguageListener implements AnalyticsListener {

    private final androidx.work.WorkManager workManager;
    private final LoginResponse loginResponse;
    private final Profile profile;
    private final ChannelIdProvider channelIdProvider;
    private final VodIdProvider vodIdProvider;

    /* Whether track changes are processed. Set again when the playlist changes and
     * cleared when the timeline turns empty. */
    private boolean playbackActive = true;

    /* Keeps track of whether we've received our first track change event. This allows us
     * to ignore the first event but still find the selected tracks and update the internal
     * audioLanguage and subtitleLanguage values. */
    private boolean firstTrackUpdate = true;

    /* Keeps track of the language of the selected audio and text tracks. Used to send
     * a track change event only if necessary. */
    private String audioLanguage;
    private String subtitleLanguage;

    public TrackLanguageListener(Context context, LoginResponse loginResponse, Profile profile,
                                 ChannelIdProvider channelIdProvider, VodIdProvider vodIdProvider) {

        this.workManager = androidx.work.WorkManager.getInstance(context);
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.channelIdProvider = channelIdProvider;
        this.vodIdProvider = vodIdProvider;
    }

    /**
     * Each change becomes its own one-time job that waits for network connectivity. The language
     * may be null when a track type has no selection.
     */
    private void enqueueLanguageChange(int trackType, String language) {

        // 0 is sent when no provider is set. The same applies to vodId.
        long channelId = 0;
        if (channelIdProvider != null) {
            channelId = channelIdProvider.getChannelId();
        }

        long vodId = 0;
        if (vodIdProvider != null) {
            vodId = vodIdProvider.getVodId();
        }

        androidx.work.OneTimeWorkRequest work = new androidx.work.OneTimeWorkRequest.Builder(AudioTextLanguageChangedWorker.class)
                .setInputData(new androidx.work.Data.Builder()
                        .putString("token", loginResponse.getCustomersToken())
                        .putLong("profile_id", profile.getId())
                        .putInt("track_type", trackType)
                        .putString("language", language)
                        .putLong("channel_id", channelId)
                        .putLong("vodId", vodId)
                        .build())
                .setConstraints(new androidx.work.Constraints.Builder()
                        .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                        .build())
                .build();

        workManager.enqueue(work);
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
        // A new playlist resets all state, so the first selection of the new item becomes the
        // baseline and is not reported. An empty timeline stops processing until the next playlist
        // change.
        if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {

            /* Reset flags, allowing track changes to be processed. */
            playbackActive = true;
            firstTrackUpdate = true;
            audioLanguage = null;
            subtitleLanguage = null;

        } else if (eventTime.timeline.isEmpty()) {

            /* Disable track updates. */
            playbackActive = false;
        }
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        /* Ignore track updates while disabled. */
        if (!playbackActive) {
            return;
        }

        // Both start as null. If audio or text ends up with no selected track, a previously known
        // language counts as changed to null and is reported.
        String newAudioLanguage = null;
        String newSubtitleLanguage = null;

        /* Find the current audio and text tracks. */
        for (TrackSelection selection : trackSelections.getAll()) {

            /* null if there is no selection for this track type. */
            if (selection == null) {
                continue;
            }

            /* Get the format of the selected track. */
            Format selectedTrack = ((com.google.android.exoplayer2.trackselection.ExoTrackSelection) selection).getSelectedFormat();

            /* Do a null check, just in case... */
            if (selectedTrack == null) {
                continue;
            }

            /* Save language for the audio and text track types we're interested in. */
            if (MimeTypes.getTrackType(selectedTrack.sampleMimeType) == C.TRACK_TYPE_AUDIO) {
                // If several selections share a track type, the last one in the array wins.
                newAudioLanguage = selectedTrack.language;
            } else if (MimeTypes.getTrackType(selectedTrack.sampleMimeType) == C.TRACK_TYPE_TEXT) {
                newSubtitleLanguage = selectedTrack.language;
            }
        }

        /* Check if the audio language has changed and if so, report it. */
        if (!TextUtils.equals(audioLanguage, newAudioLanguage)) {

            /* Save new language for future track change events. */
            audioLanguage = newAudioLanguage;

            /* Enqueue a report of the language change. */
            if (!firstTrackUpdate) {
                // On the first update the baselines are still stored by both checks but nothing is
                // reported. firstTrackUpdate is cleared only after both checks, so audio and text
                // are treated alike.
                enqueueLanguageChange(C.TRACK_TYPE_AUDIO, newAudioLanguage);
            }
        }

        /* Check if the subtitle language has changed and if so, report it. */
        if (!TextUtils.equals(subtitleLanguage, newSubtitleLanguage)) {

            /* Save new language for future track change events. */
            subtitleLanguage = newSubtitleLanguage;

            /* Enqueue a report of the language change. */
            if (!firstTrackUpdate) {
                enqueueLanguageChange(C.TRACK_TYPE_TEXT, newSubtitleLanguage);
            }
        }

        /* Ignore first track change since it's the default selection by ExoPlayer. */
        firstTrackUpdate = false;
    }
}
