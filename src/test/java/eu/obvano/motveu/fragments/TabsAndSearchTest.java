/*
 * Robolectric tests of the VOD tab, the Recordings tab and the search screen. Before each test
 * they start a local MiddlewareServer and log in to MainActivity. The tab helper clicks a
 * bottom-navigation item and returns its fragment's view. The search helpers open SearchActivity
 * from the menu, type text and read back the window's text. Tests compare that text, where row
 * titles and item lines follow each other, then tap items to check the detail fragment or player
 * intent they open.
 */
package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.waitUntil;
import static eu.obvano.motveu.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.activities.SearchActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The VOD tab, the Recordings tab and Search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w560dp-h3000dp")
public class TabsAndSearchTest {

    private MiddlewareServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        main = AppRun.logInToTabs("tom@play.test", "tom123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The wait comes first because the fragment may not be there yet when the click returns.
     * findFirst().get() would throw on an empty stream.
     */
    private View tab(int item, Class<? extends Fragment> type) {
        main.findViewById(item).performClick();
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().requireView();
    }

    @Test
    public void vodTabShowsARowByGenreWithAllItsVods() {
        View vod = tab(R.id.navigation_vod, VodFragment.class);
        waitUntil(() -> texts(vod).contains("Kids\n"));
        String shown = texts(vod);
        // The VOD tab starts with the Highlights row, then one row per genre, Action first.
        assertTrue(shown, shown.startsWith("Highlights\nAction\n"));
        // Each VOD shows year and length, then title, then its genres. Little Dragon, listed under
        // "Comedy, Kids", sits in the Comedy row, which ends where "Documentary" begins.
        assertTrue(shown, shown.contains("Comedy\n2019 • 102 min\nThe Wedding Plan\nComedy\n2021 • 75 min\nLittle Dragon\nComedy, Kids\n"
                + "2017 • 90 min\nLaugh Track\nComedy\nDocumentary\n2018 • 55 min\nDeep Blue\n"));

        // Index 1 of the Comedy row is Little Dragon, the second item in the text above.
        ContentRun.tapInRow(vod, "Comedy", 1);
        Fragment detail = ContentRun.detail(main);
        assertTrue(detail instanceof VodDetailFragment);
        waitUntil(() -> texts(detail.requireView()).startsWith("Little Dragon\n"));
    }

    @Test
    public void recordingsTabShowsTheQuotaAndTheEmptyStateOnceTheLastIsDeleted() {
        View recordings = tab(R.id.navigation_recordings, RecordingsFragment.class);
        waitUntil(() -> texts(recordings).contains("My recordings\n"));
        String title = ContentRun.itemTitle(recordings, "My recordings", 0);
        // 270 of 300 minutes remain, so 30 are used, and 30 / 300 gives the 10% shown.
        assertTrue(texts(recordings), texts(recordings).startsWith("10%\nRemaining: 270 min\nTotal: 300 min\nMy recordings\n"));
        assertFalse(texts(recordings).contains("No recordings yet"));

        ContentRun.tapInRow(recordings, "My recordings", 0);
        Fragment detail = ContentRun.detail(main);
        waitUntil(() -> texts(detail.requireView()).startsWith(title + "\n"));
        // Removal asks for confirmation, given by the latest AlertDialog's positive button.
        ContentRun.tap(main, R.id.button_remove_recording);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the delete the detail closes, leaving no top fragment. The list shows its empty
        // text, and the quota reads 0% with all 300 minutes remaining.
        waitUntil(() -> ContentRun.top(main) == null && texts(recordings).contains("No recordings yet")
                && texts(recordings).startsWith("0%\nRemaining: 300 min\nTotal: 300 min\n")); // the quota follows the list
    }

    private Activity openSearch() {
        shadowOf(main).clickMenuItem(R.id.action_search);
        return follow(main);
    }

    /**
     * Gives the app 1500 ms to react to the text change, then reads the whole window holding the
     * results list.
     */
    private static String typed(Activity search, String text) {
        ((EditText) search.findViewById(R.id.edit_text_search)).setText(text);
        ContentRun.settle(1500);
        return texts(search.findViewById(R.id.recycler_view).getRootView());
    }

    @Test
    public void searchShowsMatchingRowsAsTheTextChangesAndOpensAResult() {
        Activity search = openSearch();
        assertTrue(search instanceof SearchActivity);

        String shown = typed(search, "wo");
        // "wo" matches the series World Today but no channel name.
        assertTrue(shown, shown.contains("TV\n") && shown.contains("Series\nWorld Today\n"));
        assertFalse(shown, shown.contains("Channels\n"));
        shown = typed(search, "speed");
        // The Series row from "wo" must be gone, so results follow each change of text.
        assertTrue(shown, shown.contains("Movies\n2020 • 98 min\nSpeed Run\n"));
        assertFalse(shown, shown.contains("Series\n"));
        shown = typed(search, "zq");
        assertTrue(shown, shown.contains("No results"));

        typed(search, "speed");
        ContentRun.tapInRow(search, "Movies", 0);
        Fragment detail = ContentRun.detail((FragmentActivity) search);
        assertTrue(detail instanceof VodDetailFragment);
        waitUntil(() -> texts(detail.requireView()).startsWith("Speed Run\n"));
        ContentRun.back((FragmentActivity) search);

        // A channel result starts TvPlayerActivity for channel 1 instead of opening a detail
        // fragment.
        typed(search, "play news");
        ContentRun.tapInRow(search, "Channels", 0);
        Intent play = ContentRun.nextStarted(search);
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1L, play.getLongExtra("channel_id", 0));
    }

    @Test
    public void searchSaysNoResultsOnlyFromTwoLetters() {
        Activity search = openSearch();
        // One letter and the empty text must not report "No results". Only from two letters on is
        // an empty result reported.
        assertFalse(typed(search, "z").contains("No results"));
        assertTrue(typed(search, "zq").contains("No results"));
        assertFalse(typed(search, "").contains("No results"));
    }
}
