package eu.obvano.motveu.utils;

/**
 * Interface for providing the id of the current VOD to a listener.
 */
public interface VodIdProvider {
    long getVodId();
}
