/*
 * Robolectric tests of the TV tab's Channels, Radios and Timeline pages, and of the category
 * filter in the TV player, against a local MiddlewareServer. setUp empties the Realm cache, logs
 * in, switches to the TV tab and waits for the first page's view. page then switches between the
 * three pages. The static helpers act on laid-out views as a finger would: find a list child by
 * its text, scroll and lay out a list until that child exists, or drag a SwipeRefreshLayout down.
 * Player starts are checked through the next intent Robolectric recorded for the activity. The
 * expected on-air title is picked from the current hour.
 */
package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.fragment;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import com.google.android.material.tabs.TabLayout;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.model.Channel;

import io.realm.Realm;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The TV tab (Channels, Radios, Timeline) as Tom sees it, against the middleware stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvTabTest {

    private MiddlewareServer server;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        // The cache is cleared before login, so the Channels page fills from the server rather
        // than from objects an earlier test left.
        freshInstall();
        main = AppRun.logInToTabs("tom@play.test", "tom123");
        main.findViewById(R.id.navigation_tv).performClick();
        // The wait needs both a current page and its view, since the tests read page(0).getView()
        // straight away.
        waitUntil(() -> page(0) != null && page(0).getView() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The in-memory Realm outlives a test: start each one with the empty cache of a new install. */
    static void freshInstall() {
        // The transaction deletes every object of every model class. try-with-resources closes the
        // instance afterwards.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
    }

    private Fragment page(int position) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null while the container holds another fragment, which lets setUp poll during the tab
        // switch.
        if (!(shown instanceof TvFragment)) return null;
        TvFragment tv = (TvFragment) shown;
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The tab is selected first, so the current fragment returned is the page at that
        // position.
        if (tabs.getSelectedTabPosition() != position) tabs.getTabAt(position).select();
        return tv.getCurrentFragment();
    }

    /** The list item (or grid cell) showing the text in the given view. */
    static View itemWith(RecyclerView list, int textId, String text) {
        // Only children currently laid out are checked, so an item scrolled off screen gives null.
        // contentEquals also matches styled CharSequence text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Scrolls the list to the item showing the text, as a finger would, and returns it. */
    static View scrollTo(RecyclerView list, int textId, String text) {
        // Goes through every adapter position, returning the first matching child, or null after
        // the last.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Measuring and laying out the list at its own size right after scrolling binds the
            // children for that position without waiting for a frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View item = itemWith(list, textId, text);
            if (item != null) return item;
        }
        return null;
    }

    /** A finger pulls the list down from its top. */
    static void pullDown(SwipeRefreshLayout view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // All events share down time t. Twenty moves of 40 px, 10 ms apart, drag the finger from
        // y=20 to y=820, and the up comes at t+220 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 820, 0));
        // Robolectric runs the spinner's animation but not the View.onAnimationEnd that Android calls
        // when its last frame is drawn, which is where SwipeRefreshLayout tells its listener
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // mCircleView is reached by reflection and its onAnimationEnd called directly, after the
        // one-second idle has let the animation run.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mCircleView"), "onAnimationEnd");
    }

    private Intent startedPlayer() {
        // getNextStartedActivity consumes the intent, so each call checks a new start. It fails
        // when nothing was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TvPlayerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void channelsTabListsTvChannelsWithWhatTheyPlayNowAndOpensThePlayer() {
        String[] news = {"World Today", "Business Hour", "Weather Watch"};
        // 3,600,000 ms is one hour, so the expected title changes hourly. At 7,200,000 ms the hour
        // count is 2, 2 % 3 = 2, giving "Weather Watch".
        String nowOnNews = news[(int) (System.currentTimeMillis() / 3_600_000L % 3)];
        View channels = page(0).getView();
        waitUntil(() -> texts(channels).contains("Play News") && texts(channels).contains(nowOnNews));
        assertTrue(texts(main.findViewById(R.id.tab_layout)).contains("Radios"));
        // Jazz FM is a radio, so the Channels page must not list it.
        assertFalse(texts(channels).contains("Jazz FM"));

        RecyclerView list = channels.findViewById(R.id.recyclerview);
        // The adapter holds six channels though fewer may be laid out, so the checks below scroll
        // to each name.
        assertEquals(6, list.getAdapter().getItemCount());
        assertNotNull(scrollTo(list, R.id.textview_channelname, "Kids Fun"));
        View premium = scrollTo(list, R.id.textview_channelname, "Premium Movies");
        // The lock shows on Premium Movies and is gone on Play News.
        assertEquals(View.VISIBLE, premium.findViewById(R.id.image_view_locked_lock).getVisibility());
        View playNews = scrollTo(list, R.id.textview_channelname, "Play News");
        assertEquals(View.GONE, playNews.findViewById(R.id.image_view_locked_lock).getVisibility());

        playNews.performClick();
        Intent player = startedPlayer();
        assertEquals(1L, player.getLongExtra("channel_id", 0));
        assertEquals("channel", player.getStringExtra("channel_type"));
    }

    @Test
    public void pullToRefreshReloadsTheChannelsFromTheMiddleware() {
        View channels = page(0).getView();
        waitUntil(() -> texts(channels).contains("Play News"));
        // the cached copy loses a channel: a refresh brings back the middleware's list
        Realm realm = Realm.getDefaultInstance();
        // Deleting channel 1 straight from the cache makes Play News disappear, showing that the
        // page draws its list from the cache.
        realm.executeTransaction(r -> r.where(Channel.class).equalTo("id", 1L).findAll().deleteAllFromRealm());
        realm.close();
        waitUntil(() -> !texts(channels).contains("Play News"));

        SwipeRefreshLayout swipe = channels.findViewById(R.id.swipe_refresh);
        // Play News can only come back through the refresh fetching the server's list, and the
        // spinner must be off once it has.
        pullDown(swipe);
        waitUntil(() -> texts(channels).contains("Play News") && !swipe.isRefreshing());
    }

    @Test
    public void radiosTabListsTheRadioChannels() {
        View radios = page(1).getView();
        waitUntil(() -> texts(radios).contains("Play Radio") && texts(radios).contains("Jazz FM"));
        assertFalse(texts(radios).contains("Play News"));
        // Jazz FM must be laid out without scrolling. Otherwise itemWith returns null and the
        // click throws.
        itemWith(radios.findViewById(R.id.recyclerview), R.id.textview_channelname, "Jazz FM").performClick();
        Intent player = startedPlayer();
        // Radios start the same player, with channel_type "radio".
        assertEquals(8L, player.getLongExtra("channel_id", 0));
        assertEquals("radio", player.getStringExtra("channel_type"));
    }

    @Test
    public void timelineShowsTheGridAroundNowAndOpensChannelsAndEvents() {
        String[] news = {"World Today", "Business Hour", "Weather Watch"};
        String nowOnNews = news[(int) (System.currentTimeMillis() / 3_600_000L % 3)];
        Fragment timeline = page(2);
        assertTrue(timeline instanceof TimelineFragment);
        RecyclerView grid = timeline.getView().findViewById(R.id.recycler_view_timeline);
        // the grid opens scrolled to now: the event on air is among the cells laid out
        waitUntil(() -> itemWith(grid, R.id.text_view_title, nowOnNews) != null);
        View onAir = itemWith(grid, R.id.text_view_title, nowOnNews);
        // Right edge past 0 and left edge before the grid's width mean part of the cell lies
        // inside the grid.
        assertTrue(onAir.getRight() > 0 && onAir.getLeft() < grid.getWidth());
        assertNotNull(itemWith(grid, R.id.text_view_name, "Play News"));
        int asked = server.requests("/mw/public/epg/getUpdatedEvents");
        ContentRun.settle(3000);
        // Running the app 3000 ms must not add any request to this endpoint.
        assertEquals(asked, server.requests("/mw/public/epg/getUpdatedEvents")); // the day is read, not asked again

        // A channel-name cell starts the player, while an event cell opens EventDetailFragment,
        // looked up by its TAG.
        itemWith(grid, R.id.text_view_name, "Play News").performClick();
        assertEquals(1L, startedPlayer().getLongExtra("channel_id", 0));

        itemWith(grid, R.id.text_view_title, nowOnNews).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(EventDetailFragment.TAG) != null);

        // back from now to the day's first half hour: its time cell sits right after the channel column
        grid.scrollToPosition(2);
        // scrollToPosition only asks for the scroll. The wait ensures position 2 has a laid-out
        // view before its edge is compared.
        waitUntil(() -> grid.getLayoutManager().findViewByPosition(2) != null);
        assertEquals(itemWith(grid, R.id.text_view_name, "Play News").getRight(), grid.getLayoutManager().findViewByPosition(2).getLeft());
    }

    @Test
    public void choosingACategoryFiltersTheChannelListOfThePlayer() {
        View channels = page(0).getView();
        waitUntil(() -> texts(channels).contains("Play News"));
        itemWith(channels.findViewById(R.id.recyclerview), R.id.textview_channelname, "Play News").performClick();
        // The channel tap started the player. Filtering starts only once its channel list holds
        // all six channels.
        FragmentActivity player = (FragmentActivity) follow(main);
        waitUntil(() -> fragment(player, TvChannelsFragment.class) != null && ((RecyclerView) fragment(player, TvChannelsFragment.class)
                .getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 6);
        Fragment panel = fragment(player, TvChannelsFragment.class);
        ((androidx.appcompat.widget.Toolbar) panel.getView().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_filter, 0);
        waitUntil(() -> fragment(player, ChannelCategoriesFragment.class) != null
                && texts(fragment(player, ChannelCategoriesFragment.class).getView()).contains("Sports"));
        View filter = fragment(player, ChannelCategoriesFragment.class).getView();
        com.google.android.material.chip.ChipGroup chips = filter.findViewById(R.id.chip_group);
        // The chip whose text is Sports is clicked, then the filter button applies the choice.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("Sports".contentEquals(((TextView) chips.getChildAt(i)).getText())) chips.getChildAt(i).performClick();
        }
        filter.findViewById(R.id.button_filter).performClick();

        RecyclerView list = panel.getView().findViewById(R.id.recyclerview);
        // Applying closes the categories fragment and leaves one channel, Play Sport.
        waitUntil(() -> fragment(player, ChannelCategoriesFragment.class) == null && list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Play Sport"));
        assertFalse(texts(list).contains("Play News"));

        // the middleware says the channels changed: the list reloads and keeps the category
        java.util.List<eu.obvano.motveu.repository.Resource.Status> seen = new java.util.ArrayList<>();
        // The panel's ViewModelProvider returns the ChannelListViewModel already stored for that
        // fragment under the default key. The statuses recorded are therefore those of the list
        // the panel shows.
        new androidx.lifecycle.ViewModelProvider(panel).get(eu.obvano.motveu.viewmodel.ChannelListViewModel.class)
                .getChannels().observeForever(r -> seen.add(r.status));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("notification_channels_invalidated"));
        // LOADING seen and SUCCESS last prove a reload happened. The count still being 1
        // afterwards shows the Sports filter survived it.
        waitUntil(() -> seen.contains(eu.obvano.motveu.repository.Resource.Status.LOADING)
                && seen.get(seen.size() - 1) == eu.obvano.motveu.repository.Resource.Status.SUCCESS);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
