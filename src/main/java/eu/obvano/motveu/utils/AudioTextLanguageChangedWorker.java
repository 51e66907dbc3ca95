/*
 * Reports a playback audio or subtitle language change to the backend as a background WorkManager
 * job. doWork reads the token, profile, track type, language and optional channel or VOD id from
 * the job's input data, builds a body map and sends it synchronously with profile headers. An I/O
 * failure asks WorkManager to retry, while an unknown track type, an unsuccessful response or a
 * runtime error ends the job as failed.
 */
package eu.obvano.motveu.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.exoplayer2.C;

import eu.obvano.motveu.api.ProfileApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.CsmsResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class AudioTextLanguageChangedWorker extends Worker {

  public AudioTextLanguageChangedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override public Result doWork() {
    final String token = getInputData().getString("token");
    final long profileId = getInputData().getLong("profile_id", 0L);
    // The default of -1 matches neither track type constant, so a job without track_type fails
    // without sending a request.
    final int trackType = getInputData().getInt("track_type", -1);
    final String language = getInputData().getString("language");
    final long channelId = getInputData().getLong("channel_id", 0L);
    final long vodId = getInputData().getLong("vodId", 0L);

    // Building the parameters
    final Map<String, Object> map = new HashMap<>();
    map.put("language", language);

    // A missing id reads as 0 and only positive ids are added, so a request can carry a channel
    // id, a VOD id, both or neither.
    if (channelId > 0) {
      map.put("channelsId", channelId);
    }

    if (vodId > 0) {
      map.put("vodsId", vodId);
    }

    try {
      final ProfileApi profileApiService = ApiClient.getInstance().createMwService(ProfileApi.class);
      final Response<CsmsResponse<Object>> response;

      if (trackType == C.TRACK_TYPE_AUDIO) {
        // Call the appropriate API method
        response = profileApiService.reportAudioChange(RequestHeaders.createProfileHeaders(token, profileId), new MwBody(map)).execute();
      }

      else if (trackType == C.TRACK_TYPE_TEXT) {
        // Call the appropriate API method
        response = profileApiService.reportSubtitleChange(RequestHeaders.createProfileHeaders(token, profileId), new MwBody(map)).execute();
      }

      else {
        return Result.failure();
      }

      // Check server response
      return (response.isSuccessful()
          && response.body() != null
          && response.body().isSuccess())
          ? Result.success()
          : Result.failure();

    } catch (IOException e) {
      e.printStackTrace();
      // An IOException from execute() means the call did not complete, so retry lets WorkManager
      // run the job again later.
      return Result.retry();
    } catch (RuntimeException e) {
      return Result.failure();
    }
  }

}
