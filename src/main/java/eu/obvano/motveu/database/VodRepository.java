/*
 * Declares video-on-demand storage by id: a one-off lookup, a live view, and a save that signals
 * completion through LiveData.
 */
package eu.obvano.motveu.database;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.Vod;

public interface VodRepository extends Repository {

    Vod getById(long id);

    LiveData<Vod> getLiveById(long id);

    LiveData<Void> save(Vod vod);
}
