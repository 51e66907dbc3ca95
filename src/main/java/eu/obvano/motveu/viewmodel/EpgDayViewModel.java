/*
 * Loads one channel's EPG events for a single selected calendar day and lets the UI step that day
 * inside a window. The window runs from the channel's catch-up length in the past to five days
 * ahead. Calls must come in order: setEventId creates selectedDate and sets it to the event's
 * start (or now), and setChannel sets channelId and earliestDate. Only after both can
 * getEpgResult, the day-navigation methods or reloadEpg run. Each day change rebuilds the
 * repository source behind one long-lived MediatorLiveData, and the Realm backing the repositories
 * is closed in onCleared.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.database.ChannelRepository;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmEpgEventRepository;
import eu.obvano.motveu.repository.realm.RealmEpgLastUpdateRepository;
import eu.obvano.motveu.repository.realm.RealmRecordingRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.EpgRepository;
import eu.obvano.motveu.repository.RecordingRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ViewModel that handles the full day EPG.
 */
public class EpgDayViewModel extends ViewModel {
    private final Realm realm = Realm.getDefaultInstance();

    private final EpgRepository epgRepository;
    private final ChannelRepository channelDao;

    /**
     * Created lazily in setEventId rather than in the constructor, so getSelectedDate returns null
     * before that call.
     */
    private MutableLiveData<Calendar> selectedDate;
    /**
     * latestDate is fixed at construction to now plus five days; earliestDate stays null until
     * setChannel sets it.
     */
    private Calendar latestDate;
    private Calendar earliestDate;

    /**
     * The only channel queried; loadEpgForDay reads it each time it builds a request.
     */
    private long channelId;
    private LiveData<Resource<List<EpgEvent>>> epgSource;
    private MediatorLiveData<Resource<List<EpgEvent>>> epgResult;

    public EpgDayViewModel(LoginResponse response, Profile profile) {
        channelDao = new RealmChannelRepository(realm);

        RealmEpgEventRepository realmEpgEventRepository = new RealmEpgEventRepository(realm);
        RealmEpgLastUpdateRepository realmEpgLastUpdateRepository = new RealmEpgLastUpdateRepository(realm);
        RealmRecordingRepository realmRecordingRepository = new RealmRecordingRepository(realm);

        // Sets the upper navigation bound, keeping the time of day; for example, constructing on
        // the 10th at 14:00 gives the 15th at 14:00.
        latestDate = Calendar.getInstance();
        latestDate.add(Calendar.DAY_OF_MONTH, 5);

        CustomerApi customerApi = ApiClient.getInstance().createMwService(CustomerApi.class);
        EpgApi epgApi = ApiClient.getInstance().createMwService(EpgApi.class);
        RecordingApi recordingApi = ApiClient.getInstance().createMwService(RecordingApi.class);

        epgRepository = new EpgRepository(
                response, profile,
                realmEpgEventRepository, realmEpgLastUpdateRepository, epgApi);

        new RecordingRepository(
                response, profile,
                customerApi,
                realmRecordingRepository, recordingApi);
    }

    /**
     * Works on a clone so selectedDate keeps its own time of day, and builds a range from
     * 00:00:00.000 to the end of that day in the default time zone.
     */
    private LiveData<Resource<List<EpgEvent>>> loadEpgForDay() {
        Calendar calendar = (Calendar) selectedDate.getValue().clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startTime = calendar.getTime();

        // Milliseconds are still 0 from the step above, so the end time is 23:59:59.000.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endTime = calendar.getTime();

        return epgRepository.getEpgEvents(
                new Long[]{channelId}, startTime, endTime);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public LiveData<Calendar> getSelectedDate() {
        return selectedDate;
    }

    /**
     * Creates the mediator lazily on the first call, loading the day currently in selectedDate;
     * later day changes go through reloadEpg and keep this same instance.
     */
    public LiveData<Resource<List<EpgEvent>>> getEpgResult() {
        if (epgResult == null) {
            if (epgSource == null) {
                epgSource = loadEpgForDay();
            }
            epgResult = new MediatorLiveData<>();
            epgResult.addSource(epgSource,
                    result -> epgResult.setValue(result));
        }

        return epgResult;
    }

    /**
     * Compares a clone moved one day ahead against latestDate, time of day included. For example,
     * with latestDate on the 15th at 14:00, a selection on the 14th at 10:00 becomes the 15th at
     * 10:00, which is before the bound, so the result is true; a selection on the 14th at 15:00
     * gives false.
     */
    public boolean hasNextDay() {
        if (selectedDate.getValue() == null) {
            return false;
        }

        Calendar test = (Calendar) selectedDate.getValue().clone();
        test.add(Calendar.DAY_OF_MONTH, 1);

        return latestDate.after(test);
    }

    /**
     * Mirrors hasNextDay against earliestDate, which setChannel must have set. For example, with
     * the bound on the 8th at 09:00, a selection on the 9th at 10:00 becomes the 8th at 10:00,
     * which is after the bound, so the result is true.
     */
    public boolean hasPreviousDay() {
        if (selectedDate.getValue() == null) {
            return false;
        }

        Calendar test = (Calendar) selectedDate.getValue().clone();
        test.add(Calendar.DAY_OF_MONTH, -1);

        return earliestDate.before(test);
    }

    /**
     * Advances the Calendar held in selectedDate in place and sets it again so observers are
     * notified, then reloads; it does not check hasNextDay itself.
     */
    public void nextDay() {
        Calendar date = selectedDate.getValue();
        date.add(Calendar.DAY_OF_MONTH, 1);
        selectedDate.setValue(date);
        reloadEpg();
    }

    /**
     * Replaces the date with the current moment, which also resets the time of day.
     */
    public void today() {
        selectedDate.setValue(Calendar.getInstance());
        reloadEpg();
    }

    public void previousDay() {
        Calendar date = selectedDate.getValue();
        date.add(Calendar.DAY_OF_MONTH, -1);
        selectedDate.setValue(date);
        reloadEpg();
    }

    /**
     * Derives the past bound from the channel's recording length in minutes, using integer
     * division by 1440 minutes per day. For example, 4320 gives 3 days back and 2000 gives 1 day;
     * a channel not found in Realm falls back to 2 days.
     */
    public void setChannel(long channelId) {
        this.channelId = channelId;

        Channel channel = channelDao.getById(channelId);
        earliestDate = Calendar.getInstance();

        if (channel != null) {
            earliestDate.add(Calendar.DAY_OF_MONTH, -(channel.getRecordingLength() / 1440));
        } else {
            earliestDate.add(Calendar.DAY_OF_MONTH, -2);
        }
    }

    /**
     * Points the day at an event: selectedDate becomes the event's start time, or now if the event
     * is not found; this must run before getEpgResult because it is what creates selectedDate.
     */
    public void setEventId(long eventId) {
        EpgEvent event = epgRepository.findEvent(eventId);

        if (selectedDate == null) {
            selectedDate = new MutableLiveData<>();
        }

        selectedDate.setValue(Calendar.getInstance());

        if (event != null && selectedDate.getValue() != null) {
            selectedDate.getValue().setTime(event.getStart());
        }
    }

    /**
     * Swaps the source behind epgResult for the current selectedDate and channelId; getEpgResult
     * must have run first so that epgResult and epgSource exist.
     */
    public void reloadEpg() {
        epgResult.removeSource(epgSource);
        epgSource = loadEpgForDay();
        epgResult.addSource(epgSource,
                result -> epgResult.setValue(result));
    }
}
