package eu.obvano.motveu.utils;

import eu.obvano.motveu.model.Recording;

/**
 * Hold static util functions
 */
public class RecordingUtils {
    /**
     * Get the title for the given recording
     * @param recording the recording
     * @return the recordings title
     */
    public static String getRecordingTitle(Recording recording) {
        return EpgUtils.joinSubtitleAndEpisode(recording.getSubtitle(), recording.getEpisodeNumber());
    }
}
