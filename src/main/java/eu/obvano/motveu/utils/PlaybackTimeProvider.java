package eu.obvano.motveu.utils;

/**
 * Interface for providing a playback time stamp to a consumer.
 */
public interface PlaybackTimeProvider {
    long getPlaybackTime();
}
