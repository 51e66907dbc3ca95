/*
 * Logs a test account into the tabs, opens items of Home rows into their detail screens and taps
 * those screens' buttons. It checks share text, player intents, recording state and My List
 * against the MiddlewareServer started in setUp. Detail screens sit in a NavigationFragment on
 * android.R.id.content; ContentRun finds them, taps buttons and lets replies settle. The
 * w560dp-h3000dp qualifier gives a tall screen, so more Home rows exist as views for
 * ContentRun.row to find. Many tests leave a screen with back and reopen it, so what shows after
 * reopening is loaded again.
 */
package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.waitUntil;
import static eu.obvano.motveu.fragments.ContentRun.buttonText;
import static eu.obvano.motveu.fragments.ContentRun.detail;
import static eu.obvano.motveu.fragments.ContentRun.tap;
import static eu.obvano.motveu.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.activities.RecordingsPlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screens opened from the Home tab, and My List from each of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w560dp-h3000dp")
public class DetailScreensTest {

    private MiddlewareServer server;
    /**
     * Set by the test that stops the server itself, so tearDown does not stop it a second time.
     */
    private boolean stopped;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        main = AppRun.logInToTabs("tom@play.test", "tom123");
        // Waiting for the Series row means every test starts with Home's rows loaded.
        waitUntil(() -> texts(homeView()).contains("Series"));
    }

    @After
    public void tearDown() {
        if (!stopped) server.stop();
    }

    /**
     * Searches all of main's fragments for HomeFragment rather than the container, since a detail
     * screen may sit over Home; fails when Home is absent.
     */
    private View homeView() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f.requireView();
        }
        throw new AssertionError("no home");
    }

    /** Opens the first item of a Home row and waits until its detail screen shows its title. */
    private Fragment open(String row) {
        // The title is read before the tap and then matched as the first line of the detail text,
        // so a detail screen left from an earlier open is not taken for the new one.
        String title = ContentRun.itemTitle(homeView(), row, 0);
        ContentRun.tapInRow(homeView(), row, 0);
        Fragment shown = detail(main);
        try {
            waitUntil(() -> texts(shown.requireView()).startsWith(title + "\n"));
        } catch (AssertionError e) {
            // The rethrown error names the fragment and what it showed, which a bare timeout would
            // not.
            throw new AssertionError(shown + " shows " + texts(shown.requireView()), e);
        }
        return shown;
    }

    /**
     * Sharing starts a chooser; the shared text is the EXTRA_TEXT of the intent wrapped in
     * EXTRA_INTENT.
     */
    private String sharedText() {
        Intent chooser = ContentRun.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Deletes ask for confirmation in an appcompat AlertDialog; the positive button confirms and
     * settle lets the request finish.
     */
    private void confirmDelete() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentRun.settle(1500);
    }

    @Test
    public void eventDetailRecordsSharesAndPlays() {
        String title = ContentRun.itemTitle(homeView(), "On TV now", 0);
        Fragment event = open("On TV now");
        assertEquals(EventDetailFragment.class, event.getClass());
        assertTrue(texts(event.requireView()).contains("Next on Play News")); // related rows

        tap(main, R.id.button_record);
        waitUntil(() -> "DEL".equals(buttonText(main, R.id.button_record)));
        // Leaving and reopening makes the screen load its state again instead of keeping the label
        // it set itself.
        ContentRun.back(main);
        open("On TV now");
        waitUntil(() -> "DEL".equals(buttonText(main, R.id.button_record))); // the middleware holds the recording
        tap(main, R.id.button_record);
        confirmDelete();
        waitUntil(() -> "REC".equals(buttonText(main, R.id.button_record)));
        ContentRun.back(main);
        open("On TV now");
        waitUntil(() -> "REC".equals(buttonText(main, R.id.button_record)));

        tap(main, R.id.button_share);
        String shared = sharedText();
        // The pattern accepts any HH:MM start time and any numeric event id.
        assertTrue(shared, shared.matches(title + " on Play News at \\d\\d:\\d\\d: " + server.baseUrl() + "web/share/event/\\d+"));

        long eventId = detail(main).requireArguments().getLong("event_id");
        tap(main, R.id.button_play);
        Intent play = ContentRun.nextStarted(main);
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Channel 1 and a positive timestamp reach the player; the event id is only checked to be
        // set.
        assertEquals(1L, play.getLongExtra("channel_id", 0));
        assertTrue(play.getLongExtra("timestamp", 0) > 0);
        assertTrue(eventId > 0);
    }

    @Test
    public void recordingDetailSharesPlaysAndDeletes() {
        String title = ContentRun.itemTitle(homeView(), "My recordings", 0);
        Fragment recording = open("My recordings");
        assertEquals(RecordingDetailFragment.class, recording.getClass());
        long id = recording.requireArguments().getLong("event_id");

        tap(main, R.id.button_share);
        // Only the part before " at " is compared, since the rest holds the start time.
        assertEquals(title + " on Kids Fun", sharedText().split(" at ")[0]);

        tap(main, R.id.button_play);
        Intent play = ContentRun.nextStarted(main);
        assertEquals(RecordingsPlayerActivity.ACTION_PLAY_RECORDING, play.getAction());
        assertEquals(id, play.getLongExtra("event_id", 0));

        tap(main, R.id.button_remove_recording);
        confirmDelete();
        // Deleting the recording closes the detail screen; the My recordings title followed
        // directly by Movies shows its row is empty.
        waitUntil(() -> ContentRun.top(main) == null); // back on Home
        waitUntil(() -> texts(homeView()).contains("My recordings\nMovies\n")); // the row is empty now
    }

    @Test
    public void aRecordingDeletedOverAnotherDetailScreenReturnsToIt() {
        Fragment recording = open("My recordings");
        // Copies the recording's arguments so the same recording can be opened again over the
        // event screen.
        android.os.Bundle args = new android.os.Bundle(recording.requireArguments());
        ContentRun.tapInRow(recording.requireView(), "Next on Kids Fun", 0);
        Fragment event = detail(main);
        assertEquals(EventDetailFragment.class, event.getClass());
        // a Recording item of a related row opens over it as BaseRecommendationFragment opens one
        Fragment pushed = new RecordingDetailFragment();
        pushed.setArguments(args);
        ((NavigationFragment) ContentRun.top(main)).pushFragment(pushed);
        // Waits until the pushed screen is on top with its remove button shown, since tap fails on
        // a hidden button.
        waitUntil(() -> detail(main) == pushed && pushed.getView() != null
                && pushed.requireView().findViewById(R.id.button_remove_recording).isShown());
        tap(main, R.id.button_remove_recording);
        confirmDelete();
        // After the delete, navigation returns to the event screen below, not to Home.
        waitUntil(() -> detail(main) == event);
    }

    @Test
    public void vodDetailSharesAndPlays() {
        Fragment vod = open("Movies");
        assertEquals(VodDetailFragment.class, vod.getClass());
        // Title on the first line, then year and length on the second.
        assertTrue(texts(vod.requireView()).startsWith("Speed Run\n2020 • 98 min\n"));

        tap(main, R.id.button_share);
        // The share text names the movie and its share page, id 301.
        assertEquals("Have a look at Speed Run on Play: " + server.baseUrl() + "web/share/vod/301", sharedText());

        tap(main, R.id.button_play);
        Intent play = ContentRun.nextStarted(main);
        assertEquals(VodPlayerActivity.ACTION_PLAY_VOD, play.getAction());
        assertEquals(301L, play.getLongExtra("vods_id", 0));
    }

    @Test
    public void vodDetailWithoutARatingStillTellsItsSubtitleRow() {
        String title = ContentRun.itemTitle(homeView(), "Movies", 1); // The Wedding Plan, rated 0
        ContentRun.tapInRow(homeView(), "Movies", 1);
        Fragment vod = detail(main);
        waitUntil(() -> texts(vod.requireView()).startsWith(title + "\n"));
        // The view model comes from the fragment's own store, so it is the instance the screen
        // uses; hasRatingInfo must become true even though this item's rating is 0.
        eu.obvano.motveu.viewmodel.VodDetailViewModel model = new androidx.lifecycle.ViewModelProvider(vod).get(eu.obvano.motveu.viewmodel.VodDetailViewModel.class);
        waitUntil(() -> Boolean.TRUE.equals(model.hasRatingInfo.getValue()));
    }

    @Test
    public void categoryDetailPlaysItsFollowItem() {
        Fragment category = open("Series");
        assertEquals(CategoryDetailFragment.class, category.getClass());
        // The category's description is followed directly by its Episodes row.
        assertTrue(texts(category.requireView()).contains("Headlines, reports and interviews from around the world.\nEpisodes\n"));

        tap(main, R.id.button_play);
        Intent play = ContentRun.nextStarted(main);
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1L, play.getLongExtra("channel_id", 0));
        // The follow item plays from a moment before now, so the timestamp is below the current
        // time.
        assertTrue(play.getLongExtra("timestamp", 0) < System.currentTimeMillis());
    }

    @Test
    public void myListAddAndRemoveFromEachDetailScreenFollowTheMiddleware() {
        // Each pair holds a Home row and, filled in by the first loop, the title of its first
        // item.
        String[][] items = {{"On TV now", null}, {"Movies", null}, {"My recordings", null}, {"Series", null}};
        for (String[] item : items) {
            item[1] = ContentRun.itemTitle(homeView(), item[0], 0);
            open(item[0]);
            waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
            tap(main, R.id.button_my_list);
            waitUntil(() -> "Remove from My List".equals(buttonText(main, R.id.button_my_list)));
            ContentRun.back(main);
        }
        String shown = texts(homeView());
        for (String[] item : items) {
            // Each title must lie between the My list and My recordings headers, that is, inside
            // the My list row.
            assertTrue(shown, shown.substring(shown.indexOf("My list\n"), shown.indexOf("My recordings\n")).contains(item[1]));
        }
        for (String[] item : items) {
            open(item[0]);
            waitUntil(() -> "Remove from My List".equals(buttonText(main, R.id.button_my_list)));
            tap(main, R.id.button_my_list);
            waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
            ContentRun.back(main);
        }
        // An empty My list row shows its header followed directly by the next one.
        waitUntil(() -> texts(homeView()).contains("My list\nMy recordings\n"));
    }

    @Test
    public void anEpisodeAddedToMyListFromItsEventIsRemovedFromItsRecording() {
        Fragment event = open("On TV now");
        long id = event.requireArguments().getLong("event_id");
        String title = texts(event.requireView()).split("\n")[0];
        waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
        // The programme goes into My List from its event screen and is then recorded, so it also
        // appears among the recordings.
        tap(main, R.id.button_my_list);
        waitUntil(() -> "Remove from My List".equals(buttonText(main, R.id.button_my_list)));
        tap(main, R.id.button_record);
        waitUntil(() -> "DEL".equals(buttonText(main, R.id.button_record)));
        ContentRun.back(main);

        // The new recording joins the one already there; the loop then finds it by title.
        waitUntil(() -> ContentRun.row(homeView(), "My recordings").getChildCount() > 1);
        int index = 0;
        while (!title.equals(ContentRun.itemTitle(homeView(), "My recordings", index))) index++;
        ContentRun.tapInRow(homeView(), "My recordings", index);
        // The recording screen has the same event_id as the event screen it was recorded from.
        assertEquals(id, detail(main).requireArguments().getLong("event_id"));
        // My List state is shared by event and recording, so the recording screen already offers
        // removal; removing it here empties the row.
        waitUntil(() -> "Remove from My List".equals(buttonText(main, R.id.button_my_list)));
        tap(main, R.id.button_my_list);
        waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
        ContentRun.back(main);
        waitUntil(() -> texts(homeView()).contains("My list\nMy recordings\n"));
    }

    @Test
    public void myListWithoutTheMiddlewareShowsTheConnectionError() {
        open("Movies");
        waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
        // Stopping the server before the tap makes the request fail: the connection toast shows
        // and the button keeps its label.
        server.stop();
        stopped = true;
        tap(main, R.id.button_my_list);
        waitUntil(() -> "Cannot connect. Check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "My List".equals(buttonText(main, R.id.button_my_list)));
    }
}
