package eu.obvano.motveu.utils;

import eu.obvano.motveu.model.EpgEvent;

/**
 * Interface for looking up EPG event information for a given time.
 *
 */
public interface EpgEventLookup {
    EpgEvent getEventAt(long timestamp);
}
