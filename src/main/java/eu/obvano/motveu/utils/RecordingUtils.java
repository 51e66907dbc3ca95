package eu.obvano.motveu.utils;

import eu.obvano.motveu.model.Recording;

/**
 * Hold static util functions
 */
public class RecordingUtils {
    /**
     * Get the subtitle with the episode number for the given recording
     * @param recording the recording
     * @return the recording's subtitle with its episode
     */
    public static String getSubtitleWithEpisode(Recording recording) {
        // Joining rules live in EpgUtils; this only supplies the recording's subtitle and episode
        // number.
        return EpgUtils.joinSubtitleAndEpisode(recording.getSubtitle(), recording.getEpisodeNumber());
    }
}
