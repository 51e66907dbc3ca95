/*
 * Opens TvPlayerActivity against the test middleware with a login session's extras, a channel id
 * and an optional timestamp. It then drives the activity through its views, local broadcasts and
 * private fields read by reflection. Tests cover live and catch-up playback, channel switching and
 * its EPG requests, the day EPG and its cache, recreation, PIN, locked and DRM-protected channels,
 * refused streams, the options and track sheets with their language reports, OSD and fingerprint
 * messages, Cast staying local and several player pieces used directly. The server and codecs are
 * set up before each test, and the shared controller is run down before the server stops; the
 * static helpers exo and controlBar are also used by RecordingsPlayerTest.
 */
package eu.obvano.motveu.player;

import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.player.PlayerRun.waitUntil;
import static eu.obvano.motveu.player.PlayerRun.playing;
import static eu.obvano.motveu.player.PlayerRun.tap;
import static eu.obvano.motveu.player.PlayerRun.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.umtelecom.play.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.common.util.concurrent.Futures;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.BasePlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.fragments.ChannelCategoriesFragment;
import eu.obvano.motveu.fragments.EventDetailFragment;
import eu.obvano.motveu.fragments.PlayerOptionsFragment;
import eu.obvano.motveu.fragments.PlayerPinFragment;
import eu.obvano.motveu.fragments.ResizeModeFragment;
import eu.obvano.motveu.fragments.TrackSelectionFragment;
import eu.obvano.motveu.fragments.TvChannelsFragment;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.model.VodStream;
import eu.obvano.motveu.utils.AudioTextLanguageChangedWorker;
import eu.obvano.motveu.utils.TrackUtils;
import eu.obvano.motveu.views.PlayerView;

