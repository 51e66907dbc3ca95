package eu.obvano.motveu.repository;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;

import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.MiddlewareException;

/**
 * This is the same as NetworkBoundResource, but without any references to the database.
 */
abstract class NetworkResource<ResultType, RequestType> {

  private final androidx.lifecycle.MediatorLiveData<Resource<ResultType>> result = new androidx.lifecycle.MediatorLiveData<>();




  /**
   * The request starts as soon as the object is built, and fetchFromNetwork is called before
   * subclass fields are set. Every response ends in success or error.
   */
  NetworkResource() {
    // we wil start with this state
    result.setValue(Resource.loading());

    // and now start the network request
    LiveData<ApiResponse<RequestType>> apiResponse = fetchFromNetwork();
    result.addSource(apiResponse, response -> {

      // stop listening to this, we don't need it anymore
      result.removeSource(apiResponse);

      // if the api response was a success and had actual data in it
      if (response.status == 1 && response.data != null) {

        // notify the listeners of the success result
        result.setValue(Resource.success(convert(response.data)));
      } else {

        Throwable error = response.error != null ? response.error : new MiddlewareException(response.status, null);
        // the api call did not have a ok response or the response did not have data in it, so we will pass it to the listeners
        result.setValue(Resource.error(error));
      }
    });
  }




  /**
   * Called only with non-null data from a status 1 response.
   */
  abstract ResultType convert(RequestType data);




  @MainThread
  LiveData<Resource<ResultType>> getResult() {
    return result;
  }




  abstract LiveData<ApiResponse<RequestType>> fetchFromNetwork();

}
