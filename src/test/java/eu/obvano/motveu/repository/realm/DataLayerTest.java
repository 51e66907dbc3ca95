/*
 * Exercises the Realm repositories for channels, EPG events with their cached ranges, recordings
 * and ratings on the default Realm, which is emptied in one transaction before each test. Models
 * are built by parsing JSON with a Gson that uses the API's date pattern, so the serialized field
 * names are what is tested. Writes and live queries return LiveData. await observes one, polls
 * until a value arrives and returns the latest, which orders each write before the queries that
 * follow it.
 */
package eu.obvano.motveu.repository.realm;

import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Recording;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Realm repositories, on the Realm that MainApplication configures, with models as Gson reads them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The zone-offset pattern matches what event() formats, so event dates parse back to the same
     * instant, to the second.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        // Every test starts with no rows, whatever earlier tests stored in the default Realm.
        realm.executeTransaction(Realm::deleteAll);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private Channel channel(long id, String type, String name, int order, boolean locked, long... categories) {
        // locked is written as 1 or 0, and the varargs categories become a JSON array through
        // Arrays.toString, e.g. 10, 20 gives [10, 20] and none gives [].
        return gson.fromJson(String.format("{\"channels_id\":%d,\"channels_type\":\"%s\",\"channels_name\":\"%s\","
                + "\"channels_order\":%d,\"channels_locked\":%s,\"channels_categories\":%s}",
                id, type, name, order, locked ? 1 : 0, Arrays.toString(categories)), Channel.class);
    }

    /**
     * The observer is never removed, so later emissions keep being appended; the last one is
     * returned as the freshest state when the wait ends.
     */
    private <T> T await(LiveData<T> live) {
        List<T> values = new ArrayList<>();
        live.observeForever(values::add);
        waitUntil(() -> !values.isEmpty());
        return values.get(values.size() - 1);
    }

    private List<Long> ids(List<Channel> channels) {
        List<Long> ids = new ArrayList<>();
        for (Channel c : channels) ids.add(c.getId());
        return ids;
    }

    @Test
    public void channelsAreReplacedByTypeAndFilteredInOrder() {
        RealmChannelRepository channels = new RealmChannelRepository(realm);
        // Three TV channels with orders 2, 1, 0; category 10 is on channels 1 and 3, category 20
        // on channels 2 and 3.
        await(channels.replaceByType("TV", Arrays.asList(
                channel(1, "TV", "News One", 2, false, 10),
                channel(2, "TV", "Sport", 1, false, 20),
                channel(3, "TV", "Movies", 0, true, 10, 20)), null));
        await(channels.replaceByType("RADIO", Collections.singletonList(channel(7, "RADIO", "Jazz", 0, false)), null));
        // a new TV list drops the TV channel it lacks and keeps the radio
        await(channels.replaceByType("TV", Arrays.asList(
                channel(1, "TV", "News One", 2, false, 10),
                channel(3, "TV", "Movies", 0, true, 10, 20)), null));

        assertEquals(Arrays.asList(1L, 3L), ids(await(channels.getLiveByType("TV"))));
        assertEquals(Collections.singletonList(7L), ids(await(channels.getLiveByType("RADIO"))));
        // Category 10 matches channels 1 and 3; the name filter "news" with no type matches only
        // "News One", so the name match ignores case.
        assertEquals(Arrays.asList(1L, 3L), ids(await(channels.queryLive("TV", Collections.singletonList(10L), null))));
        assertEquals(Collections.singletonList(1L), ids(await(channels.queryLive(null, null, "news"))));
    }

    private EpgEvent event(long id, long start, long end) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        return gson.fromJson(String.format("{\"epg_events_id\":%d,\"channels_id\":1,\"epg_events_start\":\"%s\",\"epg_events_end\":\"%s\"}",
                id, format.format(new Date(start)), format.format(new Date(end))), EpgEvent.class);
    }

    @Test
    public void eventsAreFoundByTimeCachedByRangeAndReplacedWhenOverlapping() {
        // Truncated to whole seconds because the JSON date format has no milliseconds; otherwise
        // parsed event times would differ from now.
        long now = System.currentTimeMillis() / 1000 * 1000;
        long hour = 3600_000L;
        await(new RealmChannelRepository(realm).replaceByType("TV", Collections.singletonList(channel(1, "TV", "News", 0, false)), null));
        RealmEpgEventRepository epg = new RealmEpgEventRepository(realm);
        // The cached range is given in seconds, while event times are in milliseconds: from is one
        // hour before now, to is two hours after.
        long from = now / 1000 - 3600;
        long to = now / 1000 + 7200;
        // Events 99, 100 and 101 fill consecutive hours from now minus 1 h to now plus 2 h on
        // channel 1; 7, the range and the channel ids are also what the last-update lookups below
        // use.
        await(epg.updateEvents(Arrays.asList(event(99, now - hour, now), event(100, now, now + hour), event(101, now + hour, now + 2 * hour)),
                7, from, to, new Long[] {1L}, null));

        assertEquals(100, epg.getCurrentEvent(1).getId());
        // now - 1 lies before event 100's start, so it resolves to 99; channel 2 has no events, so
        // the lookup gives null.
        assertEquals(99, epg.getEventAt(1, new Date(now - 1)).getId());
        assertNull(epg.getEventAt(2, new Date(now)));
        List<Long> inRange = new ArrayList<>();
        // The half-hour window on either side of now overlaps 99 and 100 but not 101, which starts
        // a full hour after now.
        for (EpgEvent e : await(epg.getLiveInRange(new Long[] {1L}, new Date(now - hour / 2), new Date(now + hour / 2)))) {
            inRange.add(e.getId());
        }
        assertEquals(Arrays.asList(99L, 100L), inRange);

        RealmEpgLastUpdateRepository lastUpdates = new RealmEpgLastUpdateRepository(realm);
        // A range starting a minute inside the stored one counts as cached; one starting a minute
        // before it, or asking with 8 instead of 7, gives 0.
        assertTrue(lastUpdates.getLastUpdateTimestamp(7, from + 60, to, new Long[] {1L}) > 0);
        assertEquals(0, lastUpdates.getLastUpdateTimestamp(7, from - 60, to, new Long[] {1L}));
        assertEquals(0, lastUpdates.getLastUpdateTimestamp(8, from, to, new Long[] {1L}));

        // Event 200 spans now + 30 min to now + 90 min and overlaps 100; afterwards the lookup at
        // now + 45 min finds 200, and 100 is gone.
        await(epg.updateEvents(Collections.singletonList(event(200, now + hour / 2, now + 3 * hour / 2)), 7, from, to, new Long[] {1L}, null));
        assertEquals(200, epg.getEventAt(1, new Date(now + 3 * hour / 4)).getId());
        assertNull(epg.getById(100));
    }

    @Test
    public void recordingsAreFoundAndDeletedByEvent() {
        RealmRecordingRepository recordings = new RealmRecordingRepository(realm);
        // save is synchronous here: the lookup on the next line sees the row without awaiting.
        recordings.save(gson.fromJson("{\"recordings_id\":5,\"epg_events_id\":100,\"channels_id\":1}", Recording.class));
        assertEquals(5, recordings.getByEpgId(100).getId());
        assertNull(recordings.getByEpgId(101));
        recordings.deleteByEpgId(100);
        assertNull(recordings.getByEpgId(100));
    }

    @Test
    public void aLiveQueryObservedAfterItLoadedShowsItsRows() {
        RealmChannelRepository channels = new RealmChannelRepository(realm);
        await(channels.replaceByType("TV", Collections.singletonList(channel(1, "TV", "News", 0, false)), null));
        LiveData<List<Channel>> tv = channels.getLiveByType("TV");
        // Idling the main looper lets the query deliver before any observer attaches, so the
        // loaded value must still reach a late observer.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the query loads before a screen observes it
        assertEquals(Collections.singletonList(1L), ids(await(tv)));
    }

    @Test
    public void ratingsReplacedTellTheirCallback() {
        List<Boolean> done = new ArrayList<>();
        // Two ratings given by icon; done collects what the completion callback reports.
        new RealmRatingRepository(realm).replaceAll(Arrays.asList("r0", "r6"), done::add);
        // The callback may come on a later pass of the looper, so the list is polled rather than
        // read at once.
        waitUntil(() -> !done.isEmpty());
        assertEquals(Collections.singletonList(true), done);
        // An age of 1 resolves to the second entry, r6.
        assertEquals("r6", new RealmRatingRepository(realm).getRatingByAge(1).getIcon());
    }
}
