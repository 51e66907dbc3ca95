/*
 * Manages a profile's recordings: creating and deleting them on the server, listing recording
 * rows, checking whether an EPG event is recorded, and reporting recording usage. Create and
 * delete use Retrofit callbacks directly. They emit loading first, then one success or error, and
 * update the local recording store on success. getRecordingById is cache-first through
 * NetworkBoundResource. The list, report and isRecorded requests go to the network on every call.
 * Requests and store calls address a recording by its EPG event id.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.api.CustomerApi;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.model.Customer;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Recording;
import eu.obvano.motveu.model.RecordingsReport;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RecordingRepository {

  private final Profile profile;
  private final CustomerApi customerApi;
  /**
   * The local recording store from the database package; its simple name clashes with this class,
   * hence the qualified type.
   */
  private final eu.obvano.motveu.database.RecordingRepository recordingDatabase;
  private final RecordingApi recordingApi;
  private final Gson gson;
  private final LoginResponse loginResponse;




  public RecordingRepository(final LoginResponse loginResponse, final Profile profile, final CustomerApi customerApi, final eu.obvano.motveu.database.RecordingRepository recordingDatabase, final RecordingApi recordingApi) {
    this.loginResponse = loginResponse;
    this.profile = profile;
    this.customerApi = customerApi;
    this.recordingDatabase = recordingDatabase;
    this.recordingApi = recordingApi;
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Date fields are read and written as year-month-day followed by 24-hour time, separated by a
    // space.
    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
    gson = gsonBuilder.create();
  }




  /**
   * Sends the request for the given EPG event and saves the returned recording.
   */
  public LiveData<Resource<Recording>> addRecording(final long id) {
    // Starts in loading so observers have a state before the callback arrives.
    final androidx.lifecycle.MutableLiveData<Resource<Recording>> liveData = new androidx.lifecycle.MutableLiveData<>(Resource.loading());
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("epg_events_id", id);
    MwBody body = new MwBody(parameters);
    // Each override calls through to ApiCallback before setting a single outcome on liveData.
    recordingApi.addRecording(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body).enqueue(new ApiCallback<Object>() {

      @Override
      protected void onError(final Throwable error) {
        super.onError(error);
        liveData.setValue(Resource.error(error));
      }

      @Override
      protected void onMiddlewareError(final int status, final Object content) {
        super.onMiddlewareError(status, content);
        // Only the status is kept; the response content is not passed on.
        liveData.setValue(Resource.error(new MiddlewareException(status, null)));
      }

      @Override
      protected void onSuccess(final Object content) {
        super.onSuccess(content);
        // The success content arrives untyped, so it is written back to JSON and parsed as a
        // Recording using the configured date pattern.
        String json = gson.toJson(content);
        try {
          // The recording is stored before success is emitted, so an observer reacting to success
          // can already find it in the store.
          Recording recording = gson.fromJson(json, Recording.class);

          // save the recording
          recordingDatabase.save(recording);

          // push a value to the outgoing data stream
          liveData.setValue(Resource.success(recording));
        } catch (final JsonSyntaxException e) {
          // A body that cannot be read as a Recording is reported through the same error path as a
          // failed call.
          onError(e);
        }
      }
    });
    return liveData;
  }




  /**
   * Gets the rows of recordings.
   */
  public LiveData<Resource<List<RecommendationRow>>> getRecordings() {
    // Sends an empty body and returns the rows without filtering or conversion.
    return new DirectNetworkResource<List<RecommendationRow>>() {

      @Override
      public LiveData<ApiResponse<List<RecommendationRow>>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<List<RecommendationRow>>> call = recordingApi.getRecordingsByProfile(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }
    }.getResult();
  }




  public LiveData<Resource<Recording>> getRecordingById(final long id) {
    // The id is an EPG event id, used for the request and for both store lookups.
    return new NetworkBoundResource<Recording, Recording>() {

      @Override
      public LiveData<Recording> loadFromDb() {
        return recordingDatabase.getLiveByEpgId(id);
      }

      @Override
      public LiveData<ApiResponse<Recording>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("epg_events_id", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<Recording>> call = recordingApi.getRecordingData(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }

      @Override
      public boolean shouldSave() {
        return recordingDatabase.isOpen();
      }

      @Override
      public boolean shouldFetch() {
        // Only a missing local recording triggers a request; a stored one is served as is and
        // never refreshed here.
        return recordingDatabase.getByEpgId(id) == null;
      }

      @Override
      public LiveData<Void> saveCallResult(final Recording data) {
        recordingDatabase.save(data);
        // Saving is synchronous, so this returns a LiveData already holding null.
        // NetworkBoundResource's completion observer fires as soon as it is added, then switches
        // to observing the store.
        return new androidx.lifecycle.MutableLiveData<>(null);
      }
    }.getResult();
  }




  /**
   * Returns a plain report, not a Resource, so loading and error both surface as zero used and
   * zero length.
   */
  public LiveData<RecordingsReport> getRecordingsReport() {
    LiveData<Resource<Customer>> customerSource = new DirectNetworkResource<Customer>() {

      @Override
      LiveData<ApiResponse<Customer>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        // The account whose usage is read is chosen by the customer id from login, not by the
        // profile id.
        parameters.put("customers_id", loginResponse.getCustomersId());
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<Customer>> call = customerApi.getCustomerData(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }
    }.getResult();

    // For each emission, used and length come from the customer when data is present; otherwise
    // both are 0.
    return Transformations.map(customerSource, resource -> new RecordingsReport(resource.data != null ? resource.data.getRecordingUsed() : 0, resource.data != null ? resource.data.getCustomersRecordingLength() : 0));
  }




  /**
   * Checks if an item with the given id is in the recording rows.
   */
  public LiveData<Resource<Boolean>> isRecorded(final long epgEventId) {
    // Starts a new getRecordings request on each call and searches its rows.
    return Transformations.map(getRecordings(), resource -> {
      if (resource.status == Resource.Status.SUCCESS) {
        if (resource.data != null) {
          for (RecommendationRow row : resource.data) {
            for (Recommendation recommendation : row.getData()) {
              // Matches on recommendation id alone, compared with the EPG event id; the first
              // match ends the search.
              if (recommendation.getId() == epgEventId) {
                return Resource.success(true);
              }
            }
          }
          return Resource.success(false);
        }
      }
      // Non-success states pass through as loading, or as an error carrying the resource's error
      // value.
      if (resource.status == Resource.Status.LOADING) {
        return Resource.loading();
      } else {
        return Resource.error(resource.error);
      }
    });
  }




  /**
   * Deletes on the server first and removes the local copy only after a successful response.
   */
  public LiveData<Resource<Object>> deleteRecording(final long epgEventId) {
    final androidx.lifecycle.MutableLiveData<Resource<Object>> liveData = new androidx.lifecycle.MutableLiveData<>(Resource.loading());
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("epg_events_id", epgEventId);
    MwBody body = new MwBody(parameters);
    recordingApi.removeRecording(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body).enqueue(new ApiCallback<Object>() {

      @Override
      protected void onSuccess(final Object content) {
        super.onSuccess(content);
        recordingDatabase.deleteByEpgId(epgEventId);
        // The server's content is passed on as the success value.
        liveData.setValue(Resource.success(content));
      }

      @Override
      protected void onError(final Throwable error) {
        super.onError(error);
        liveData.setValue(Resource.error(error));
      }

      @Override
      protected void onMiddlewareError(final int status, final Object object) {
        super.onMiddlewareError(status, object);
        liveData.setValue((Resource<Object>) Resource.error(new MiddlewareException(status, null)));
      }
    });
    return liveData;
  }

}
