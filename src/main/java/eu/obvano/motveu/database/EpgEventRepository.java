/*
 * Declares access to EPG events. It offers one-shot and observable lookups by id, by channel and
 * time, and over a range of channels and dates. It also offers an asynchronous bulk update that
 * reports success or failure through a callback.
 */
package eu.obvano.motveu.database;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.EpgEvent;

import java.util.Date;
import java.util.List;

public interface EpgEventRepository extends Repository {

    EpgEvent getById(long id);

    LiveData<EpgEvent> getLiveById(long id);

    EpgEvent getCurrentEvent(long channelId);

    EpgEvent getEventAt(long channelId, Date date);

    LiveData<Void> updateEvents(List<EpgEvent> events, long customerId, long from, long to,
                                Long[] channelIds, Callback<Boolean> callback);

    LiveData<List<EpgEvent>> getLiveInRange(Long[] channelIds, Date from, Date to);

    LiveData<EpgEvent> getLiveEventAt(long channelId, Date when);

    LiveData<List<EpgEvent>> getLiveCurrent();
}
