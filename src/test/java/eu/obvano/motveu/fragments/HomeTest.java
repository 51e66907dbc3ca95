/*
 * Robolectric tests that log a test account into MainActivity against a local MiddlewareServer and
 * check the Home tab's rows. Each test finds the HomeFragment among the activity's fragments and
 * waits for the "Series" row before acting. One test changes My List on the server and pulls to
 * refresh. One pulls while the server is suspended. One taps the first item of each row kind and
 * checks the player intent or detail screen it opens.
 */
package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.waitUntil;
import static eu.obvano.motveu.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import br.umtelecom.play.R;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;
import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab shows the portal's rows, reloads on pull, and opens each kind of item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w560dp-h3000dp")
public class HomeTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    private MiddlewareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the first HomeFragment the fragment manager holds. Throwing an AssertionError instead
     * of returning null makes a missing Home tab fail the test here.
     */
    private static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home");
    }

    @Test
    public void rowsShowAndPullToRefreshReloadsThem() throws Exception {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        HomeFragment home = home(main);
        // The "Series" row showing is taken as the sign that the rows have loaded. In the text
        // read back, each row title is followed by its items' lines.
        waitUntil(() -> texts(home.requireView()).contains("Series"));
        String shown = texts(home.requireView());
        // The row title directly followed by "Play News" means Play News is that row's first item.
        assertTrue(shown, shown.contains("Favourite channels\nPlay News\n"));
        assertTrue(shown, shown.contains("My list\nMy recordings\n")); // Tom's My List is empty
        assertTrue(shown, shown.contains("Speed Run"));

        // Meanwhile My List changes at the middleware (on another device); a pull shows it.
        Bundle args = home.requireArguments();
        // Builds a separate RecommendationRepository from the same login and profile arguments the
        // Home fragment got. The change reaches the server without passing through the Home
        // screen.
        LiveData<Resource<Object>> added = new RecommendationRepository((LoginResponse) args.getSerializable("login_response"),
                (Profile) args.getSerializable("current_profile"), ApiClient.getInstance().createMwService(RecommendationApi.class))
                .addToMyList("VOD", 303);
        // The empty observer keeps the LiveData active so its value can be polled. The wait ends
        // only on SUCCESS, so the server holds the entry before going on.
        added.observeForever(r -> { });
        waitUntil(() -> added.getValue() != null && added.getValue().status == Resource.Status.SUCCESS);
        // a refresh asked before the rows were ever asked for loads them
        eu.obvano.motveu.viewmodel.RecommendationsViewModel fresh = new eu.obvano.motveu.viewmodel.ViewModelFactory((LoginResponse) args.getSerializable("login_response"),
                (Profile) args.getSerializable("current_profile"), null, null).create(eu.obvano.motveu.viewmodel.RecommendationsViewModel.class);
        fresh.refresh();
        LiveData<Resource<java.util.List<eu.obvano.motveu.model.RecommendationRow>>> rows = fresh.getRecommendations();
        rows.observeForever(r -> { });
        waitUntil(() -> rows.getValue() != null && rows.getValue().status == Resource.Status.SUCCESS);
        // A load through that other view model leaves the Home screen as it was, so My List still
        // shows empty there.
        assertTrue(texts(home.requireView()).contains("My list\nMy recordings\n"));

        // Only the Home screen's own pull reloads it. The added VOD (2018, 55 min, Deep Blue) must
        // then be My list's first item.
        ContentRun.pullToRefresh(home.requireView().findViewById(R.id.swipe_refresh));
        waitUntil(() -> texts(home.requireView()).contains("My list\n2018 • 55 min\nDeep Blue\n"));
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) home.requireView().findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void aPullWithTheMiddlewareDownStopsTheSpinner() throws Exception {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        HomeFragment home = home(main);
        waitUntil(() -> texts(home.requireView()).contains("Series"));
        // With the server not answering, the pull must still end with the spinner off and the rows
        // already shown kept.
        server.suspend();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = home.requireView().findViewById(R.id.swipe_refresh);
        ContentRun.pullToRefresh(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        assertTrue(texts(home.requireView()).contains("Series"));
    }

    @Test
    public void eachKindOfItemOpensItsScreen() {
        MainActivity main = AppRun.logInToTabs("tom@play.test", "tom123");
        waitUntil(() -> texts(home(main).requireView()).contains("Series"));

        // A 0 read back from getLongExtra would mean the channel_id extra is missing.
        ContentRun.tapInRow(main, "Favourite channels", 0); // a channel plays
        Intent play = ContentRun.nextStarted(main);
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1L, play.getLongExtra("channel_id", 0));

        ContentRun.tapInRow(main, "Continue watching", 0); // a VOD in "continue watching" plays on
        play = ContentRun.nextStarted(main);
        // The VOD intent is identified by its action and vods_id rather than by its component.
        assertEquals(VodPlayerActivity.ACTION_PLAY_VOD, play.getAction());
        assertEquals(302L, play.getLongExtra("vods_id", 0));

        // Each pair maps a row title to the simple class name of the detail fragment its first
        // item must open.
        String[][] details = {
                {"On TV now", "EventDetailFragment"},
                {"Movies", "VodDetailFragment"},
                {"My recordings", "RecordingDetailFragment"},
                {"Series", "CategoryDetailFragment"}};
        for (String[] d : details) {
            // The title is read before the tap so the detail page can be checked to start with it.
            String title = ContentRun.itemTitle(home(main).requireView(), d[0], 0);
            ContentRun.tapInRow(home(main).requireView(), d[0], 0);
            Fragment detail = ContentRun.detail(main);
            assertEquals(d[1], detail.getClass().getSimpleName());
            assertTrue(ContentRun.covers(ContentRun.top(main).requireView()) && ContentRun.covers(detail.requireView()));
            waitUntil(() -> texts(detail.requireView()).startsWith(title + "\n"));
            // Going back before the next pair returns to the rows, so the next tap finds its row.
            ContentRun.back(main);
        }

        ContentRun.tapInRow(home(main).requireView(), "Highlights", 0);
        assertTrue(ContentRun.top(main) instanceof AdvertEnlargeFragment);
        assertTrue(ContentRun.covers(ContentRun.top(main).requireView()));
        assertEquals(server.baseUrl() + "img/advert-iron-coast", ContentRun.top(main).requireArguments().getString("image_url"));
        ContentRun.back(main);
        // The second Highlights item opens a web page instead. Its WebView's last loaded URL, read
        // through Robolectric's shadow, must be the server's web/purchase.
        ContentRun.tapInRow(home(main).requireView(), "Highlights", 1);
        assertTrue(ContentRun.top(main) instanceof AdvertUrlFragment);
        assertTrue(ContentRun.covers(ContentRun.top(main).requireView()));
        android.webkit.WebView page = ContentRun.top(main).requireView().findViewById(R.id.web_view);
        waitUntil(() -> (server.baseUrl() + "web/purchase").equals(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()));
    }
}
