package eu.obvano.motveu.utils;

/**
 * Interface for providing the id of the current EPG event to a consumer.
 */
public interface EventIdProvider {
    /**
     * Read on each call, so the answer reflects the event current at that moment.
     */
    long getEventId();
}
