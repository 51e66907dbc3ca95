/*
 * Background WorkManager job that deletes every object in the default Realm inside one transaction
 * and reports success or failure.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.realm.Realm;

public class ClearCacheWorker extends Worker {

  public ClearCacheWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork() {
    try (Realm realm = Realm.getDefaultInstance()) {

      realm.executeTransaction(r -> r.deleteAll());

      return Result.success();

    } catch (Throwable throwable) {
      // Any error, including one while opening Realm, ends as failure and is not retried.
      return Result.failure();
    }
  }

}
