package eu.obvano.motveu.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.a1.g_2;
import com.google.android.exoplayer2.a1.h_2;
import com.google.android.exoplayer2.source.i0;
import com.google.android.exoplayer2.util.r;
import com.google.android.exoplayer2.v0.c_2;
import com.google.android.exoplayer2.z;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

/**
 * Detects changes to audio and text track languages and enqueues work to report them.
 */
public class TrackLanguageListener implements c_2 {

    private final androidx.work.s workManager;
    private final LoginResponse loginResponse;
    private final Profile profile;
    private final ChannelIdProvider channelIdProvider;
    private final VodIdProvider vodIdProvider;

    /* Whether track changes are processed. Set again when state 0 is reported and
     * cleared when state 1 is reported. */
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

        this.workManager = androidx.work.s.e(context);
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.channelIdProvider = channelIdProvider;
        this.vodIdProvider = vodIdProvider;
    }

    private void enqueueLanguageChange(int trackType, String language) {

        long channelId = 0;
        if (channelIdProvider != null) {
            channelId = channelIdProvider.getChannelId();
        }

        long vodId = 0;
        if (vodIdProvider != null) {
            vodId = vodIdProvider.getVodId();
        }

        androidx.work.m work = new androidx.work.m.a_2(AudioTextLanguageChangedWorker.class)
                .f(new androidx.work.e_2.a_2()
                        .g("token", loginResponse.getCustomersToken())
                        .f("profile_id", profile.getId())
                        .e("track_type", trackType)
                        .g("language", language)
                        .f("channel_id", channelId)
                        .f("vodId", vodId)
                        .a())
                .e(new androidx.work.c_2.a_2()
                        .b(androidx.work.l.CONNECTED)
                        .a())
                .b();

        workManager.a(work);
    }

    @Override
    public void D(c_2.a_2 eventTime, int playbackState) {
        if (playbackState == 0) {

            /* Reset flags, allowing track changes to be processed. */
            playbackActive = true;
            firstTrackUpdate = true;
            audioLanguage = null;
            subtitleLanguage = null;

        } else if (playbackState == 1) {

            /* Disable track updates. */
            playbackActive = false;
        }
    }

    @Override
    public void x(c_2.a_2 eventTime, i0 trackGroups, h_2 trackSelections) {

        /* Ignore track updates while disabled. */
        if (!playbackActive) {
            return;
        }

        String newAudioLanguage = null;
        String newSubtitleLanguage = null;

        /* Find the current audio and text tracks. */
        for (g_2 selection : trackSelections.b()) {

            /* null if there is no selection for this track type. */
            if (selection == null) {
                continue;
            }

            /* Get the format of the selected track. */
            z selectedTrack = selection.l();

            /* Do a null check, just in case... */
            if (selectedTrack == null) {
                continue;
            }

            /* Save language for the audio (1) and text (3) track types we're interested in. */
            if (r.h(selectedTrack.i) == 1) {
                newAudioLanguage = selectedTrack.A;
            } else if (r.h(selectedTrack.i) == 3) {
                newSubtitleLanguage = selectedTrack.A;
            }
        }

        /* Check if the audio language has changed and if so, report it. */
        if (!TextUtils.equals(audioLanguage, newAudioLanguage)) {

            /* Save new language for future track change events. */
            audioLanguage = newAudioLanguage;

            /* Enqueue a report of the language change. */
            if (!firstTrackUpdate) {
                enqueueLanguageChange(1, newAudioLanguage);
            }
        }

        /* Check if the subtitle language has changed and if so, report it. */
        if (!TextUtils.equals(subtitleLanguage, newSubtitleLanguage)) {

            /* Save new language for future track change events. */
            subtitleLanguage = newSubtitleLanguage;

            /* Enqueue a report of the language change. */
            if (!firstTrackUpdate) {
                enqueueLanguageChange(3, newSubtitleLanguage);
            }
        }

        /* Ignore first track change since it's the default selection by ExoPlayer. */
        firstTrackUpdate = false;
    }
}
