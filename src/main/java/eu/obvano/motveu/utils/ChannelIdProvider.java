package eu.obvano.motveu.utils;

/**
 * Interface for providing the id of the current channel to a listener.
 */
public interface ChannelIdProvider {
    long getChannelId();
}
