/*
 * Declares storage for channel categories: a live list of all categories, the newest update time,
 * and a replace-all that signals completion through LiveData.
 */
package eu.obvano.motveu.database;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.ChannelCategory;

import java.util.Date;
import java.util.List;

public interface ChannelCategoryRepository extends Repository {

    LiveData<List<ChannelCategory>> getAll();

    Date getUpdateTimestamp();

    LiveData<Void> replaceAll(List<ChannelCategory> categories);
}
