/*
 * Background job that reads the device's Firebase instance-ID token and asks the middleware
 * messaging endpoint to unsubscribe it. The call is authenticated with the session token and
 * profile ID from the worker's input data. Token lookup and network errors are retried up to three
 * times. A reply that arrives but is not a success fails at once.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import eu.obvano.motveu.api.MessagingApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class UnregisterFirebaseIdWorker extends Worker {

  public UnregisterFirebaseIdWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull @Override public Result doWork() {
    final String token = getInputData().getString("token");
    // A missing profile ID falls back to 0.
    final long profileId = getInputData().getLong("profile_id", 0L);

    String firebaseToken;
    try {
      // Waits at most 10 seconds on this worker thread; a timeout lands in the catch below.
      final InstanceIdResult instanceIdResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 10L, TimeUnit.SECONDS);
      firebaseToken = instanceIdResult.getToken();
    } catch (Throwable e) {
      e.printStackTrace();
      // getRunAttemptCount is 0 on the first run, so up to three retries happen before failure.
      return (getRunAttemptCount() < 3) ? Result.retry() : Result.failure();
    }

    final MessagingApi messagingApiService = ApiClient.getInstance().createMwService(MessagingApi.class);

    try {
      final Map<String, Object> metadata = new HashMap<>();
      // Only the Firebase token is sent; no device identifiers are included, unlike registration.
      metadata.put("token", firebaseToken);

      final Response<CsmsResponse<Object>> response = messagingApiService.unsubscribeToken(RequestHeaders.createProfileHeaders(token, profileId),
          new MwBody(metadata))
          .execute();

      // Needs an HTTP 2xx, a non-null body and a body-level success flag; otherwise it fails with
      // no retry.
      return (response.isSuccessful()
          && response.body() != null
          && response.body().isSuccess())
          ? Result.success()
          : Result.failure();
    } catch (Throwable t) {
      t.printStackTrace();
      // Same retry limit as the token lookup.
      return (getRunAttemptCount() < 3) ? Result.retry() : Result.failure();
    }
  }

}
