/*
 * Loads the TV channels and all their EPG events for today, from local midnight to 23:59:59.
 * getChannels lazily creates a mediator over one channel query. getEvents chains on it, so each
 * successful channel list starts an event query for those channel ids over the day. refresh swaps
 * in a new channel query with the flag set to true, and that in turn drives a new event query.
 * Both storage-backed repositories share one Realm instance, which is closed in onCleared.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.ChannelApi;
import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.ChannelRepository;
import eu.obvano.motveu.repository.EpgRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmEpgEventRepository;
import eu.obvano.motveu.repository.realm.RealmEpgLastUpdateRepository;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ViewModel of the EPG timeline: the TV channels and their events of one day.
 */
public class EpgViewModel extends ViewModel {

    private final Realm realm = Realm.getDefaultInstance();

    private final ChannelRepository channelRepository;
    private final EpgRepository epgRepository;

    /**
     * Fixed at construction, so a view model kept past midnight still shows the day it was created
     * on.
     */
    private final Date startDate;
    private final Date endDate;

    private MediatorLiveData<Resource<List<Channel>>> channelsResult;
    private LiveData<Resource<List<Channel>>> channelsSource;
    private LiveData<Resource<List<EpgEvent>>> eventsResult;
    private LiveData<Resource<List<EpgEvent>>> eventsSource;

    public EpgViewModel(LoginResponse response, Profile profile) {
        ChannelApi channelApi = ApiClient.getInstance().createMwService(ChannelApi.class);
        EpgApi epgApi = ApiClient.getInstance().createMwService(EpgApi.class);

        channelRepository = new ChannelRepository(
                response, profile,
                new RealmChannelRepository(realm), channelApi);

        epgRepository = new EpgRepository(
                response, profile,
                new RealmEpgEventRepository(realm), new RealmEpgLastUpdateRepository(realm), epgApi);

        // The timeline shows today, from midnight to midnight
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Next midnight minus one second: for a start of 00:00:00, the end is 23:59:59 on the same
        // day.
        calendar.add(Calendar.SECOND, -1);
        endDate = calendar.getTime();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public Date getStartDate() {
        return startDate;
    }

    public LiveData<Resource<List<Channel>>> getChannels() {
        if (channelsResult == null) {
            channelsSource = channelRepository.getChannelsByType("channel", false);
            channelsResult = new MediatorLiveData<>();
            // A mediator rather than the source itself, so refresh can replace the source while
            // observers keep the same LiveData.
            channelsResult.addSource(channelsSource, channelsResult::setValue);
        }
        return channelsResult;
    }

    /**
     * The events of the listed channels in the time range, loaded once the channels are there.
     */
    public LiveData<Resource<List<EpgEvent>>> getEvents() {
        if (eventsResult == null) {
            eventsResult = Transformations.switchMap(getChannels(), resource -> {
                if (resource == null || resource.status != Resource.Status.SUCCESS || resource.data == null) {
                    // While channels load or fail, the last event source is kept, so the grid
                    // keeps its events. Before any source exists, an empty MutableLiveData is
                    // returned, which never emits.
                    return eventsSource != null ? eventsSource : new MutableLiveData<>();
                }
                List<Long> ids = new ArrayList<>();
                for (Channel channel : resource.data) {
                    ids.add(channel.getId());
                }
                // One query for all channel ids over the range from startDate to endDate.
                eventsSource = epgRepository.getEpgEvents(ids.toArray(new Long[0]), startDate, endDate);
                return eventsSource;
            });
        }
        return eventsResult;
    }

    public void refresh() {
        // Makes sure channelsResult and channelsSource exist before the source is swapped.
        getChannels();
        channelsResult.removeSource(channelsSource);
        // The same query as in getChannels but with the flag set to true. Once it answers with
        // SUCCESS, getEvents loads events for the new channel list.
        channelsSource = channelRepository.getChannelsByType("channel", true);
        channelsResult.addSource(channelsSource, channelsResult::setValue);
    }
}
