package eu.obvano.motveu.repository;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.MiddlewareException;

/**
 * A generic class that can provide a resource backed by both the local database and the network.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

  private final androidx.lifecycle.MediatorLiveData<Resource<ResultType>> result = new androidx.lifecycle.MediatorLiveData<>();




  /**
   * The abstract methods run from this constructor, so an anonymous subclass may use only captured
   * values, not its own fields, which are not set yet. It must run on the main thread because it
   * calls setValue.
   */
  @MainThread
  public NetworkBoundResource() {
    // fetch from the network only when needed, otherwise just load what we have
    if (shouldFetch()) {

      // update UI and start the network request
      result.setValue(Resource.loading());
      LiveData<ApiResponse<RequestType>> networkSource = fetchFromNetwork();
      // The source is removed on the first response, so only one response is ever handled.
      result.addSource(networkSource, (ApiResponse<RequestType> response) -> {

        // stop listening on the on going network request
        result.removeSource(networkSource);

        // if the network request was a success
        if (response.status == 1 && response.data != null) {

          // skip saving to database if not needed
          if (shouldSave()) {

            // save the result of the network request into the database
            LiveData<Void> dbSource = saveCallResult(response.data);
            // loadFromDb is observed only after the save's LiveData emits, so the database is read
            // after the write. The emitted value is ignored.
            result.addSource(dbSource, completionSource -> {

              // stop listening on the completion
              result.removeSource(dbSource);

              // start listening for changes in the database
              result.addSource(loadFromDb(), resultType -> result.setValue(Resource.success(resultType)));
            });
          }

        } else { // if the network request was not a success

          // deliver the error, either the given Throwable, or a new MiddlewareException with the response status
          Throwable error = response.error != null ? response.error : new MiddlewareException(response.status, null);
          // Only status 1 with data counts as success. Anything else, including status 1 without
          // data, becomes an error.
          result.setValue(Resource.error(error));
        }
      });

    } else {

      // start listening for changes in the database
      result.addSource(loadFromDb(), resultType -> {

        // update the results with the updates that are coming from the database
        result.setValue(Resource.success(resultType));
      });
    }
  }




  public LiveData<Resource<ResultType>> getResult() {
    return result;
  }




  @MainThread
  public abstract LiveData<ResultType> loadFromDb();




  @MainThread
  public abstract boolean shouldFetch();




  @MainThread
  public abstract boolean shouldSave();




  @MainThread
  public abstract LiveData<Void> saveCallResult(@NonNull RequestType item);




  @MainThread
  public abstract LiveData<ApiResponse<RequestType>> fetchFromNetwork();

}
