/*
 * Exposes a filterable channel list and the currently airing EPG events to the UI. Each one goes
 * through a MediatorLiveData that forwards a repository LiveData source, so the source can be
 * swapped without observers subscribing again. Both repositories read from one Realm instance that
 * is opened with the ViewModel and closed in onCleared. The filter and channel-id setters ignore
 * unchanged values and otherwise rebuild the channel source, but only once getChannels has created
 * the mediator; before that they just store the values used by the first load. refreshChannels and
 * reloadIfStale request a forced repository load and rely on getChannels having run first.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.ChannelApi;
import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmEpgEventRepository;
import eu.obvano.motveu.repository.realm.RealmEpgLastUpdateRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.ChannelRepository;
import eu.obvano.motveu.repository.EpgRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.List;

/**
 * ViewModel that handles channel and EPG access with different filtering options.
 */
public class ChannelListViewModel extends ViewModel {

    /**
     * Opened on the thread that constructs the ViewModel and shared by all three Realm
     * repositories; it is closed in onCleared, so the repositories must not be used after the
     * ViewModel is cleared.
     */
    private final Realm realm = Realm.getDefaultInstance();

    private final ChannelRepository channelRepository;
    private final EpgRepository epgRepository;

    /**
     * These three criteria are passed to every getChannelsByFilter call; group and channelIds
     * start as null, filter as an empty string.
     */
    private String group;
    private List<Long> channelIds;
    private String filter;

    /**
     * Each Result mediator is the object observers hold, and the matching Source is the repository
     * LiveData it currently forwards; the old Source must be removed before a new one is added, or
     * both would keep pushing values into the same Result.
     */
    private MediatorLiveData<Resource<List<Channel>>> channelsResult;
    private LiveData<Resource<List<Channel>>> channelsSource;
    private MediatorLiveData<Resource<List<EpgEvent>>> eventsResult;
    private LiveData<Resource<List<EpgEvent>>> eventsSource;

    public ChannelListViewModel(LoginResponse response, Profile profile, Edge edge) {
        RealmChannelRepository realmChannelRepository = new RealmChannelRepository(realm);
        RealmEpgEventRepository realmEpgEventRepository = new RealmEpgEventRepository(realm);
        RealmEpgLastUpdateRepository realmEpgLastUpdateRepository = new RealmEpgLastUpdateRepository(realm);

        ChannelApi channelApi = ApiClient.getInstance().createMwService(ChannelApi.class);
        EpgApi epgApi = ApiClient.getInstance().createMwService(EpgApi.class);

        channelRepository = new ChannelRepository(
                response, profile,
                realmChannelRepository, channelApi);

        epgRepository = new EpgRepository(
                response, profile,
                realmEpgEventRepository, realmEpgLastUpdateRepository, epgApi);

        // Starting as an empty string means the first load passes "" rather than null, and
        // setFilter("") is a no-op.
        filter = "";
    }

    // Swaps the channel source only once the channel list has been requested
    private void reloadChannels() {
        if (channelsResult != null) {
            // Removing before adding keeps one channel source attached, so results from an
            // outdated filter stop reaching observers.
            if (channelsSource != null) {
                channelsResult.removeSource(channelsSource);
            }
            channelsSource = channelRepository.getChannelsByFilter(group, channelIds, filter);
            channelsResult.addSource(channelsSource, channelsResult::setValue);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public EpgEvent getCurrentEvent(long channelId) {
        return epgRepository.findCurrentEvent(channelId);
    }

    public List<Long> getChannelIds() {
        return channelIds;
    }

    /**
     * Builds the mediator lazily on the first call and returns the same instance afterwards, so
     * every observer shares one stream; the first source uses whatever group, ids and filter were
     * set before this call.
     */
    public LiveData<Resource<List<Channel>>> getChannels() {
        if (channelsResult == null) {
            if (channelsSource == null) {
                channelsSource = channelRepository.getChannelsByFilter(group, channelIds, filter);
            }
            channelsResult = new MediatorLiveData<>();
            channelsResult.addSource(channelsSource, channelsResult::setValue);
        }
        return channelsResult;
    }

    /**
     * Follows the same lazy pattern as getChannels for the currently airing events, but returns
     * the mediator under its mutable type.
     */
    public MediatorLiveData<Resource<List<EpgEvent>>> getCurrentEvents() {
        if (eventsResult == null) {
            if (eventsSource == null) {
                eventsSource = epgRepository.getCurrentEvents();
            }
            eventsResult = new MediatorLiveData<>();
            eventsResult.addSource(eventsSource, eventsResult::setValue);
        }
        return eventsResult;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Unlike the other setters this does not reload; the new group only takes effect on the next
     * getChannels, refreshChannels, filter change or ids change.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public void setChannelIds(List<Long> channelIds) {
        // channelIds must be non-null; a list equal by List.equals (same ids in the same order)
        // skips the reload.
        if (channelIds.equals(this.channelIds)) {
            return;
        }
        this.channelIds = channelIds;
        reloadChannels();
    }

    /**
     * Calls the four-argument variant with true, the forced form, whereas reloadChannels uses the
     * three-argument form; it uses channelsResult directly, so getChannels must have run.
     */
    public void refreshChannels() {
        if (channelsSource != null) {
            channelsResult.removeSource(channelsSource);
        }
        channelsSource = channelRepository.getChannelsByFilter(group, channelIds, filter, true);
        channelsResult.addSource(channelsSource, channelsResult::setValue);
    }

    public void reloadIfStale() {
        // The repository decides staleness per group; a fresh cache leaves the current source and
        // its last value untouched.
        if (channelRepository.isChannelsCacheExpired(group)) {
            refreshChannels();
        }
    }

    /**
     * Replaces the current-events source with a new repository request; eventsResult must already
     * exist from getCurrentEvents.
     */
    public void reloadEvents() {
        if (eventsSource != null) {
            eventsResult.removeSource(eventsSource);
        }
        eventsSource = epgRepository.getCurrentEvents();
        eventsResult.addSource(eventsSource, eventsResult::setValue);
    }

    public void setFilter(String filter) {
        // The new filter must be non-null; for example, setting "ab" twice in a row reloads only
        // once.
        if (filter.equals(this.filter)) {
            return;
        }
        this.filter = filter;
        reloadChannels();
    }
}
