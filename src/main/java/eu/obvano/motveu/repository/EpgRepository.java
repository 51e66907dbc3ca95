/*
 * Serves programme-guide events by pairing a local event store with the remote EPG endpoint. Each
 * public LiveData method builds a NetworkBoundResource. Its overrides check the store to decide
 * whether to request events, then save the response and stream the stored rows back. Range queries
 * refetch once the store's last-update time for that customer, range and channel set is older than
 * thirty minutes. Single-event lookups refetch only when the event is missing locally. Every
 * request carries the login token and profile id, and fetchEpgEvents builds the shared request
 * body.
 */
package eu.obvano.motveu.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import eu.obvano.motveu.api.EpgApi;
import eu.obvano.motveu.database.EpgEventRepository;
import eu.obvano.motveu.database.EpgLastUpdateRepository;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class EpgRepository {

  /**
   * Thirty minutes in milliseconds, 1,800,000, the age isStale compares against.
   */
  private static final long STALE_AFTER_MILLIS = TimeUnit.MINUTES.toMillis(30);

  private final Profile profile;

  /**
   * Supplies the customer id that keys stored events and update times, and the token sent in
   * request headers.
   */
  private final LoginResponse loginResponse;

  private final EpgEventRepository epgEventRepository;

  private final EpgLastUpdateRepository epgLastUpdateRepository;

  private final EpgApi epgApi;




  public EpgRepository(final LoginResponse loginResponse, final Profile profile, final EpgEventRepository epgEventRepository, final EpgLastUpdateRepository epgLastUpdateRepository, final EpgApi epgApi) {
    this.loginResponse = loginResponse;
    this.profile = profile;
    this.epgEventRepository = epgEventRepository;
    this.epgLastUpdateRepository = epgLastUpdateRepository;
    this.epgApi = epgApi;
  }




  /**
   * Looks up when events for this customer, channel set and range were last stored, passing a null
   * date as 0 ms; both callers treat the result as seconds.
   */
  private long lastUpdated(final Long[] channelIds, final Date startDate, final Date endDate) {
    final long start = startDate != null ? startDate.getTime() : 0;
    final long end = endDate != null ? endDate.getTime() : 0;
    return epgLastUpdateRepository.getLastUpdateTimestamp(loginResponse.getCustomersId(), start, end, channelIds);
  }




  @NonNull
  private LiveData<ApiResponse<List<EpgEvent>>> fetchEpgEvents(final Long[] channelIds, final Long[] idsOfEvents, final Date startDate, final Date endDate) {
    // Created per call rather than shared; the trailing Z prints the default time zone's offset,
    // such as +0100, after the seconds.
    final SimpleDateFormat epgDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    final Map<String, Object> parameters = new HashMap<>();
    // Requests by event id send 0. Range requests send the last update time minus 300, five
    // minutes in seconds, so a stored 10,000 becomes 9,700 and the value sent reaches five minutes
    // before the previous update.
    parameters.put("timestamp", (idsOfEvents != null ? 0 : lastUpdated(channelIds, startDate, endDate) - 5 * 60));
    // Absent filters are left out of the body rather than sent as null.
    if (channelIds != null) parameters.put("channels", channelIds);
    if (idsOfEvents != null) parameters.put("ids", idsOfEvents);
    if (startDate != null) parameters.put("from", epgDateFormat.format(startDate));
    if (endDate != null) parameters.put("to", epgDateFormat.format(endDate));
    final MwBody body = new MwBody(parameters);
    final Call<CsmsResponse<List<EpgEvent>>> call = epgApi.getUpdatedEpgEvents(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
    return new CallLiveData<>(call);
  }




  /**
   * The overrides below are called from NetworkBoundResource's constructor, so the staleness check
   * and any request happen as soon as this method runs.
   */
  public LiveData<Resource<List<EpgEvent>>> getEpgEvents(final Long[] channelIds, final Date startDate, final Date endDate) {
    // Same null-to-0 millisecond conversion as lastUpdated, so saving and the staleness lookup
    // pass the store identical range values.
    final long start = startDate != null ? startDate.getTime() : 0;
    final long end = endDate != null ? endDate.getTime() : 0;
    return new NetworkBoundResource<List<EpgEvent>, List<EpgEvent>>() {

      @Override
      public LiveData<List<EpgEvent>> loadFromDb() {
        return epgEventRepository.getLiveInRange(channelIds, startDate, endDate);
      }

      @Override
      public LiveData<ApiResponse<List<EpgEvent>>> fetchFromNetwork() {
        return fetchEpgEvents(channelIds, null, startDate, endDate);
      }

      @Override
      public boolean shouldSave() {
        // Saving, and the switch to observing the store that follows it, happen only while the
        // event store reports itself open.
        return epgEventRepository.isOpen();
      }

      @Override
      public boolean shouldFetch() {
        return isStale(channelIds, startDate, endDate);
      }

      @Override
      public LiveData<Void> saveCallResult(final List<EpgEvent> tvEpgEvents) {
        return epgEventRepository.updateEvents(tvEpgEvents, loginResponse.getCustomersId(), start, end, channelIds, null);
      }
    }.getResult();
  }




  public EpgEvent findEvent(final long epgId) {
    return epgEventRepository.getById(epgId);
  }




  /**
   * Looks up a single event by EPG id, using the stored copy when one exists and otherwise
   * requesting that id alone.
   */
  public LiveData<Resource<EpgEvent>> getEvent(final long epgId) {
    return new NetworkBoundResource<EpgEvent, List<EpgEvent>>() {

      @Override
      public LiveData<EpgEvent> loadFromDb() {
        return epgEventRepository.getLiveById(epgId);
      }

      @Override
      public LiveData<ApiResponse<List<EpgEvent>>> fetchFromNetwork() {
        return fetchEpgEvents(null, new Long[]{epgId}, null, null);
      }

      @Override
      public boolean shouldSave() {
        return epgEventRepository.isOpen();
      }

      @Override
      public boolean shouldFetch() {
        // Synchronous store read on the calling thread, which the base class marks as the main
        // thread.
        EpgEvent event = findEvent(epgId);
        return event == null;
      }

      @Override
      public LiveData<Void> saveCallResult(final List<EpgEvent> tvEpgEvents) {
        // Zero range and null channels, as this request was made by id rather than by range.
        return epgEventRepository.updateEvents(tvEpgEvents, loginResponse.getCustomersId(), 0, 0, null, null);
      }
    }.getResult();
  }




  /**
   * Finds the event airing on one channel at the given time; the request's from and to are the
   * same instant.
   */
  public LiveData<Resource<EpgEvent>> getEventAt(final long channelId, final Date time) {
    return new NetworkBoundResource<EpgEvent, List<EpgEvent>>() {

      @Override
      public LiveData<EpgEvent> loadFromDb() {
        return epgEventRepository.getLiveEventAt(channelId, time);
      }

      @Override
      public LiveData<ApiResponse<List<EpgEvent>>> fetchFromNetwork() {
        return fetchEpgEvents(new Long[]{channelId}, null, time, time);
      }

      @Override
      public boolean shouldSave() {
        return epgEventRepository.isOpen();
      }

      @Override
      public boolean shouldFetch() {
        // A plain store lookup with no LiveData; only a miss triggers the request, so a stored
        // event is never refreshed here.
        EpgEvent event = epgEventRepository.getEventAt(channelId, time);
        return event == null;
      }

      @Override
      public LiveData<Void> saveCallResult(final List<EpgEvent> tvEpgEvents) {
        return epgEventRepository.updateEvents(tvEpgEvents, loginResponse.getCustomersId(), 0, 0, null, null);
      }
    }.getResult();
  }




  public LiveData<Resource<List<EpgEvent>>> getCurrentEvents() {
    // One instant is captured so the staleness check, the request and the saved range all use the
    // same from and to.
    final Date now = new Date();
    return new NetworkBoundResource<List<EpgEvent>, List<EpgEvent>>() {

      @Override
      public LiveData<List<EpgEvent>> loadFromDb() {
        return epgEventRepository.getLiveCurrent();
      }

      @Override
      public LiveData<ApiResponse<List<EpgEvent>>> fetchFromNetwork() {
        return fetchEpgEvents(null, null, now, now);
      }

      @Override
      public boolean shouldSave() {
        return epgEventRepository.isOpen();
      }

      @Override
      public boolean shouldFetch() {
        return isStale(null, now, now);
      }

      @Override
      public LiveData<Void> saveCallResult(final List<EpgEvent> tvEpgEvents) {
        return epgEventRepository.updateEvents(tvEpgEvents, loginResponse.getCustomersId(), now.getTime(), now.getTime(), null, null);
      }
    }.getResult();
  }




  /**
   * Synchronous store lookup with no network fallback.
   */
  public EpgEvent findCurrentEvent(final long channelId) {
    return epgEventRepository.getCurrentEvent(channelId);
  }




  /**
   * Converts the stored seconds to milliseconds and compares the age with thirty minutes. For
   * example, 1,000 seconds is 1,000,000 ms, and at a clock of 3,000,000 ms the age of 2,000,000
   * exceeds 1,800,000, so the range is stale. An age of exactly thirty minutes still counts as
   * fresh.
   */
  public boolean isStale(final Long[] channelIds, final Date startDate, final Date endDate) {
    long lastUpdated = lastUpdated(channelIds, startDate, endDate);
    return System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(lastUpdated) > EpgRepository.STALE_AFTER_MILLIS;
  }

}
