/*
 * Handles Firebase Cloud Messaging data messages by dispatching on their numeric "type" field.
 * Type 1 posts a system notification, while 2, 4, 5, 7 and 8 become LocalBroadcastManager
 * broadcasts (on-screen message, stop, play channel, update, fingerprint), which only receivers in
 * this process see; any other or non-numeric type is ignored. The message and fingerprint
 * broadcasts share parseDuration, which turns seconds into milliseconds with a 10 second default.
 */
package eu.obvano.motveu.utils;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.umtelecom.play.R;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.obvano.motveu.activities.BaseActivity;
import eu.obvano.motveu.activities.BasePlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FCMService extends FirebaseMessagingService {

  /**
   * Supplies notification ids from 1024 values, so two notifications can get the same id and the
   * later one then replaces the earlier.
   */
  private final Random random = new Random();

  private void sendFingerprintBroadcast(Map<String, String> data) {
    Intent intent = new Intent(BasePlayerActivity.ACTION_FINGERPRINT_MESSAGE);
    intent.putExtra("duration", parseDuration(data));
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void sendMessageBroadcast(Map<String, String> data) {
    String message = data.get("message");
    if (!TextUtils.isEmpty(message)) {
      Intent intent = new Intent(BasePlayerActivity.ACTION_OSD_MESSAGE);
      intent.putExtra("message", message);
      intent.putExtra("duration", parseDuration(data));
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
  }

  private void openChannel(Map<String, String> data) {
    String channelsId = data.get("channelsId");
    if (channelsId != null && TextUtils.isDigitsOnly(channelsId)) {
      // The intent names TvPlayerActivity but is sent as a local broadcast rather than started, so
      // receivers pick it up by the ACTION_PLAY_CHANNEL action.
      Intent intent = new Intent(this, TvPlayerActivity.class);
      intent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
      intent.putExtra("channel_id", Long.parseLong(channelsId));
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    } else {
      timber.log.Timber.e("Incorrect channelsId format: %s", channelsId);
    }
  }

  private void sendUpdateBroadcast() {
    Intent intent = new Intent(BaseActivity.ACTION_UPDATE);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private long parseDuration(Map<String, String> data) {
    try {
      String duration = data.get("duration");
      // Example: "30" becomes 30000 ms, while a missing or non-numeric value such as "5s" gives
      // 10000 ms; the catch covers an empty string, which isDigitsOnly accepts, and values too
      // large for a long.
      return duration != null && TextUtils.isDigitsOnly(duration) ?
          TimeUnit.SECONDS.toMillis(Long.parseLong(duration)) :
          10000;
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return 10000;
    }
  }

  private void sendStopBroadcast() {
    Intent intent = new Intent(BaseActivity.ACTION_STOP);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void showNotification(Map<String, String> data) {
    final NotificationManagerCompat nm = NotificationManagerCompat.from(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      boolean hasChannel = false;
      // On Android 8 and later every channel other than "1" is deleted, so after this block the
      // app has only that one channel.
      for (NotificationChannel channel : nm.getNotificationChannels()) {
        if ("1".equals(channel.getId())) {
          hasChannel = true;
        } else {
          nm.deleteNotificationChannel(channel.getId());
        }
      }

      if (!hasChannel) {
        // The id of the channel.
        final String id = "1";
        // The user-visible name of the channel.
        final CharSequence name = getString(R.string.app_name);
        final int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
        final NotificationChannel channel = new NotificationChannel(id, name, importance);
        nm.createNotificationChannel(channel);
      }
    }

    Bitmap bitmap = null;
    String image = data.get("image");
    // An http URL is loaded synchronously through Glide with a 5 second timeout, which blocks the
    // thread FirebaseMessagingService delivers messages on; a failed load leaves the notification
    // without an image.
    if (image != null && image.startsWith("http")) {
      try {
        bitmap = Glide.with(this)
            .asBitmap()
            .load(image)
            .timeout(5_000)
            .submit()
            .get();
      } catch (CancellationException | ExecutionException | InterruptedException e) {
        e.printStackTrace();
      }
    } else if (image != null) {
      // Any other non-null value is treated as Base64 image data, and BitmapFactory returns null
      // if the bytes are not an image.
      byte[] imageData = Base64.decode(image, Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(imageData, 0,imageData.length);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
    builder.setContentTitle(data.get("title"));
    builder.setContentText(data.get("subtitle"));
    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    builder.setSmallIcon(R.drawable.ic_stat_name);

    // A message wins: it shows as expandable big text with the image only as large icon; without
    // one, the image becomes a big picture and bigLargeIcon(null) hides the thumbnail when
    // expanded.
    if (!TextUtils.isEmpty(data.get("message"))) {
      NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
      style.bigText(data.get("message"));
      builder.setStyle(style);

      if (bitmap != null) {
        builder.setLargeIcon(bitmap);
      }
    } else if (bitmap != null) {
      builder.setLargeIcon(bitmap);

      NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
      style.bigPicture(bitmap);
      style.bigLargeIcon(null);
      builder.setStyle(style);
    }

    String link = data.get("link");
    // A link opens in whatever app handles ACTION_VIEW for it, otherwise a tap launches this app's
    // launcher activity.
    if (!TextUtils.isEmpty(link)) {
      PendingIntent notificationResultPendingIntent = PendingIntent.getActivity(this, 0,
          new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0);
      builder.setContentIntent(notificationResultPendingIntent);
    } else {
      PendingIntent notificationResultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
          getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
      builder.setContentIntent(notificationResultPendingIntent);
    }

    nm.notify(random.nextInt(1024), builder.build());
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    Map<String, String> data = remoteMessage.getData();
    String type = data.get("type");
    if (type != null && TextUtils.isDigitsOnly(type)) {
      switch (Integer.parseInt(type)) {
        case 1:
          showNotification(data);
          break;
        case 2:
          sendMessageBroadcast(data);
          break;
        case 5:
          openChannel(data);
          break;
        case 7:
          sendUpdateBroadcast();
          break;
        case 8:
          sendFingerprintBroadcast(data);
          break;
        case 4:
          sendStopBroadcast();
          break;
      }
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    timber.log.Timber.d("onNewToken(token: %s)", token);
  }

}
