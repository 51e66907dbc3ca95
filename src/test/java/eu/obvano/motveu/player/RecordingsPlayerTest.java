/*
 * Opens RecordingsPlayerActivity with the play-recording action and an EPG event id for profile 11
 * against the test middleware, then checks what it plays and shows. The cases are the recording's
 * manifest and control bar, a second recording arriving as a new intent, a live-channel broadcast
 * handing over to TvPlayerActivity, the PIN, not-subscribed and refused-stream cases, and the end
 * screen. Event ids are computed from the current time, so they name programmes a few slots back
 * on the server's EPG. Each test builds the activity through the shared controller, which tearDown
 * runs down before it stops the server.
 */
package eu.obvano.motveu.player;

import static eu.obvano.motveu.player.PlayerRun.playing;
import static eu.obvano.motveu.player.PlayerRun.tap;
import static eu.obvano.motveu.player.PlayerRun.waitForText;
import static eu.obvano.motveu.player.PlayerRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.RecordingsPlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.api.RecordingApi;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.RequestHeaders;
import eu.obvano.motveu.views.PlayerCompletedView;
import eu.obvano.motveu.views.PlayerView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The recordings player, started as HomeFragment starts it, against the middleware stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsPlayerTest {

    private MiddlewareServer server;
    private ActivityController<RecordingsPlayerActivity> controller;
    private Intent session;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        PlayerRun.registerCodecs();
        // Logs in once per test; the returned intent's extras carry the login, including the
        // login_response read by the PIN test.
        session = PlayerRun.session("anna@play.test", "anna123", 11);
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order, and only when a test opened the player.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Id of the EPG event on a channel {@code slots} programmes from now, as the stand-in's EPG numbers them. */
    private static long eventId(long channelId, int slotMinutes, int slots) {
        // The current time in whole minutes.
        long now = System.currentTimeMillis() / 60_000L;
        // Rounds now down to its slot start, moves by whole slots and adds a per-channel base of
        // 100,000,000. For channel 1, 60-minute slots, -3 slots and now = 28,000,000 min: 466,666
        // × 60 = 27,999,960, minus 180 is 27,999,780, plus 100,000,000 gives 127,999,780.
        return channelId * 100_000_000L + Math.floorDiv(now, slotMinutes) * slotMinutes + (long) slots * slotMinutes;
    }

    private Intent play(long eventId) {
        // The session's extras go in first, so the action and event id are set on top of them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingsPlayerActivity.class).putExtras(session);
        intent.setAction(RecordingsPlayerActivity.ACTION_PLAY_RECORDING);
        intent.putExtra("event_id", eventId);
        return intent;
    }

    private RecordingsPlayerActivity open(long eventId) {
        controller = Robolectric.buildActivity(RecordingsPlayerActivity.class, play(eventId));
        return controller.setup().get();
    }

    @Test
    public void playsARecordingWithItsTitleAndChannel() {
        long news = eventId(1, 60, -3);
        RecordingsPlayerActivity player = open(news);
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/recording/" + news + "/manifest.mpd"));
        waitUntil(() -> TvPlayerTest.controlBar(player).endsWith("|Play News"));
        // 600,000 ms is ten minutes into the recording.
        waitUntil(() -> TvPlayerTest.exo(player).getCurrentPosition() >= 600_000L); // "follow": where the profile left it
    }

    @Test
    public void anotherRecordingPlaysInPlaceAndItsPanelFollows() {
        RecordingsPlayerActivity player = open(eventId(1, 60, -3));
        waitForText(player, "Next on Play News");
        long cinema = eventId(3, 120, -2);
        // newIntent reaches the activity that is already running, so the same player object must
        // switch to the cinema recording.
        controller.newIntent(play(cinema));
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/recording/" + cinema + "/"));
        waitUntil(() -> TvPlayerTest.controlBar(player).endsWith("|Cinema One"));
        waitForText(player, "Next on Cinema One");
    }

    @Test
    public void goingToLiveOpensTheTvPlayerOnTheChannel() {
        RecordingsPlayerActivity player = open(eventId(1, 60, -3));
        playing(TvPlayerTest.exo(player));
        // the push message "open channel" (FCMService) reaches the screen as this local broadcast
        LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent(player, TvPlayerActivity.class)
                .setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL).putExtra("channel_id", 1L));
        // The broadcast makes the recordings player finish and start the TV player; the started
        // intent is then built into a real TvPlayerActivity to check that it plays live channel 1.
        waitUntil(player::isFinishing);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TvPlayerActivity> tv = Robolectric.buildActivity(TvPlayerActivity.class, next).setup();
        try {
            assertTrue(playing(TvPlayerTest.exo(tv.get())).contains("/media/live/1/"));
        } finally {
            // This activity is not the shared controller, so it is run down here even if the
            // assertion fails.
            tv.pause().stop().destroy();
        }
    }

    @Test
    public void aRecordingOfAPinProtectedChannelAsksForThePin() throws Exception {
        long lateNight = eventId(5, 60, -2);
        LoginResponse login = (LoginResponse) session.getSerializableExtra("login_response");
        // Records the late-night event for profile 11 through RecordingApi first, with the login's
        // token in the profile headers, and requires a successful reply before the player opens
        // it.
        assertTrue(ApiClient.getInstance().createMwService(RecordingApi.class).addRecording(
                RequestHeaders.createProfileHeaders(login.getCustomersToken(), 11L),
                new MwBody(Collections.singletonMap("epg_events_id", lateNight))).execute().isSuccessful());
        RecordingsPlayerActivity player = open(lateNight);
        waitForText(player, "This channel is protected by a PIN.");
        // 1234 is the PIN the server accepts for this profile; the wrong-PIN case is in
        // TvPlayerTest.
        for (String digit : new String[] {"1", "2", "3", "4"}) tap(player, digit);
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/recording/" + lateNight + "/"));
    }

    @Test
    public void aRecordingOfAChannelNotSubscribedSaysSoAndIsNotAskedAgain() {
        RecordingsPlayerActivity player = open(eventId(4, 120, -3)); // Premium Movies, which Anna does not subscribe
        String notSubscribed = player.getString(R.string.mw_exception_903);
        waitForText(player, notSubscribed);
        long end = System.currentTimeMillis() + 4000; // the other errors hide after 3 s and ask again
        waitUntil(() -> System.currentTimeMillis() > end);
        // After four seconds there is still only one stream URL request, and the message is still
        // on screen.
        assertEquals(1, server.requests("/mw/public/recording/getStreamUrlV2"));
        assertTrue(AppRun.texts(player).contains(notSubscribed));
    }

    @Test
    public void aRecordingTheEdgeRefusesShowsThePlaybackError() {
        // From here the server refuses stream requests, and the player shows this as the 902
        // message.
        server.refuseStreams(true);
        RecordingsPlayerActivity player = open(eventId(1, 60, -3));
        waitForText(player, player.getString(R.string.mw_exception_902));
    }

    @Test
    public void theEndOfARecordingKeepsItsReplayScreen() {
        RecordingsPlayerActivity player = open(eventId(1, 60, -3));
        com.google.android.exoplayer2.SimpleExoPlayer exo = TvPlayerTest.exo(player);
        playing(exo);
        // One second before the end, so completion comes quickly.
        exo.seekTo(exo.getDuration() - 1000);
        PlayerCompletedView completed = ((PlayerView) PlayerRun.field(player, "playerView")).getCompletedView();
        // An alpha of 1 means the completed view has finished appearing.
        waitUntil(() -> completed.isShown() && completed.getAlpha() == 1f);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS); // a recording has no next item to count down to
        // It is still shown sixteen seconds later.
        assertTrue(completed.isShown());
    }
}
