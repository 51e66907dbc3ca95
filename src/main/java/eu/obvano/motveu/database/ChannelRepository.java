/*
 * Declares channel storage with one-off lookups by id, LiveData views, and writes. Channels are
 * grouped by a type string, and each type has its own update time and replace operation.
 */
package eu.obvano.motveu.database;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.Channel;

import java.util.Date;
import java.util.List;

public interface ChannelRepository extends Repository {

    Channel getById(long id);

    LiveData<Channel> getLiveById(long id);

    LiveData<List<Channel>> getLiveAll();

    void save(Channel channel);

    /**
     * Completion is reported both by the returned LiveData and by the Boolean callback.
     */
    LiveData<Void> replaceByType(String type, List<Channel> channels, Repository.Callback<Boolean> callback);

    Date getUpdateTimestamp(String type);

    LiveData<List<Channel>> getLiveByType(String type);

    LiveData<List<Channel>> queryLive(String type,
                                      List<Long> categories,
                                      String name);

    void deleteAll();
}