import java.util.List;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The TV player, started as MainActivity starts it, against the middleware stand-in. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class TvPlayerTest {

    private MiddlewareServer server;
    private ActivityController<TvPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        PlayerRun.registerCodecs();
    }

    @After
    public void tearDown() {
        // Only the activity opened last through open() sits in controller; in the cache test the
        // first activity is destroyed by the test itself before a second one replaces it.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds the launch intent from the session's extras plus the channel id and type; a timestamp
     * of 0 or less is left out, so the channel plays live.
     */
    private TvPlayerActivity open(Intent session, long channelId, long timestamp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPlayerActivity.class).putExtras(session);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_type", "channel");
        if (timestamp > 0) intent.putExtra("timestamp", timestamp);
        controller = Robolectric.buildActivity(TvPlayerActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Profile 21 of the second test account, playing live.
     */
    private TvPlayerActivity openAsTom(long channelId) {
        return open(PlayerRun.session("tom@play.test", "tom123", 21), channelId, 0);
    }

    /**
     * Reads the activity's private player field; RecordingsPlayerTest uses it on its own activity
     * too.
     */
    static SimpleExoPlayer exo(Object activity) {
        return PlayerRun.field(activity, "player");
    }

    /** The control bar's title and subtitle: the programme and the channel. */
    static String controlBar(android.app.Activity player) {
        // For example "World Today|Play News".
        return ((TextView) player.findViewById(R.id.text_view_title)).getText() + "|" + ((TextView) player.findViewById(R.id.text_view_subtitle)).getText();
    }

    @Test
    public void playsAChannelLiveWithItsNameAndProgrammeInTheControlBar() {
        TvPlayerActivity tv = openAsTom(1);
        assertTrue(playing(exo(tv)).contains("/media/live/1/manifest.mpd"));
        // Which programme is on depends on the time of day, so any of the three accepted titles
        // will do.
        waitUntil(() -> controlBar(tv).equals("Weather Watch|Play News") || controlBar(tv).equals("World Today|Play News")
                || controlBar(tv).equals("Business Hour|Play News"));
        assertTrue(texts(tv).contains("Channels\nProgrammes"));
        // the fake decoders turn out PCM and frames: the position moves, and the control bar's time with it
        waitUntil(() -> exo(tv).getCurrentPosition() > 1000 && !"00:00".contentEquals(((TextView) tv.findViewById(R.id.text_view_time)).getText()));
    }

    @Test
    public void playsFromATimestampThroughCatchUp() {
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600_000L;
        TvPlayerActivity tv = open(PlayerRun.session("tom@play.test", "tom123", 21), 1, twoHoursAgo);
        // Catch-up is addressed by channel and start time in seconds: a start of 1,700,000,000,000
        // ms becomes "/media/catchup/1-1700000000/".
        assertTrue(playing(exo(tv)).contains("/media/catchup/1-" + twoHoursAgo / 1000 + "/manifest.mpd"));
    }

    /**
     * Counted through server.requests to see how often the player asks for EPG events.
     */
    private static final String EPG = "/mw/public/epg/getUpdatedEvents";

    private static List<EpgEvent> programmes(TvPlayerActivity tv) {
        RecyclerView list = tv.findViewById(R.id.recyclerview_programs);
        // Returns null until the programme list and its adapter exist, so waiting lambdas can poll
        // it without failing.
        return list == null || list.getAdapter() == null ? null : ((PresenterAdapter<EpgEvent>) list.getAdapter()).getItems();
    }

    @Test
    public void theChannelListSwitchesChannelAskingItsDayOnce() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        waitUntil(() -> programmes(tv) != null && programmes(tv).size() > 2);
        // The baseline is taken before the switch, since opening the player has already asked for
        // EPG events.
        int asked = server.requests(EPG);
        // A one-element array, so the anonymous receiver can increment a count that the test
        // reads.
        int[] changes = new int[1];
        LocalBroadcastManager.getInstance(tv).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context context, Intent intent) { changes[0]++; }
        }, new android.content.IntentFilter(TvPlayerActivity.BROADCAST_CHANNEL_CHANGED));
        tap(tv, "Play Sport");
        // deliverNewIntent runs between the tap and the checks on the new stream.
        PlayerRun.deliverNewIntent(controller);
        assertTrue(playing(exo(tv)).contains("/media/live/2/"));
        waitUntil(() -> controlBar(tv).endsWith("|Play Sport"));
        long settled = System.currentTimeMillis() + 3000;
        // Three seconds for late EPG requests or repeated broadcasts to arrive before they are
        // counted.
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(asked + 1, server.requests(EPG)); // the day; the programme playing now came with the channel list
        assertEquals(1, changes[0]); // the panels reload once
        assertTrue(programmes(tv).size() > 2);
        // The day list now holds channel 2's programmes.
        assertEquals(2, programmes(tv).get(0).getChannelId());
        assertEquals(Player.STATE_READY, exo(tv).getPlaybackState());
    }

    @Test
    public void aChannelsDayIsReadFromTheCacheOnTheNextVisitWithTheServerDown() {
        Intent session = PlayerRun.session("tom@play.test", "tom123", 21);
        TvPlayerActivity first = open(session, 1, 0);
        waitUntil(() -> programmes(first) != null && programmes(first).size() > 2);
        // The count shown on the first visit is what the second visit must show.
        int shown = programmes(first).size();
        controller.pause().stop().destroy();
        // The second visit opens with the server suspended, so the same count has to come from
        // what the first visit stored.
        server.suspend();
        TvPlayerActivity again = open(session, 1, 0);
        waitUntil(() -> programmes(again) != null && programmes(again).size() == shown);
    }

    @Test
    public void theDayEpgMovesBetweenDaysAndPlaysAnEarlierProgrammeFromItsStart() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        TextView date = tv.findViewById(R.id.textview_date);
        // The date label's text before moving, to see Previous change it and Next bring it back.
        String today = date.getText().toString();
        tap(tv, "Previous");
        waitUntil(() -> !date.getText().toString().equals(today));
        tap(tv, "Next");
        waitUntil(() -> date.getText().toString().equals(today));
        RecyclerView programmes = tv.findViewById(R.id.recyclerview_programs);
        waitUntil(() -> programmes.getAdapter().getItemCount() > 2);
        if (lastCatchUpProgramme(programmes(tv)) < 0) { // before 01:00 today may hold none: go back a day
            tap(tv, "Previous");
            waitUntil(() -> !date.getText().toString().equals(today) && lastCatchUpProgramme(programmes(tv)) >= 0);
        }
        // The chosen programme's start is kept to check the catch-up URL at the end.
        EpgEvent programme = programmes(tv).get(lastCatchUpProgramme(programmes(tv)));
        long start = programme.getStart().getTime();
        // Scrolls to the programme and waits until a bound view holder shows it, checked by start
        // time, before clicking.
        programmes.scrollToPosition(lastCatchUpProgramme(programmes(tv)));
        waitUntil(() -> {
            RecyclerView.ViewHolder shown = programmes.findViewHolderForAdapterPosition(lastCatchUpProgramme(programmes(tv)));
            return shown != null && programmes(tv).get(shown.getAdapterPosition()).getStart().getTime() == start;
        });
        programmes.findViewHolderForAdapterPosition(lastCatchUpProgramme(programmes(tv))).itemView.performClick();
        // The click opens the event detail under its tag; the test waits for the title and then
        // for the Play button before tapping it.
        waitUntil(() -> tv.getSupportFragmentManager().findFragmentByTag(EventDetailFragment.TAG) != null);
        Fragment detail = tv.getSupportFragmentManager().findFragmentByTag(EventDetailFragment.TAG);
        waitForText(tv, programme.getTitle());
        waitUntil(() -> detail.getView().findViewById(R.id.button_play) != null);
        tap(detail.getView(), "Play");
        PlayerRun.deliverNewIntent(controller);
        // Playing from the detail starts catch-up at the programme's own start, in seconds.
        assertTrue(playing(exo(tv)).contains("/media/catchup/1-" + start / 1000 + "/"));
    }

    /** The day list's last programme that started over an hour ago and inside its channel's catch-up window, or -1. */
    private static int lastCatchUpProgramme(List<EpgEvent> day) {
        // Every programme is checked and found is overwritten, so the last match wins; an empty
        // list gives -1.
        long now = System.currentTimeMillis();
        int found = -1;
        for (int i = 0; i < day.size(); i++) {
            long start = day.get(i).getStart().getTime();
            // For a channel recording length of 180 minutes: (180 - 10) × 60,000 = 10,200,000 ms,
            // so a programme that started two hours ago (7,200,000 ms) is inside the window and
            // one from three hours ago is not.
            long window = (day.get(i).getChannel().getCustomersRecordingLength() - 10) * 60_000L; // 10 minutes to spare
            if (start < now - 3600_000L && start > now - window) found = i;
        }
        return found;
    }

    @Test
    public void theProgrammesAndAnOpenCategoryFilterShowAgainAfterThePlayerIsRecreated() {
        openAsTom(1);
        waitUntil(() -> programmes(controller.get()) != null && programmes(controller.get()).size() > 2);
        ((androidx.appcompat.widget.Toolbar) AppRun.fragment(controller.get(), TvChannelsFragment.class).requireView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.action_filter, 0);
        // The toolbar's filter action opens the category filter, which must be open before the
        // recreate.
        waitUntil(() -> AppRun.fragment(controller.get(), ChannelCategoriesFragment.class) != null);
        // recreate swaps in a new activity instance, so the checks that follow go through
        // controller.get() instead of a saved reference.
        controller.recreate();
        waitUntil(() -> programmes(controller.get()) != null && programmes(controller.get()).size() > 2);
        // The recreated activity shows the filter again with its categories, including Sports.
        waitUntil(() -> AppRun.fragment(controller.get(), ChannelCategoriesFragment.class) != null
                && texts(AppRun.fragment(controller.get(), ChannelCategoriesFragment.class).requireView()).contains("Sports"));
    }

    @Test
    public void theCurrentProgrammeOpensItsDetailWithRelatedRows() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        waitUntil(() -> controlBar(tv).endsWith("|Play News"));
        // Clicking the current programme opens its detail, whose related rows include "Next on
        // Play News".
        tv.findViewById(R.id.current_item_view).performClick();
        waitForText(tv, "Next on Play News");
    }

    @Test
    public void aPinProtectedChannelRefusesAWrongPinAndPlaysAfterTheRightOne() {
        // Channel 5 is PIN-protected, and profile 11 has a PIN set.
        TvPlayerActivity tv = open(PlayerRun.session("anna@play.test", "anna123", 11), 5, 0);
        waitForText(tv, "This channel is protected by a PIN.");
        waitUntil(() -> tv.getSupportFragmentManager().findFragmentByTag(PlayerPinFragment.TAG) != null);
        for (String digit : new String[] {"0", "0", "0", "0"}) tap(tv, digit);
        // A wrong PIN of 0000 leaves the PIN fragment up and the player idle.
        assertNotNull(tv.getSupportFragmentManager().findFragmentByTag(PlayerPinFragment.TAG));
        assertEquals(Player.STATE_IDLE, exo(tv).getPlaybackState());
        for (String digit : new String[] {"1", "2", "3", "4"}) tap(tv, digit);
        assertTrue(playing(exo(tv)).contains("/media/live/5/"));
    }

    @Test
    public void aPinProtectedChannelAsksAProfileWithoutPinToSetOne() {
        TvPlayerActivity tv = openAsTom(5);
        waitForText(tv, "Set a PIN for your profile to watch it.");
        // Profile 21 has no PIN, so it is told to set one and nothing plays.
        assertEquals(Player.STATE_IDLE, exo(tv).getPlaybackState());
    }

    @Test
    public void aLockedChannelShowsTheVendorsLockedText() {
        // Channel 4 is outside this profile's subscription; the text names the channel and is the
        // vendor's own.
        TvPlayerActivity tv = openAsTom(4);
        waitForText(tv, "Premium Movies is not part of your subscription. Upgrade to watch it.");
    }

    @Test
    public void aProtectedChannelPlaysWithTheLicenceFromTheMiddlewaresProxy() {
        TvPlayerActivity tv = openAsTom(3);
        // The licence arrives through the proxy for profile 21 on edge 1, as the server records
        // it.
        waitUntil(() -> "channels/3 to profile 21 of tom@play.test on edge 1".equals(server.lastLicence()));
        assertTrue(playing(exo(tv)).contains("/media/cenc/live/3/manifest.mpd"));
        waitUntil(() -> exo(tv).getPlaybackState() == Player.STATE_READY); // its samples wait for the keys
    }

    @Test
    public void aProtectedChannelShowsTheProxysRefusalToAProfileWithoutTheRight() {
        // Profile 12 of the same account lacks the right to channel 3, and the proxy's refusal
        // shows as the 903 message.
        TvPlayerActivity tv = open(PlayerRun.session("anna@play.test", "anna123", 12), 3, 0);
        waitForText(tv, tv.getString(R.string.mw_exception_903));
    }

    @Test
    public void aStreamTheEdgeRefusesShowsThePlaybackError() {
        // Every stream request is refused, which shows as the 902 message.
        server.refuseStreams(true);
        TvPlayerActivity tv = openAsTom(1);
        waitForText(tv, tv.getString(R.string.mw_exception_902));
    }

    /**
     * Waits until the dialog fragment under that tag exists and has its dialog, then returns the
     * dialog's decor view so that taps can find texts in it.
     */
    private static View sheet(TvPlayerActivity tv, String tag) {
        waitUntil(() -> tv.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) tv.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) tv.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void theOptionsSheetsMuteResizeAndUnmute() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        // The options sheet is opened again through the button for each choice.
        tv.findViewById(R.id.button_options).performClick();
        tap(sheet(tv, PlayerOptionsFragment.TAG), "Mute");
        waitUntil(() -> exo(tv).getVolume() == 0f);
        tv.findViewById(R.id.button_options).performClick();
        tap(sheet(tv, PlayerOptionsFragment.TAG), "Resize");
        tap(sheet(tv, ResizeModeFragment.TAG), "Fill screen");
        // Fill screen sets the aspect ratio layout's resize mode.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, ((AspectRatioFrameLayout) tv.findViewById(R.id.aspect_ratio_layout)).getResizeMode());
        tv.findViewById(R.id.button_options).performClick();
        View options = sheet(tv, PlayerOptionsFragment.TAG);
        // the stand-in's stream has one video track: no quality to choose
        assertNull(PlayerRun.findText(options, "Quality"));
        tap(options, "Unmute");
        waitUntil(() -> exo(tv).getVolume() == 1f);
    }

    /**
     * Opens the options sheet, picks the audio or captions entry, then picks the track by its
     * label in the track sheet.
     */
    private static void choose(TvPlayerActivity tv, String option, String track) {
        waitUntil(() -> exo(tv).getPlaybackState() == Player.STATE_READY); // the tracks of the last choice are in place
        tv.findViewById(R.id.button_options).performClick();
        tap(sheet(tv, PlayerOptionsFragment.TAG), option);
        tap(sheet(tv, TrackSelectionFragment.TAG), track);
    }

    @Test
    public void theSecondAudioLanguageCaptionsAndCaptionsOffAreReportedToTheMiddleware() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        choose(tv, "Audio", "Spanish");
        // Each choice adds one report in order, and the list must match exactly, so a repeated
        // report fails.
        waitUntil(() -> server.languageReports().equals(List.of("audio es")));
        choose(tv, "Captions", "English");
        waitUntil(() -> server.languageReports().equals(List.of("audio es", "subtitle en")));
        choose(tv, "Captions", "Off");
        waitUntil(() -> server.languageReports().equals(List.of("audio es", "subtitle en", "subtitle off")));
        // Each report goes through AudioTextLanguageChangedWorker, tagged with its class name, and
        // all three runs must succeed.
        waitUntil(() -> Futures.getUnchecked(WorkManager.getInstance(tv).getWorkInfosByTag(AudioTextLanguageChangedWorker.class.getName()))
                .stream().filter(work -> work.getState() == WorkInfo.State.SUCCEEDED).count() == 3);
    }

    @Test
    public void osdAndFingerprintMessagesShowOverTheVideo() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(tv);
        // An OSD message shown for 10,000 ms.
        broadcasts.sendBroadcast(new Intent(BasePlayerActivity.ACTION_OSD_MESSAGE)
                .putExtra("message", "Maintenance tonight at 2:00").putExtra("duration", 10_000L));
        waitForText(tv, "Maintenance tonight at 2:00");
        broadcasts.sendBroadcast(new Intent(BasePlayerActivity.ACTION_FINGERPRINT_MESSAGE).putExtra("duration", 10_000L));
        // The fingerprint message shows the logged-in account's login.
        waitForText(tv, "tom@play.test");
    }

    @Test
    public void withoutACastReceiverPlaybackStaysLocal() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        CastOptions options = CastContext.getSharedInstance(tv).getCastOptions(); // from the provider the manifest names
        assertEquals("CAST_RECEIVER_APP_ID", options.getReceiverApplicationId());
        // The engine is the activity's private playerController field.
        TvStreamPlayer engine = PlayerRun.field(tv, "playerController");
        assertFalse(engine.isCasting());
        assertEquals(View.GONE, tv.findViewById(R.id.cast_placeholder_view).getVisibility());
        assertEquals(View.GONE, tv.findViewById(R.id.media_route_button).getVisibility()); // the vendor has Cast off
    }

    @Test
    public void streamsWithoutVideoProfilesOrAllowedTracksHaveNoSizeLimit() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String reply = "{\"url\":\"http://edge/media/live/1/manifest.mpd\"}"; // a reply that names neither field
        // Each stream type without those fields reports an unlimited maximum height of
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, gson.fromJson(reply, TvStream.class).getMaxAllowedVideoSize().getHeight());
        assertEquals(Integer.MAX_VALUE, gson.fromJson(reply, RecordingStream.class).getMaxAllowedVideoSize().getHeight());
        assertEquals(Integer.MAX_VALUE, gson.fromJson(reply, VodStream.class).getMaxAllowedVideoSize().getHeight());
    }

    @Test
    public void aControllerWithoutNavigatorFollowsProgressAndPause() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        TvStreamPlayer engine = PlayerRun.field(tv, "playerController");
        new PlayerViewController(PlayerRun.field(tv, "playerView"), engine); // takes the engine's events; no navigator set
        long ticked = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > ticked); // the progress ticks every second
        // Pausing the engine must still stop playback while the extra controller listens.
        engine.pause();
        waitUntil(() -> !engine.isPlaying());
    }

    @Test
    public void aPreferredBitrateKeepsToTheHeightLimit() {
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        // Track selection needs the tracks in place, so the test waits for READY first.
        waitUntil(() -> exo(tv).getPlaybackState() == Player.STATE_READY);
        DefaultTrackSelector selector = PlayerRun.field(tv, "trackSelector");
        selector.setParameters(selector.buildUponParameters().setMaxVideoSize(80, 45)); // below the stream's one 160x90 track
        int video = TrackUtils.getRendererIndexForTrackType(exo(tv), C.TRACK_TYPE_VIDEO);
        // Asking for the track closest to 1,000,000 bps finds none within the 80x45 limit, so the
        // call returns false.
        assertFalse(TrackUtils.selectTrackClosestTo(selector, video, 1_000_000));
    }

    @Test
    public void aDownwardScrollWithNoPanelOpenLeavesTheSwipeToTheSidePanel() {
        // Landscape, set before the activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        TvPlayerActivity tv = openAsTom(1);
        playing(exo(tv));
        PlayerView view = PlayerRun.field(tv, "playerView");
        assertFalse(view.getSwipesHostView().isAnyPanelOpen());
        // Touches start in the middle and a third of the way down, leaving room to move down 60
        // px.
        float x = view.getWidth() / 2f, y = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 60, 0)); // down first: the bottom panel is closed
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 200, y + 60, 0)); // then sideways
        // A downward move followed by a sideways one ends with a side panel open.
        assertTrue(view.getSwipesHostView().isAnyPanelOpen());
    }
}
