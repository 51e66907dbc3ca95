/*
 * Drives VodPlayerActivity under Robolectric against a local middleware server. Each test opens
 * the player with a play-VOD intent that carries a logged-in session and a VOD id, then checks one
 * outcome: which manifest ExoPlayer loads, where playback resumes, the locked placeholder,
 * switching to a related VOD, or the error shown when streams are refused. setUp starts the server
 * and registers codecs before any activity exists. open keeps the activity controller so tearDown
 * can pause, stop and destroy the activity before stopping the server. A test that destroys the
 * activity itself clears the controller so tearDown does not repeat that lifecycle.
 */
package eu.obvano.motveu.player;

import static eu.obvano.motveu.player.PlayerRun.playing;
import static eu.obvano.motveu.player.PlayerRun.tap;
import static eu.obvano.motveu.player.PlayerRun.waitForText;
import static eu.obvano.motveu.player.PlayerRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;

import com.google.android.exoplayer2.Player;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.VodPlayerActivity;
import eu.obvano.motveu.fragments.VodDetailFragment;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The VOD player, started as HomeFragment starts it, against the middleware stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    private MiddlewareServer server;
    /**
     * Set by open; null when no activity was opened or a test already destroyed it, which tearDown
     * relies on.
     */
    private ActivityController<VodPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        // Done in setUp because open starts playback during controller setup, so registration has
        // to come first.
        PlayerRun.registerCodecs();
    }

    @After
    public void tearDown() {
        // Guarded for tests that fail before open or destroy the activity themselves; the activity
        // goes down before the server it talks to.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private VodPlayerActivity open(long vodId) {
        // Session extras carry the account and profile 21; the action and the "vods_id" extra
        // select VOD playback, and setup() runs create, start and resume before returning.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtras(PlayerRun.session("tom@play.test", "tom123", 21));
        intent.setAction(VodPlayerActivity.ACTION_PLAY_VOD);
        intent.putExtra("vods_id", vodId);
        controller = Robolectric.buildActivity(VodPlayerActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void playsAVodFromWhereTheProfileLeftItWithNoAdsServed() {
        VodPlayerActivity player = open(302);
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/vod/302/manifest.mpd"));
        // 1,800,000 ms is 1800 s × 1000; waitUntil polls, so this passes once playback has moved
        // to the saved position.
        waitUntil(() -> TvPlayerTest.exo(player).getCurrentPosition() >= 1_800_000L); // "follow": 1800 s
        assertFalse(TvPlayerTest.exo(player).isPlayingAd()); // the stream has a VMAP tag; the IMA stand-in serves no ad
        waitUntil(() -> TvPlayerTest.controlBar(player).startsWith("The Wedding Plan|"));
        // Read through reflection while the activity is alive, so the same loader object can be
        // inspected after the activity is destroyed.
        Object adsLoader = PlayerRun.field(PlayerRun.field(player, "playerController"), "adsLoader");
        controller.pause().stop().destroy(); // leaving the screen clears the player
        // Cleared so tearDown does not pause and destroy an already destroyed activity.
        controller = null;
        assertNull(PlayerRun.field(adsLoader, "player")); // and releases its ads loader
    }

    @Test
    public void aProtectedVodPlaysWithTheLicenceFromTheMiddlewaresProxy() {
        VodPlayerActivity player = open(301);
        // The server records the licence request as text naming the VOD, profile, account and
        // edge; waiting for it shows the licence went through the middleware before the encrypted
        // manifest is checked.
        waitUntil(() -> "vods/301 to profile 21 of tom@play.test on edge 1".equals(server.lastLicence()));
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/cenc/vod/301/manifest.mpd"));
        // Reaching STATE_READY shows the player could buffer the protected stream with that
        // licence.
        waitUntil(() -> TvPlayerTest.exo(player).getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void aLockedVodShowsTheVendorsLockedPlaceholder() {
        VodPlayerActivity player = open(305);
        // isShown is true only when the view and all its ancestors are visible, so this waits for
        // the placeholder to really be on screen.
        waitUntil(() -> player.findViewById(R.id.image_view_locked_asset).isShown());
        assertEquals(View.VISIBLE, player.findViewById(R.id.locked_channel_placeholder_view).getVisibility());
    }

    @Test
    public void theRelatedPanelSwitchesToAnotherVod() {
        VodPlayerActivity player = open(302);
        // The return value is unused; the call lets playback of VOD 302 start before the related
        // panel is used.
        playing(TvPlayerTest.exo(player));
        tap(player, "Laugh Track");
        waitUntil(() -> player.getSupportFragmentManager().findFragmentByTag(VodDetailFragment.TAG) != null);
        Fragment detail = player.getSupportFragmentManager().findFragmentByTag(VodDetailFragment.TAG);
        // The detail fragment is added asynchronously and its view is inflated later, so both are
        // polled before tapping Play.
        waitUntil(() -> detail.getView() != null && PlayerRun.findText(detail.getView(), "Play") != null);
        tap(detail.getView(), "Play");
        // The helper hands the intent started by Play to the already running activity, which then
        // switches to VOD 306.
        PlayerRun.deliverNewIntent(controller);
        assertTrue(playing(TvPlayerTest.exo(player)).contains("/media/vod/306/"));
        waitUntil(() -> TvPlayerTest.controlBar(player).startsWith("Laugh Track|"));
    }

    @Test
    public void aVodTheEdgeRefusesShowsThePlaybackError() {
        // Set before open so the first stream request is refused; the player must then show the
        // text of the mw_exception_902 string.
        server.refuseStreams(true);
        VodPlayerActivity player = open(301);
        waitForText(player, player.getString(R.string.mw_exception_902));
    }
}
