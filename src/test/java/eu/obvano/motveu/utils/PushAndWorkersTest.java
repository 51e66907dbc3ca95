/*
 * Sends FCM-style data messages to the app's messaging service and checks what each message type
 * does: post a notification, open a channel in the TV player, show a message or the fingerprint
 * over it, renew the session, or close the app. Each test gets a fresh middleware server that
 * counts requests by path and stores registered push tokens, so effects are read from it. The last
 * test finds the token-registration work that logging in queues, waits for WorkManager to run it,
 * and checks the token reaches the server and is removed again when the profile is left.
 */
package eu.obvano.motveu.utils;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.viewmodel.SubscriptionViewModel;

import java.util.List;
import java.util.UUID;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.securepreferences.SecurePreferences;

/** Server commands, push messages and the push token, against the stand-in (the language reports of the player: TvPlayerTest). */
@RunWith(RobolectricTestRunner.class)
public class PushAndWorkersTest {

    private MiddlewareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a push as FCM does: to the service Android creates for com.google.firebase.MESSAGING_EVENT. */
    private static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        // keyValues alternates keys and values, so its length must be even, or the loop reads past
        // the end.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(message.build());
        // Idling the main looper runs what the service posted, so its effects are visible when
        // push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationPushPostsANotificationWithItsLink() {
        // Type 1 is a notification: title, subtitle and message become the notification's title,
        // text and big text, and link becomes the data of the intent it opens.
        push("type", "1", "title", "Big match", "subtitle", "Tonight at 8", "message", "Do not miss it", "link", "https://play.test/match");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Big match", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tonight at 8", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Do not miss it", posted.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("https://play.test/match", open.getDataString());
    }

    @Test
    public void openChannelPushPlaysItAndOsdAndFingerprintShowOverThePlayer() {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        // Type 5 opens the channel given by channelsId; follow returns the activity that main
        // started.
        push("type", "5", "channelsId", "2");
        Activity player = follow(main);
        assertTrue(player instanceof TvPlayerActivity);
        assertEquals(2L, player.getIntent().getLongExtra("channel_id", 0));
        // The player's intent must also carry the session's login response.
        assertNotNull(player.getIntent().getSerializableExtra("login_response"));

        // Type 2 shows its message over the player and type 8 shows the logged-in account's login;
        // both carry a duration of 30.
        push("type", "2", "message", "Maintenance at midnight", "duration", "30");
        assertTrue(texts(player), texts(player).contains("Maintenance at midnight"));
        push("type", "8", "duration", "30");
        assertTrue(texts(player), texts(player).contains("tom@play.test"));
    }

    @Test
    public void updateRenewsTheSessionOfTheTabsAndOfAPlayerAndStopClosesTheApp() {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        String login = "/csms/devices/motv/apiLoginWithToken", portal = "/csms/devices/motv/getPortal";
        // Counts are read before the push, so the checks are deltas that ignore the requests of
        // the login itself.
        int logins = server.requests(login), portals = server.requests(portal);
        // Type 7 renews the session: one more token login and one more portal fetch, after which
        // the tabs show again with profile 21 still selected.
        push("type", "7");
        waitUntil(() -> server.requests(portal) == portals + 1 && AppRun.showsTabs(main));
        assertEquals(logins + 1, server.requests(login));
        assertEquals(21L, new ViewModelProvider(main).get(SubscriptionViewModel.class).getProfile().getId());

        push("type", "5", "channelsId", "2");
        Activity player = follow(main);
        push("type", "7"); // the player renews its session; so does MainActivity, which Robolectric leaves started
        // The second renewal adds one portal fetch but two logins, one from the player and one
        // from MainActivity, so the totals since the first reading are 2 and 3.
        waitUntil(() -> server.requests(portal) == portals + 2 && server.requests(login) == logins + 3);
        // Type 4 stops the app: both activities must be finishing.
        push("type", "4");
        assertTrue(main.isFinishing() && player.isFinishing());
    }

    @Test
    public void theSessionRegistersThePushTokenInTheBackground() throws Exception {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        WorkManager wm = WorkManager.getInstance(main);
        String tag = RegisterFirebaseIdWorker.class.getName();
        String token = new SecurePreferences(main, "", "user_prefs.xml").getString("key_token", null);
        WorkInfo queued = null;
        // All work tagged with the worker's class name is scanned, and the one whose input holds
        // the session token and profile 21 is kept.
        for (WorkInfo info : wm.getWorkInfosByTag(tag).get()) {
            // WorkInfo does not expose the input data, so the WorkSpec is read from WorkManager's
            // database on a separate single-thread executor rather than on the test thread.
            WorkSpec spec = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(main)
                    .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
            if (token.equals(spec.input.getString("token")) && spec.input.getLong("profile_id", 0) == 21L) queued = info;
        }
        assertNotNull("the session's token and profile go to the worker", queued);
        UUID id = queued.getId();

        // WorkManager runs it: the instance id from Google Play services reaches the stand-in, and leaving the profile unsubscribes it
        waitUntil(() -> info(wm, id).getState() == WorkInfo.State.SUCCEEDED);
        // The server stores tokens by installation id, and the stored value must equal the
        // device's instance id token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushTokens().get(DeviceIdentification.getInstallationId()));
        main.switchProfile(token, 21L);
        waitUntil(() -> server.pushTokens().isEmpty());
    }

    /**
     * Wraps the future's checked exceptions in AssertionError so the lambda passed to waitUntil
     * can call it.
     */
    private static WorkInfo info(WorkManager wm, UUID id) {
        try {
            return wm.getWorkInfoById(id).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
