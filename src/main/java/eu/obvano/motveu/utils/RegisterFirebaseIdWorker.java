/*
 * Background job that reads the device's Firebase instance-ID token and registers it with the
 * middleware device endpoint, together with the installation ID and device info. The call is
 * authenticated with the session token and profile ID from the worker's input data. Failures to
 * get the token, or network errors, are retried. A reply that arrives but is not a success fails
 * at once.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import eu.obvano.motveu.api.DeviceApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class RegisterFirebaseIdWorker extends Worker {

  public RegisterFirebaseIdWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull @Override public Result doWork() {
    final String token = getInputData().getString("token");
    // A missing profile ID becomes 0 and is still sent in the headers.
    final long profileId = getInputData().getLong("profile_id", 0L);

    String firebaseToken;
    try {
      // Blocks this worker thread for at most 10 seconds while the Firebase task completes.
      final InstanceIdResult instanceIdResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 10L, TimeUnit.SECONDS);
      firebaseToken = instanceIdResult.getToken();
    } catch (Throwable e) {
      e.printStackTrace();
      // getRunAttemptCount starts at 0, so runs 0, 1 and 2 retry, and the fourth run fails for
      // good.
      return (getRunAttemptCount() < 3) ? Result.retry() : Result.failure();
    }

    final DeviceApi deviceApiService = ApiClient.getInstance().createMwService(DeviceApi.class);

    final Map<String, Object> map = new HashMap<>();
    map.put("devicesHash", DeviceIdentification.getInstallationId());
    map.put("devicesIdentification", DeviceIdentification.getDeviceInfo());
    map.put("googleToken", firebaseToken);

    try {
      final Response<CsmsResponse<Object>> response = deviceApiService.getDeviceData(RequestHeaders.createProfileHeaders(token, profileId),
          new MwBody(map))
          .execute();

      // Success needs an HTTP 2xx, a non-null body and the body's own success flag; any other
      // reply fails without a retry.
      return (response.isSuccessful()
          && response.body() != null
          && response.body().isSuccess())
          ? Result.success()
          : Result.failure();
    } catch (Throwable t) {
      t.printStackTrace();
      // Network or parsing errors share the same limit of three retries as the token lookup.
      return (getRunAttemptCount() < 3) ? Result.retry() : Result.failure();
    }
  }

}
