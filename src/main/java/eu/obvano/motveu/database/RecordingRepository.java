/*
 * Declares recording storage keyed by EPG id, with a live view, a one-off lookup, a save and a
 * delete.
 */
package eu.obvano.motveu.database;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.Recording;

public interface RecordingRepository extends Repository {

    LiveData<Recording> getLiveByEpgId(long epgId);

    void save(Recording recording);

    void deleteByEpgId(long epgId);

    Recording getByEpgId(long epgId);
}
