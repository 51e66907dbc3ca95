package eu.obvano.motveu.repository.realm;

import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(Realm::deleteAll);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private Channel channel(long id, String type, String name, int order, boolean locked, long... categories) {
        return gson.fromJson(String.format("{\"channels_id\":%d,\"channels_type\":\"%s\",\"channels_name\":\"%s\","
                + "\"channels_order\":%d,\"channels_locked\":%s,\"channels_categories\":%s}",
                id, type, name, order, locked ? 1 : 0, Arrays.toString(categories)), Channel.class);
    }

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
        assertEquals(Arrays.asList(1L, 3L), ids(await(channels.queryLive("TV", Collections.singletonList(10L), null))));
        assertEquals(Collections.singletonList(1L), ids(await(channels.queryLive(null, null, "news"))));
    }

    @Test
    public void eventsAreFoundByTimeAndRecordingsByEvent() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        List<EpgEvent> events = new ArrayList<>();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        for (int i = -1; i <= 1; i++) {
            events.add(gson.fromJson(String.format("{\"epg_events_id\":%d,\"channels_id\":1,\"epg_events_start\":\"%s\",\"epg_events_end\":\"%s\"}",
                    100 + i, format.format(new Date(now + i * 3600_000L)), format.format(new Date(now + (i + 1) * 3600_000L))), EpgEvent.class));
        }
        RealmEpgEventRepository epg = new RealmEpgEventRepository(realm);
        await(epg.updateEvents(events, 1, now / 1000 - 3600, now / 1000 + 7200, new Long[] {1L}, null));
        assertEquals(100, epg.getCurrentEvent(1).getId());
        assertEquals(99, epg.getEventAt(1, new Date(now - 1)).getId());
        assertNull(epg.getEventAt(2, new Date(now)));

        RealmRecordingRepository recordings = new RealmRecordingRepository(realm);
        recordings.save(gson.fromJson("{\"recordings_id\":5,\"epg_events_id\":100,\"channels_id\":1}", Recording.class));
        assertEquals(5, recordings.getByEpgId(100).getId());
        recordings.deleteByEpgId(100);
        assertNull(recordings.getByEpgId(100));
    }
}
