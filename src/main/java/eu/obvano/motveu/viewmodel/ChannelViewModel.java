/*
 * Holds the TV player's state: the current and previous channel, the stream last loaded, the EPG
 * event at a given time, and the channel ids and filter text. Channel and event data reach
 * observers through two MediatorLiveData objects. Each setChannelId or loadEventAt call swaps
 * their single repository source, so only the latest request feeds them. The two storage-backed
 * repositories share one Realm instance, which is closed when the view model is cleared.
 * loadEventAt looks up events of the channel set last, so setChannelId has to be called before it.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.ChannelApi;
import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.LockedAssetPlaceholder;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.repository.ChannelRepository;
import eu.obvano.motveu.repository.EpgRepository;
import eu.obvano.motveu.repository.LockedAssetRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmEpgEventRepository;
import eu.obvano.motveu.repository.realm.RealmEpgLastUpdateRepository;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.Date;
import java.util.List;

/**
 * State of the TV player: the current channel, its stream, the EPG event playing at a given time,
 * the locked-channel placeholder and the "watching now" share text, plus the channel list filter
 * shared with the player's channel panels.
 */
public class ChannelViewModel extends ViewModel {

    /**
     * Opened at construction and handed to the storage-backed repositories; onCleared closes it.
     */
    private final Realm realm = Realm.getDefaultInstance();

    private final LoginResponse loginResponse;
    private final Profile profile;
    private final Vendor vendor;

    private final ChannelRepository channelRepository;
    private final EpgRepository epgRepository;
    private final LockedAssetRepository lockedAssetRepository;

    private long channelId;
    /**
     * Stays 0 until setChannelId has been called twice, because channelId itself starts at 0.
     */
    private long previousChannelId;
    private List<Long> channelIds;
    /**
     * Empty, not null, until set.
     */
    private String filter = "";

    private TvStream stream;
    private EpgEvent currentEvent;
    private long currentEventId;

    private final MediatorLiveData<Resource<Channel>> channelData = new MediatorLiveData<>();
    private LiveData<Resource<Channel>> channelSource;
    private final MediatorLiveData<Resource<EpgEvent>> eventData = new MediatorLiveData<>();
    private LiveData<Resource<EpgEvent>> eventSource;

    public ChannelViewModel(LoginResponse loginResponse, Profile profile, Edge edge, Vendor vendor) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.vendor = vendor;

        ChannelApi channelApi = ApiClient.getInstance().createMwService(ChannelApi.class);
        EpgApi epgApi = ApiClient.getInstance().createMwService(EpgApi.class);
        VendorApi vendorApi = ApiClient.getInstance().createMwService(VendorApi.class);

        channelRepository = new ChannelRepository(loginResponse, profile,
                new RealmChannelRepository(realm), channelApi);
        epgRepository = new EpgRepository(loginResponse, profile,
                new RealmEpgEventRepository(realm), new RealmEpgLastUpdateRepository(realm), epgApi);
        lockedAssetRepository = new LockedAssetRepository(loginResponse, profile, vendorApi);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public Profile getProfile() {
        return profile;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public long getChannelId() {
        return channelId;
    }

    /** The channel played before the current one (0 if none). */
    public long getPreviousChannelId() {
        return previousChannelId;
    }

    public void setChannelId(long channelId) {
        // Remembers the channel being left for getPreviousChannelId: switching from 5 to 7 makes
        // the previous channel 5.
        previousChannelId = this.channelId;
        this.channelId = channelId;

        if (channelSource != null) {
            // The old channel's source is detached, so late updates for it cannot overwrite the
            // new channel.
            channelData.removeSource(channelSource);
        }
        channelSource = channelRepository.getChannelById(channelId);
        channelData.addSource(channelSource, resource -> {
            // every EPG save updates the channel again: hand each channel on once, so a change is announced once
            Channel current = getCurrentChannel();
            // A value is forwarded if it has no data, if nothing is current yet, or if it is for a
            // different channel than the current one. Further values for the same channel id are
            // dropped. After switching from 5 to 7, the first resource for 7 passes and later ones
            // for 7 do not.
            if (resource == null || resource.data == null || current == null || current.getId() != resource.data.getId()) {
                channelData.setValue(resource);
            }
        });
    }

    public List<Long> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Long> channelIds) {
        this.channelIds = channelIds;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /** Asks the middleware for the stream of a channel, live or at {@code timestampMs} (0 = live). */
    public LiveData<Resource<TvStream>> loadStream(long channelId, long timestampMs) {
        // Each call makes a new LiveData. The mapping, and with it the caching of the stream, runs
        // only while the result is observed, and only a SUCCESS replaces the cached stream.
        return Transformations.map(channelRepository.getTvStream(channelId, timestampMs), resource -> {
            if (resource != null && resource.status == Resource.Status.SUCCESS) {
                stream = resource.data;
            }
            return resource;
        });
    }

    public TvStream getStream() {
        return stream;
    }

    /** Looks up the EPG event of the current channel running at {@code timeMs}; see getEventData(). */
    public void loadEventAt(long timeMs) {
        if (eventSource != null) {
            eventData.removeSource(eventSource);
        }
        // Uses the channel set last by setChannelId. The previous event source is detached first,
        // so only the latest lookup reaches eventData.
        eventSource = epgRepository.getEventAt(channelId, new Date(timeMs));
        eventData.addSource(eventSource, resource -> {
            // Observers still see the previous event through getCurrentEvent()/getCurrentEventId().
            eventData.setValue(resource);
            // Loading, error and empty results still reach observers, but they leave currentEvent
            // and currentEventId as they were.
            if (resource != null && resource.status == Resource.Status.SUCCESS && resource.data != null) {
                currentEvent = resource.data;
                currentEventId = resource.data.getId();
            }
        });
    }

    public LiveData<Resource<EpgEvent>> getEventData() {
        return eventData;
    }

    public EpgEvent getCurrentEvent() {
        return currentEvent;
    }

    /** Id of the event known before the latest event update (0 if none). */
    public long getCurrentEventId() {
        return currentEventId;
    }

    public Long getEventIdOrZero() {
        // Returns a boxed Long, where 0 stands for no event loaded.
        return currentEvent != null ? currentEvent.getId() : 0L;
    }

    public LiveData<Resource<Channel>> getChannelData() {
        return channelData;
    }

    public Channel getCurrentChannel() {
        // Reads the mediator's last value, which is null until the channel source has delivered
        // once.
        Resource<Channel> resource = channelData.getValue();
        return resource != null ? resource.data : null;
    }

    /** The "watching now" text to share for the current event. */
    public LiveData<Resource<String>> getWatchingNowText() {
        // Uses the event id cached by loadEventAt, so it is 0 until an event has loaded
        // successfully.
        return lockedAssetRepository.getEventWatchingNowText(currentEventId);
    }

    public LiveData<Resource<LockedAssetPlaceholder>> getLockedPlaceholder() {
        // Each call makes a new request for the channel set last.
        return lockedAssetRepository.getLockedChannelPlaceholder(channelId);
    }
}
