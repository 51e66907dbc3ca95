// Stand-in for the MOTV middleware (CSMS + MW APIs) used by the Play app; not the real server.
// Data: the content of middleware.json as Java objects, the EPG laid out in slots around the
// current time, and the JSON shapes (EPG events, VODs, recordings, recommendations) the app reads.
package middleware;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Data {
    /** Fields read from the data file but never sent to the app. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface Internal {}

    static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ"; // the app's Gson pattern (ApiClient)
    static final Gson IN = new GsonBuilder().setDateFormat(DATE).create();
    static final Gson OUT = new GsonBuilder().setDateFormat(DATE).disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) { return f.getAnnotation(Internal.class) != null; }
        public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();

    static final class Channel {
        @SerializedName("channels_id") long id;
        @SerializedName("channels_type") String type;
        @SerializedName("channels_name") String name;
        @SerializedName("channels_epg_id") long epgId;
        @SerializedName("channels_order") int order;
        @SerializedName("channels_rating") int rating;
        @SerializedName("channels_logo") String logo;
        @SerializedName("channels_recording_length") int recordingLength;
        @SerializedName("customers_recording_length") int customersRecordingLength;
        @SerializedName("channels_forced_pin") int pin;
        @SerializedName("channels_locked") int locked;
        @SerializedName("allowed_recordings") boolean allowedRecordings;
        @SerializedName("channels_categories") List<Long> categories = new ArrayList<>();
        @Internal int slotMinutes = 60;
        @Internal List<Program> programs;
        @Internal List<Long> drmProfiles; // set: its streams carry Widevine, and the DRM proxy licenses these profiles only
    }

    static final class Program {
        String title, subtitle, desc, genre, actors, director, origin, released, image;
        long serie;
        Integer rating;
        Float imdb;
    }

    static final class Series {
        @SerializedName("categories_id") long id;
        @SerializedName("categories_name") String name;
        @SerializedName("categories_description") String description;
        @SerializedName("categories_image") String image;
        @SerializedName("order") int order;
    }

    static final class Genre {
        @SerializedName("genres_id") long id;
        @SerializedName("genres_name") String name;
    }

    static final class Person {
        @SerializedName("persons_id") long id;
        @SerializedName("persons_name") String name;
        @SerializedName("persons_birthday") Date birthday;
        @SerializedName("persons_image") String image;
        @SerializedName("persons_type") String type;
        @SerializedName("persons_description") String description;
    }

    static final class Vod {
        @SerializedName("vods_id") long id;
        @SerializedName("vods_name") String name;
        @SerializedName("vods_description") String description;
        @SerializedName("vods_released") Date released;
        @SerializedName("vods_image") String image;
        @SerializedName("order") int order;
        @SerializedName("vods_rating") int rating;
        @SerializedName("vods_duration") int duration; // seconds
        @SerializedName("follow") int follow;          // seconds already watched
        @SerializedName("vods_locked") int locked;
        @Internal List<Long> genreIds = new ArrayList<>(), actorIds = new ArrayList<>(), directorIds = new ArrayList<>();
        @Internal List<Long> drmProfiles; // as Channel.drmProfiles
    }

    static final class Profile {
        @SerializedName("profiles_id") long id;
        @SerializedName("profiles_customers_id") long customersId;
        @SerializedName("profiles_name") String name;
        @SerializedName("profiles_image") String image;
        @SerializedName("profiles_birthday") String birthday;
        @SerializedName("profiles_pin") String pin;
        @SerializedName("profiles_created") String created;
        @SerializedName("profiles_protect") int protect;
        @SerializedName("profiles_login_requires_pin") int loginRequiresPin;
        @SerializedName("image") String imageUrl;
    }

    static final class Customer {
        long id, viewerId;
        String login, password, firstName, lastName, gender, birthday;
        int recordingLength; // minutes
        boolean confirmed = true;
        int socialCompleted = 1;
        List<Map<String, String>> contacts = new ArrayList<>();
        List<Profile> profiles = new ArrayList<>();
        Profile mainProfile() { return profiles.get(0); }
        String contact(String type) {
            for (Map<String, String> c : contacts) if (type.equals(c.get("viewers_contact_type"))) return c.get("viewers_contact_content");
            return null;
        }
    }

    static final class Social { String provider, token; long customer; }
    static final class Seed { long profile, channel, id; int slot, follow; String type; }

    // ---- the data file ----
    String csmsUser, csmsSecret;
    int clockSkewSeconds, tokenTtlMinutes, codeTtlMinutes, epgHoursBack, epgHoursAhead, liveStreamMinutes;
    long startupChannel;
    List<String> providers;
    JsonObject vendor, portal, customerConfig, lockedChannel, lockedVod, shareTexts;
    JsonArray edges, channelCategories, homeAdverts, vodAdverts;
    Map<String, String> ratings;
    List<Channel> channels;
    List<Series> series;
    List<Genre> genres;
    List<Person> persons;
    List<Vod> vods;
    List<Customer> customers;
    List<Social> socialAccounts;
    List<Long> tvCodes;
    List<Seed> recordings, myList;

    static Data load(String base) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("/middleware/middleware.json")) {
            if (in == null) throw new IOException("middleware.json is not on the class path");
            return IN.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base), Data.class);
        }
    }

    Channel channel(long id) { return channels.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Vod vod(long id) { return vods.stream().filter(v -> v.id == id).findFirst().orElse(null); }
    Series serie(long id) { return series.stream().filter(s -> s.id == id).findFirst().orElse(null); }
    Genre genre(long id) { return genres.stream().filter(g -> g.id == id).findFirst().orElse(null); }
    Customer customer(long id) { return customers.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Customer customer(String login) {
        return login == null ? null : customers.stream().filter(c -> login.equalsIgnoreCase(c.login)).findFirst().orElse(null);
    }
    List<Person> persons(List<Long> ids) { return persons.stream().filter(p -> ids.contains(p.id)).collect(Collectors.toList()); }
    List<Genre> genres(Vod v) { return genres.stream().filter(g -> v.genreIds.contains(g.id)).collect(Collectors.toList()); }

    // ---- EPG: programme templates repeated in fixed slots; an event id encodes channel and start ----
    static final long ID_FACTOR = 100_000_000L; // event id = channel id * ID_FACTOR + start in epoch minutes

    final class Event {
        final Channel ch; final long startMin; final Program p; final long index;
        Event(Channel ch, long startMin) {
            this.ch = ch; this.startMin = startMin; index = startMin / ch.slotMinutes;
            p = ch.programs.get((int) Math.floorMod(index, (long) ch.programs.size()));
        }
        long id() { return ch.id * ID_FACTOR + startMin; }
        Date start() { return new Date(startMin * 60_000L); }
        Date end() { return new Date((startMin + ch.slotMinutes) * 60_000L); }
        int minutes() { return ch.slotMinutes; }
        String episode() { return p.serie > 0 ? String.valueOf(Math.floorMod(index, 200L) + 1) : null; }
    }

    Event event(long id) {
        Channel ch = channel(id / ID_FACTOR);
        long startMin = id % ID_FACTOR;
        return ch == null || startMin % ch.slotMinutes != 0 ? null : new Event(ch, startMin);
    }

    /** The event of the channel running at the given time plus {@code slots} slots. */
    Event slot(Channel ch, long timeMs, int slots) {
        return new Event(ch, Math.floorDiv(timeMs / 60_000L, ch.slotMinutes) * ch.slotMinutes + (long) slots * ch.slotMinutes);
    }

    /** Events overlapping [fromMs, toMs), clipped to the EPG window around now. */
    List<Event> events(Channel ch, long fromMs, long toMs) {
        long now = System.currentTimeMillis();
        fromMs = Math.max(fromMs, now - epgHoursBack * 3_600_000L);
        toMs = Math.min(toMs, now + epgHoursAhead * 3_600_000L);
        List<Event> list = new ArrayList<>();
        for (Event e = slot(ch, fromMs, 0); e.startMin * 60_000L < toMs; e = new Event(ch, e.startMin + ch.slotMinutes)) list.add(e);
        return list;
    }

    List<Event> allEvents() {
        List<Event> list = new ArrayList<>();
        for (Channel ch : channels) list.addAll(events(ch, 0, Long.MAX_VALUE));
        return list;
    }

    // ---- JSON shapes ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** model/EpgEvent */
    Map<String, Object> epgEvent(Event e) {
        Program p = e.p;
        Series s = p.serie > 0 ? serie(p.serie) : null;
        return m("epg_events_id", e.id(), "channels_id", e.ch.id, "epg_events_title", p.title, "epg_events_subtitle", p.subtitle,
                "epg_events_desc", p.desc, "epg_events_start", e.start(), "epg_events_end", e.end(), "epg_events_categories", p.genre,
                "epg_events_categories_id", s != null ? s.id : null, "epg_events_serie_name", s != null ? s.name : null,
                "epg_events_episode_num", e.episode(), "epg_events_actors", p.actors, "epg_events_director", p.director,
                "epg_events_icon", p.image, "epg_events_imdb_rating", p.imdb, "epg_events_origin", p.origin,
                "epg_events_rating", p.rating, "epg_events_released", p.released, "follow", 0);
    }

    /** model/Vod, with genres and people spelled out */
    JsonObject vodJson(Vod v) {
        JsonObject o = OUT.toJsonTree(v).getAsJsonObject();
        o.add("genres", OUT.toJsonTree(genres(v)));
        o.add("vods_actors", OUT.toJsonTree(persons(v.actorIds)));
        o.add("vods_directors", OUT.toJsonTree(persons(v.directorIds)));
        return o;
    }

    /** model/Recommendation for an EPG event ("TV") or a recording ("Recording"); the id is the event id. */
    Map<String, Object> reco(Event e, String type) {
        return m("id", e.id(), "type", type, "title", e.p.title, "subtitle", e.p.subtitle, "description", e.p.desc,
                "image", e.p.image, "channels_id", e.ch.id, "channels_logo", e.ch.logo, "channels_name", e.ch.name,
                "start", e.start(), "end", e.end(), "duration", e.minutes() * 60L, "locked", e.ch.locked,
                "episode", e.episode(), "released", e.p.released, "follow", 0);
    }

    Map<String, Object> reco(Channel c) {
        Event now = slot(c, System.currentTimeMillis(), 0);
        return m("id", c.id, "type", "Channel", "title", c.name, "subtitle", now.p.title, "image", c.logo, "channels_id", c.id,
                "channels_logo", c.logo, "channels_name", c.name, "start", now.start(), "end", now.end(), "locked", c.locked);
    }

    Map<String, Object> reco(Vod v) {
        String genreNames = genres(v).stream().map(g -> g.name).collect(Collectors.joining(", "));
        return m("id", v.id, "type", "VOD", "title", v.name, "subtitle", genreNames, "description", v.description, "image", v.image,
                "duration", (long) v.duration, "follow", (long) v.follow, "locked", v.locked,
                "released", v.released != null ? new java.text.SimpleDateFormat("yyyy", java.util.Locale.US).format(v.released) : null);
    }

    Map<String, Object> reco(Series s) {
        return m("id", s.id, "type", "Category", "title", s.name, "description", s.description, "image", s.image);
    }

    /** model/RecommendationRow */
    static Map<String, Object> row(long id, String title, String type, int order, Object data) {
        return m("id", id, "title", title, "type", type, "order", order, "data", data);
    }
}
