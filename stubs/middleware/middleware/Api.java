// Stand-in for the MOTV middleware (CSMS + MW APIs) used by the Play app; not the real server.
// Api: what each endpoint does (accounts, sessions, codes, profiles, channels, EPG, VOD, recordings,
// My List, search, streams, DRM licences) over the content of middleware.json, with the changes kept in memory.
package middleware;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static middleware.Data.m;
import static middleware.Data.row;

/**
 * Answers the app's CSMS and MW requests by path: csms and mw switch on the path, read parameters
 * through str, need, num and time, and return maps, lists or JSON built from the loaded Data. A
 * bad request throws Fail with a status code, and a path that is not handled gives null. A login
 * stores a Session under a random 32-hex-digit token, and session() rejects a missing or expired
 * token. mw receives the session and profile already resolved. Codes, sessions, recordings, My
 * List entries, push tokens and language reports live in this object, and the entry points
 * synchronize on it.
 */
final class Api {
    // Statuses. The app maps 14000-14005 (CsmsErrorMapper) and 902-1502 (MiddlewareErrorMapper); 103 = token expired.
    static final int E_HEADER = 101, E_SIGNATURE = 102, E_TOKEN = 103, E_LOCKED = 903, E_PARAM = 1400,
            E_QUOTA = 1500, E_NOT_RECORDABLE = 1502, E_LOGIN = 14000, E_UNCONFIRMED = 14002, E_CODE = 14003, E_EXISTS = 14005;
    static final long ADVERT_ROW = 4294967294L; // VodFragment draws the row with this id with the image presenter

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    static final class Session { final Data.Customer customer; final long deviceId; long expires; Session(Data.Customer c, long d, long e) { customer = c; deviceId = d; expires = e; } }
    static final class Code { final String code; final long expires; Code(String c, long e) { code = c; expires = e; } }
    static final class Rec { final long id, profileId; final Data.Event event; final Date created; long follow; Rec(long i, long p, Data.Event e) { id = i; profileId = p; event = e; created = new Date(); } }

    final Data d;
    final long startedAt = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();          // "password:login", "pin:login", "register:login"
    private final Map<String, String> lastCodes = new HashMap<>();    // login -> last code sent
    private final Map<String, Long> social = new HashMap<>();         // "provider:token" -> customer id
    private final Map<String, String> pushTokens = new HashMap<>();   // devices_hash -> FCM token
    private final List<String> languageReports = new ArrayList<>();   // "audio LANG", "subtitle LANG" or "subtitle off"
    private final Set<Long> tvCodes;
    private final List<Rec> recs = new ArrayList<>();
    private final Map<Long, LinkedHashSet<String>> myList = new HashMap<>(); // profile id -> "TYPE:id"
    private long nextId = 90_000;
    private String lastLicence;
    volatile boolean noEdges; // getEdges answers an empty list (the streams keep their edges)

    Api(Data d) {
        this.d = d;
        tvCodes = new LinkedHashSet<>(d.tvCodes);
        for (Data.Social s : d.socialAccounts) social.put(s.provider + ":" + s.token, s.customer);
        long now = System.currentTimeMillis();
        for (Data.Seed s : d.recordings) { Rec r = new Rec(nextId++, s.profile, d.slot(d.channel(s.channel), now, s.slot)); r.follow = s.follow; recs.add(r); }
        for (Data.Seed s : d.myList) myList.computeIfAbsent(s.profile, k -> new LinkedHashSet<>()).add(s.type + ":" + s.id);
    }

    synchronized String lastCode(String login) { return lastCodes.get(login.toLowerCase(Locale.ROOT)); }
    synchronized String lastLicence() { return lastLicence; }
    synchronized void expireToken(String token) { Session s = sessions.get(token); if (s != null) s.expires = 0; }
    synchronized Map<String, String> pushTokens() { return new HashMap<>(pushTokens); }
    synchronized List<String> languageReports() { return new ArrayList<>(languageReports); }

    // ---------------------------------------------------------------- CSMS

    synchronized Object csms(String path, JsonObject q) {
        switch (path) {
            case "devices/motv/apiLogin": {
                Data.Customer c = d.customer(str(q, "login"));
                if (c == null || !Objects.equals(c.password, str(q, "password"))) throw new Fail(E_LOGIN, "Wrong login or password");
                return login(c);
            }
            case "devices/motv/apiLoginWithToken": {
                vendor(q, "vendors_id");
                Session s = session(need(q, "token"));
                return loginResponse(s.customer, need(q, "token"), s);
            }
            case "devices/facebook/register": return socialLogin("facebook", need(q, "token"));
            case "devices/google/register": return socialLogin("google", need(q, "token"));
            case "devices/motv/getPortal":
                if (num(q, "motvPortalsId") != d.portal.get("motv_portals_id").getAsLong()) throw new Fail(E_PARAM, "Unknown portal");
                return d.portal;
            case "devices/motv/apiRegister": return register(q);
            case "devices/motv/apiConfirmRegistration": return confirm(q);
            case "devices/motv/finishSocialRegistration": return finishSocial(q);
            case "customer/getData": return customerJson(csmsCustomer(q));
            case "customer/getCustomerConfig": return d.customerConfig;
            case "devices/motv/apiRequestNewPassword": return sendCode("password", need(q, "login"));
            case "devices/motv/apiChangePassword": {
                Data.Customer c = useCode("password", q, "login");
                c.password = need(q, "password");
                return true;
            }
            case "devices/motv/apiRequestNewPin": return sendCode("pin", need(q, "login"));
            case "devices/motv/apiChangePin": { // ForgotPinActivity sends "email", the others "login"
                String pin = need(q, "pin");
                if (!pin.matches("\\d{4}")) throw new Fail(E_PARAM, "The PIN must have 4 digits");
                useCode("pin", q, q.has("email") ? "email" : "login").mainProfile().pin = pin;
                return true;
            }
            default: return null;
        }
    }

    private Object login(Data.Customer c) {
        if (!c.confirmed) throw new Fail(E_UNCONFIRMED, "The registration is not confirmed yet");
        String token = hex(16);
        Session s = new Session(c, nextId++, System.currentTimeMillis() + d.tokenTtlMinutes * 60_000L);
        sessions.put(token, s);
        return loginResponse(c, token, s);
    }

    private Object loginResponse(Data.Customer c, String token, Session s) {
        s.expires = System.currentTimeMillis() + d.tokenTtlMinutes * 60_000L;
        return m("customers_id", c.id, "customers_login", c.login, "customers_token", token,
                "customers_recording_length", c.recordingLength, "customers_recording_used", recordingUsed(c),
                "device_motv_profiles_id", c.mainProfile().id, "device_motv_id", s.deviceId,
                "device_motv_social_registration_completed", c.socialCompleted, "device_motv_viewers_id", c.viewerId,
                "profiles", Data.OUT.toJsonTree(c.profiles));
    }

    synchronized Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.expires < System.currentTimeMillis()) throw new Fail(E_TOKEN, "Token expired");
        return s;
    }

    private Object socialLogin(String provider, String token) {
        Long id = social.get(provider + ":" + token);
        Data.Customer c = id != null ? d.customer(id) : null;
        if (c == null) {
            String hash = Integer.toHexString((provider + token).hashCode());
            c = newCustomer(provider + "-" + hash + "@social.test", null, provider, "User", null);
            c.socialCompleted = 0;
            social.put(provider + ":" + token, c.id);
            System.out.println("[middleware] new " + provider + " customer " + c.login);
        }
        return login(c);
    }

    private Data.Customer newCustomer(String login, String password, String first, String last, String pin) {
        Data.Customer c = new Data.Customer();
        c.id = nextId++; c.viewerId = nextId++; c.login = login; c.password = password;
        c.firstName = first; c.lastName = last; c.recordingLength = 300;
        Data.Profile p = new Data.Profile();
        p.id = nextId++; p.customersId = c.id; p.name = first != null ? first : login; p.pin = pin;
        p.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        p.image = p.imageUrl = base() + "img/profile-" + p.id;
        c.profiles.add(p);
        d.customers.add(c);
        return c;
    }

    private Object register(JsonObject q) {
        String login = need(q, "login"), password = need(q, "password");
        if (d.customer(login) != null) throw new Fail(E_EXISTS, "viewers_login [" + login + "] already exists");
        String pin = str(q, "pin");
        if (pin != null && !pin.matches("\\d{4}")) throw new Fail(E_PARAM, "The PIN must have 4 digits");
        Data.Customer c = newCustomer(login, password, str(q, "viewers_firstname"), str(q, "viewers_lastname"), pin);
        c.gender = str(q, "viewers_gender");
        c.birthday = str(q, "viewers_birthday");
        c.confirmed = false;
        if (q.has("contacts")) for (JsonElement e : q.getAsJsonArray("contacts")) {
            JsonObject o = e.getAsJsonObject();
            c.contacts.add(Map.of("viewers_contact_type", str(o, "viewers_contact_type"), "viewers_contact_content", str(o, "viewers_contact_content")));
        }
        sendCode("register", login);
        return m("customers_id", c.id, "customers_login", c.login, "registration_method", str(d.portal, "motv_portals_registration_method"), "confirmed", 0);
    }

    private Object confirm(JsonObject q) {
        String code = need(q, "code"), phone = str(q, "phone"), login = str(q, "login");
        for (Data.Customer c : d.customers) {
            Code k = codes.get("register:" + c.login.toLowerCase(Locale.ROOT));
            if (c.confirmed || k == null || k.expires < System.currentTimeMillis() || !k.code.equals(code)) continue;
            if (phone != null && !digits(phone).equals(digits(Objects.toString(c.contact("phone"), "")))) continue;
            if (login != null && !login.equalsIgnoreCase(c.login)) continue;
            codes.remove("register:" + c.login.toLowerCase(Locale.ROOT));
            c.confirmed = true;
            return m("customers_id", c.id, "customers_login", c.login, "confirmed", 1);
        }
        throw new Fail(E_CODE, "Wrong or expired code");
    }

    private Object finishSocial(JsonObject q) {
        Data.Customer c = null;
        String token = str(q, "token");
        if (token != null) for (String provider : new String[] {"facebook", "google"}) {
            Long id = social.get(provider + ":" + token);
            if (id != null) c = d.customer(id);
        }
        if (c == null) c = session(str(q, "customers_token")).customer;
        if (str(q, "viewers_firstname") != null) c.firstName = c.mainProfile().name = str(q, "viewers_firstname");
        if (str(q, "viewers_lastname") != null) c.lastName = str(q, "viewers_lastname");
        c.socialCompleted = 1;
        return m("customers_id", c.id, "customers_login", c.login, "device_motv_social_registration_completed", 1);
    }

    private Data.Customer csmsCustomer(JsonObject q) {
        String token = str(q, "customers_token") != null ? str(q, "customers_token") : str(q, "token");
        if (token != null) return session(token).customer;
        Data.Customer c = d.customer(num(q, "customers_id"));
        if (c == null) throw new Fail(E_PARAM, "Unknown customer");
        return c;
    }

    private Object sendCode(String kind, String login) {
        Data.Customer c = d.customer(login);
        if (c == null) throw new Fail(E_LOGIN, "Unknown login");
        // The code goes only to standard output and to lastCodes, where lastCode can read it back.
        // No mail or SMS leaves this server, even though the answer says the code has been sent.
        String code = String.format("%06d", random.nextInt(1_000_000)), key = c.login.toLowerCase(Locale.ROOT);
        codes.put(kind + ":" + key, new Code(code, System.currentTimeMillis() + d.codeTtlMinutes * 60_000L));
        lastCodes.put(key, code);
        String phone = c.contact("phone");
        System.out.println("[middleware] " + ("register".equals(kind) && phone != null ? "SMS to " + phone : "mail to " + c.login)
                + ": your " + kind + " code is " + code);
        return "The code has been sent";
    }

    private Data.Customer useCode(String kind, JsonObject q, String loginKey) {
        Data.Customer c = d.customer(need(q, loginKey));
        Code k = c == null ? null : codes.get(kind + ":" + c.login.toLowerCase(Locale.ROOT));
        if (k == null || k.expires < System.currentTimeMillis() || !k.code.equals(str(q, "code"))) throw new Fail(E_CODE, "Wrong or expired code");
        codes.remove(kind + ":" + c.login.toLowerCase(Locale.ROOT));
        return c;
    }

    // ---------------------------------------------------------------- MW

    synchronized Object mw(String path, JsonObject q, Session s, Data.Profile p) {
        Data.Customer c = s.customer;
        switch (path) {
            case "public/profile/getProfiles": return Data.OUT.toJsonTree(c.profiles);
            case "public/channel/getSubscribedAndLockedChannels": {
                String type = str(q, "type");
                return Data.OUT.toJsonTree(d.channels.stream().filter(ch -> type == null || type.equals(ch.type)
                        || type.matches("\\d+") && ch.categories.contains(Long.parseLong(type)))
                        .sorted(Comparator.comparingInt(ch -> ch.order)).collect(Collectors.toList()));
            }
            case "public/channel/getData": return Data.OUT.toJsonTree(channel(num(q, "channelsId")));
            case "public/channel/getStreamUrl": return tvStream(q);
            case "public/channel/getStartupChannel":
                return d.startupChannel > 0 ? Data.OUT.toJsonTree(channel(d.startupChannel)) : (Object) true;
            case "public/channelCategory/getChannelCategories": return d.channelCategories;
            case "public/customer/getData":
                if (num(q, "customers_id") != c.id) throw new Fail(E_PARAM, "Unknown customer");
                return customerJson(c);
            case "public/customer/loginWithQRCode": {
                long code = num(q, "code");
                if (!tvCodes.remove(code)) throw new Fail(E_PARAM, "Unknown or already used code");
                System.out.println("[middleware] TV with code " + code + " is now logged in as " + c.login);
                return m("code", code, "customers_id", c.id, "profiles_id", p.id);
            }
            case "public/device/getData": {
                String hash = need(q, "devicesHash");
                if (str(q, "googleToken") != null) pushTokens.put(hash, str(q, "googleToken"));
                return m("devices_hash", hash, "devices_identification", str(q, "devicesIdentification"), "devices_type", "android",
                        "customers_id", c.id, "profiles_id", p.id);
            }
            case "public/edge/getEdges": vendor(q, "vendors_id"); return noEdges ? new JsonArray() : d.edges;
            case "public/epg/getUpdatedEvents": return epg(q);
            case "public/epgRating/getAll": {
                List<String> icons = new ArrayList<>();
                for (int age = 0; age <= 18; age++) {
                    String icon = "";
                    for (int a = 0; a <= age; a++) icon = d.ratings.getOrDefault(String.valueOf(a), icon);
                    icons.add(icon);
                }
                return icons;
            }
            case "public/messaging/unsubscribeToken": {
                String token = need(q, "token");
                pushTokens.values().removeIf(token::equals);
                return true;
            }
            case "public/profile/eventSubtitleChange": // without a language when captions are turned off
                languageReports.add("subtitle " + Objects.toString(str(q, "language"), "off"));
                return true;
            case "public/profile/eventAudioChange": languageReports.add("audio " + need(q, "language")); return true;
            case "public/recommendationEngine/getHomepageV2": {
                List<Object> rows = new ArrayList<>();
                for (long id = 1; id <= 8; id++) rows.add(homeRow(id, p));
                return rows;
            }
            case "public/recommendationEngine/getHomepageRowV2": return homeRow(num(q, "id"), p);
            case "public/recommendationEngine/getCategory": return category(num(q, "categoriesId"));
            case "public/recommendationEngine/search": return search(Objects.toString(str(q, "search"), ""), p);
            case "public/recommendationEngine/getEventRecommendationRows": return related(need(q, "type"), num(q, "id"));
            case "public/recommendationEngine/addToMyList": {
                item(need(q, "type"), num(q, "id"));
                String key = need(q, "type") + ":" + num(q, "id");
                LinkedHashSet<String> list = myList.computeIfAbsent(p.id, k -> new LinkedHashSet<>());
                if (!list.contains(twin(key))) list.add(key);
                return true;
            }
            case "public/recommendationEngine/removeFromMyList": {
                String key = need(q, "type") + ":" + num(q, "id");
                LinkedHashSet<String> list = myList.getOrDefault(p.id, new LinkedHashSet<>());
                if (!list.remove(key) && !list.remove(twin(key))) throw new Fail(E_PARAM, "Not in My List");
                return true;
            }
            case "public/recommendationEngine/getMyList": return myListItems(p);
            case "public/recording/getRecordingsByProfileV2": {
                long now = System.currentTimeMillis();
                List<Object> rows = new ArrayList<>();
                List<Object> done = recs(p, r -> r.event.start().getTime() <= now), planned = recs(p, r -> r.event.start().getTime() > now);
                if (!done.isEmpty()) rows.add(row(1, "My recordings", "my recordings", 1, done));
                if (!planned.isEmpty()) rows.add(row(2, "Scheduled recordings", "scheduled recordings", 2, planned));
                return rows;
            }
            case "public/recording/addRecording": return addRecording(num(q, "epg_events_id"), c, p);
            case "public/recording/removeRecording": recs.remove(rec(p, num(q, "epg_events_id"))); return true;
            case "public/recording/getData": return recordingJson(rec(p, num(q, "epg_events_id")));
            case "public/recording/getStreamUrlV2": {
                Rec r = rec(p, num(q, "epg_events_id"));
                if (r.event.ch.locked == 1) throw new Fail(E_LOCKED, "Channel is not subscribed");
                if (r.event.start().getTime() > System.currentTimeMillis()) throw new Fail(E_PARAM, "The recording has not started yet");
                Map<String, Object> st = stream(q, "recording/" + r.event.id(), "channels", r.event.minutes() * 60L);
                st.put("isPinProtected", r.event.ch.pin == 1);
                st.put("follow", r.follow); // where the profile left it (seconds)
                return st;
            }
            case "public/vendor/getData": vendor(q, "vendors_id"); return d.vendor;
            case "public/vendor/getLockedChannelTextImage": return fill(d.lockedChannel, channel(num(q, "channelsId")).name);
            case "public/vendor/getLockedVodTextImage": return fill(d.lockedVod, vod(num(q, "vodsId")).name);
            case "public/vendor/getSocialShareVodDetailText": return vodText("vodDetail", vod(num(q, "vodsId")));
            case "public/vendor/getSocialShareVodWatchingNowText": return vodText("vodWatching", vod(num(q, "vodsId")));
            case "public/vendor/getSocialShareEventDetailText": return eventText("eventDetail", event(num(q, "epgEventsId")));
            case "public/vendor/getSocialShareEventWatchingNowText": return eventText("eventWatching", event(num(q, "epgEventsId")));
            case "public/vod/getVodHomepageRows": {
                List<Object> rows = new ArrayList<>();
                rows.add(vodRow(ADVERT_ROW, false));
                for (Data.Genre g : d.genres) rows.add(vodRow(g.id, false));
                return rows;
            }
            case "public/vod/getVodHomepageRow": return vodRow(num(q, "genresId"), q.has("all") && q.get("all").getAsBoolean());
            case "public/vod/getData": return d.vodJson(vod(num(q, "vodsId")));
            case "public/vod/getStreamUrlV2": {
                Data.Vod v = vod(num(q, "vods_id"));
                if (v.locked == 1) throw new Fail(E_LOCKED, "Not purchased");
                Map<String, Object> st = stream(q, "vod/" + v.id, "vods", v.duration);
                st.put("follow", (long) v.follow);
                st.put("adVmap", base() + "ads/vmap.xml"); // VMAP ad tag: the app plays VODs through its ads loader
                if (v.drmProfiles != null) protect(st, "vods/" + v.id);
                return st;
            }
            default: return null;
        }
    }

    // ---- streams: every URL points at this server's small DASH stream; a protected one's manifest signals Widevine ----

    private Object tvStream(JsonObject q) {
        Data.Channel ch = channel(num(q, "channels_id"));
        if (ch.locked == 1) throw new Fail(E_LOCKED, "Channel is not subscribed");
        long now = System.currentTimeMillis() / 1000;
        boolean catchup = q.has("timestamp") && num(q, "timestamp") < now - 10;
        if (catchup && num(q, "timestamp") < now - ch.customersRecordingLength * 60L) throw new Fail(E_PARAM, "Outside the catch-up window");
        Map<String, Object> st = catchup ? stream(q, "catchup/" + ch.id + "-" + num(q, "timestamp"), "channels", now - num(q, "timestamp"))
                : stream(q, "live/" + ch.id, "channels", d.liveStreamMinutes * 60L);
        st.put("type", catchup ? "recording" : "live");
        st.put("offset", 0);
        st.put("allowSeek", catchup || ch.customersRecordingLength > 0);
        st.put("manifestType", "dash");
        st.put("isPinProtected", ch.pin == 1);
        if (ch.drmProfiles != null) protect(st, "channels/" + ch.id);
        return st;
    }

    /** A protected stream: its manifest under media/cenc/ and, in "drms", the DRM proxy's URL for the item. */
    private void protect(Map<String, Object> st, String item) {
        st.put("url", ((String) st.get("url")).replace("/media/", "/media/cenc/"));
        st.put("drms", m("com.widevine.alpha", base() + "proxy/widevine/" + item));
    }

    /** The DRM proxy: a licence made from the key request's challenge, for a profile of the token's account with the right to the item. */
    synchronized Object licence(String token, String item, JsonObject q) {
        Data.Customer c = session(token).customer;
        long profile = num(q, "profiles_id");
        if (c.profiles.stream().noneMatch(p -> p.id == profile)) throw new Fail(E_HEADER, "Unknown profile");
        String[] k = item.split("/"); // channels/ID or vods/ID
        List<Long> rights = k[0].equals("channels") ? channel(Long.parseLong(k[1])).drmProfiles : vod(Long.parseLong(k[1])).drmProfiles;
        if (rights == null || !rights.contains(profile)) throw new Fail(E_LOCKED, "No licence for this profile");
        byte[] challenge = java.util.Base64.getUrlDecoder().decode(need(q, "rawLicense").replaceAll("\\s", ""));
        lastLicence = item + " to profile " + profile + " of " + c.login + " on edge " + num(q, "edges_id", 0);
        System.out.println("[middleware] licence for " + lastLicence);
        // The answer is not a Widevine licence: it is the ASCII text "licence:" plus a SHA-1 of
        // the challenge, Base64-encoded. A real Widevine licence server returns a licence that the
        // device's CDM uses to decrypt, so this reply does not unlock the cenc stream.
        String licence = "licence:" + MiddlewareServer.sha1(new String(challenge, java.nio.charset.StandardCharsets.ISO_8859_1));
        return m("rawLicense", java.util.Base64.getEncoder().encodeToString(licence.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
    }

    /** TvStream / RecordingStream / VodStream fields; the edge is the first one the app has not blacklisted. */
    private Map<String, Object> stream(JsonObject q, String media, String trackPrefix, long seconds) {
        Set<Long> avoid = new LinkedHashSet<>();
        if (q.has("nonpreferredEdgesIds")) for (JsonElement e : q.getAsJsonArray("nonpreferredEdgesIds")) avoid.add(e.getAsLong());
        JsonObject edge = d.edges.get(0).getAsJsonObject();
        for (JsonElement e : d.edges) if (!avoid.contains(e.getAsJsonObject().get("edges_id").getAsLong())) { edge = e.getAsJsonObject(); break; }
        String t = trackPrefix;
        // Every item gets the same fixed tracks: one SD video profile of 160x90 at 40000, English
        // (default) and Spanish audio, and one English subtitle. Only the key prefix changes, for
        // example "vods_audio_pid" or "channels_audio_pid".
        return m("url", str(edge, "edges_url") + "media/" + media + "/manifest.mpd?duration=" + Math.max(2, seconds), "edgesId", edge.get("edges_id").getAsLong(),
                "allowedTracks", "SD_HD", "follow", 0L,
                "videoProfiles", List.of(m("templates_profile_bitrate", 40000, "templates_profile_width", 160, "templates_profile_height", 90, "templates_profile_label", "SD")),
                "audio", List.of(m(t + "_audio_pid", "2", t + "_audio_role", "eng", t + "_audio_order", 1, t + "_audio_default", 1),
                        m(t + "_audio_pid", "3", t + "_audio_role", "spa", t + "_audio_order", 2, t + "_audio_default", 0)),
                "subtitle", List.of(m(t + "_subtitle_pid", "4", t + "_subtitle_language", "eng", t + "_subtitle_order", 1, t + "_subtitle_default", 0)));
    }

    // ---- EPG ----

    private Object epg(JsonObject q) {
        // The catalogue is loaded once at start, so a client whose last sync is later than
        // startedAt gets an empty list of updated events.
        if (num(q, "timestamp", 0) * 1000 > startedAt) return List.of(); // nothing changed since then
        List<Data.Event> events = new ArrayList<>();
        if (q.has("ids")) {
            for (JsonElement e : q.getAsJsonArray("ids")) { Data.Event ev = d.event(e.getAsLong()); if (ev != null) events.add(ev); }
        } else {
            Set<Long> wanted = new LinkedHashSet<>();
            if (q.has("channels")) for (JsonElement e : q.getAsJsonArray("channels")) wanted.add(e.getAsLong());
            long from = time(q, "from", 0), to = time(q, "to", Long.MAX_VALUE);
            for (Data.Channel ch : d.channels) if (wanted.isEmpty() || wanted.contains(ch.id)) events.addAll(d.events(ch, from, to));
        }
        return events.stream().map(d::epgEvent).collect(Collectors.toList());
    }

    // ---- recommendation rows ----

    private Object homeRow(long id, Data.Profile p) {
        long now = System.currentTimeMillis();
        switch ((int) id) {
            case 1: return row(1, "Highlights", "images", 1, d.homeAdverts);
            case 2: return row(2, "Favourite channels", "favorite channels", 2, d.channels.stream()
                    .filter(c -> "channel".equals(c.type) && c.locked == 0).map(d::reco).collect(Collectors.toList()));
            case 3: return row(3, "On TV now", "on air", 3, d.channels.stream().filter(c -> "channel".equals(c.type))
                    .map(c -> d.reco(d.slot(c, now, 0), "TV")).collect(Collectors.toList()));
            case 4: return row(4, "Continue watching", "continue watching", 4, d.vods.stream().filter(v -> v.follow > 0).map(d::reco).collect(Collectors.toList()));
            case 5: return row(5, "My list", "my list", 5, myListItems(p));
            case 6: return row(6, "My recordings", "my recordings", 6, recs(p, r -> r.event.start().getTime() <= now));
            case 7: return row(7, "Movies", "vod", 7, d.vods.stream().map(d::reco).collect(Collectors.toList()));
            case 8: return row(8, "Series", "categories", 8, d.series.stream().map(d::reco).collect(Collectors.toList()));
            default: throw new Fail(E_PARAM, "Unknown row");
        }
    }

    private Object vodRow(long genreId, boolean all) {
        if (genreId == ADVERT_ROW) return row(ADVERT_ROW, "Highlights", "images", 0, d.vodAdverts);
        Data.Genre g = d.genre(genreId);
        if (g == null) throw new Fail(E_PARAM, "Unknown genre");
        return row(g.id, g.name, "genre", (int) (g.id % 1000), d.vods.stream().filter(v -> v.genreIds.contains(g.id))
                .limit(all ? Long.MAX_VALUE : 10).map(d::reco).collect(Collectors.toList()));
    }

    private Object category(long id) {
        Data.Series s = d.serie(id);
        if (s == null) throw new Fail(E_PARAM, "Unknown category");
        long now = System.currentTimeMillis();
        List<Data.Event> episodes = d.allEvents().stream().filter(e -> e.p.serie == id).sorted(Comparator.comparing(Data.Event::start)).collect(Collectors.toList());
        Data.Event follow = episodes.stream().filter(e -> e.start().getTime() <= now).reduce((a, b) -> b).orElse(episodes.isEmpty() ? null : episodes.get(0));
        JsonObject cat = Data.OUT.toJsonTree(s).getAsJsonObject();
        if (follow != null) cat.add("follow", Data.OUT.toJsonTree(d.reco(follow, "TV")));
        return m("category", cat, "rows", List.of(row(s.id, "Episodes", "episodes", 1,
                episodes.stream().map(e -> d.reco(e, "TV")).collect(Collectors.toList()))));
    }

    private Object search(String text, Data.Profile p) {
        String q = text.trim().toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        if (q.isEmpty()) return rows;
        Predicate<String> hit = s -> s != null && s.toLowerCase(Locale.ROOT).contains(q);
        addRow(rows, 1, "Channels", "channels", d.channels.stream().filter(c -> hit.test(c.name)).map(d::reco).collect(Collectors.toList()));
        addRow(rows, 2, "TV", "tv", d.allEvents().stream().filter(e -> hit.test(e.p.title) || hit.test(e.p.desc) || hit.test(e.p.genre) || hit.test(e.p.actors))
                .sorted(Comparator.comparing(Data.Event::start)).limit(30).map(e -> d.reco(e, "TV")).collect(Collectors.toList()));
        addRow(rows, 3, "Movies", "vod", d.vods.stream().filter(v -> hit.test(v.name) || hit.test(v.description)
                || d.genres(v).stream().anyMatch(g -> hit.test(g.name))
                || d.persons(v.actorIds).stream().anyMatch(x -> hit.test(x.name)) || d.persons(v.directorIds).stream().anyMatch(x -> hit.test(x.name)))
                .map(d::reco).collect(Collectors.toList()));
        addRow(rows, 4, "Series", "categories", d.series.stream().filter(s -> hit.test(s.name) || hit.test(s.description)).map(d::reco).collect(Collectors.toList()));
        addRow(rows, 5, "Recordings", "my recordings", recs(p, r -> hit.test(r.event.p.title)));
        return rows;
    }

    private Object related(String type, long id) {
        List<Object> rows = new ArrayList<>();
        if ("VOD".equalsIgnoreCase(type)) {
            Data.Vod v = vod(id);
            addRow(rows, 1, "More like this", "similar", d.vods.stream().filter(o -> o != v && o.genreIds.stream().anyMatch(v.genreIds::contains))
                    .map(d::reco).collect(Collectors.toList()));
            addRow(rows, 2, "With the same people", "people", d.vods.stream().filter(o -> o != v && (o.actorIds.stream().anyMatch(v.actorIds::contains)
                    || o.directorIds.stream().anyMatch(v.directorIds::contains))).map(d::reco).collect(Collectors.toList()));
        } else if ("TV".equalsIgnoreCase(type) || "Recording".equalsIgnoreCase(type)) {
            Data.Event ev = event(id);
            if (ev.p.serie > 0) addRow(rows, 1, "More episodes", "episodes", d.allEvents().stream()
                    .filter(e -> e.p.serie == ev.p.serie && e.id() != ev.id()).map(e -> d.reco(e, "TV")).collect(Collectors.toList()));
            addRow(rows, 2, "Next on " + ev.ch.name, "next", d.events(ev.ch, ev.end().getTime(), Long.MAX_VALUE).stream().limit(5)
                    .map(e -> d.reco(e, "TV")).collect(Collectors.toList()));
        } else throw new Fail(E_PARAM, "Unknown type " + type);
        return rows;
    }

    private static void addRow(List<Object> rows, long id, String title, String type, List<?> data) {
        if (!data.isEmpty()) rows.add(row(id, title, type, rows.size() + 1, data));
    }

    /** A TV event and its recording are one My List entry, as the app has them: the same id under the other type. */
    private static String twin(String key) {
        return key.startsWith("TV:") ? "Recording" + key.substring(2) : key.startsWith("Recording:") ? "TV" + key.substring(9) : key;
    }

    /** My List items: type and id as added, plus the recommendation fields to show them. */
    private List<Object> myListItems(Data.Profile p) {
        List<Object> items = new ArrayList<>();
        for (String key : myList.getOrDefault(p.id, new LinkedHashSet<>())) {
            String[] k = key.split(":");
            items.add(item(k[0], Long.parseLong(k[1])));
        }
        return items;
    }

    private Map<String, Object> item(String type, long id) {
        switch (type) {
            case "VOD": return d.reco(vod(id));
            case "Channel": return d.reco(channel(id));
            case "TV": case "Recording": return d.reco(event(id), type);
            case "Category": {
                Data.Series s = d.serie(id);
                if (s == null) throw new Fail(E_PARAM, "Unknown category");
                return d.reco(s);
            }
            default: throw new Fail(E_PARAM, "Unknown type " + type);
        }
    }

    // ---- recordings ----

    private List<Object> recs(Data.Profile p, Predicate<Rec> filter) {
        return recs.stream().filter(r -> r.profileId == p.id && filter.test(r)).sorted(Comparator.comparing((Rec r) -> r.event.start()).reversed())
                .map(r -> d.reco(r.event, "Recording")).collect(Collectors.toList());
    }

    private Rec rec(Data.Profile p, long eventId) {
        return recs.stream().filter(r -> r.profileId == p.id && r.event.id() == eventId).findFirst()
                .orElseThrow(() -> new Fail(E_PARAM, "No such recording"));
    }

    private int recordingUsed(Data.Customer c) {
        Set<Long> profiles = c.profiles.stream().map(x -> x.id).collect(Collectors.toSet());
        return recs.stream().filter(r -> profiles.contains(r.profileId)).mapToInt(r -> r.event.minutes()).sum();
    }

    private Object addRecording(long eventId, Data.Customer c, Data.Profile p) {
        Data.Event ev = event(eventId);
        for (Rec r : recs) if (r.profileId == p.id && r.event.id() == eventId) return recordingJson(r);
        if (!ev.ch.allowedRecordings || ev.ch.locked == 1) throw new Fail(E_NOT_RECORDABLE, "Recording is not allowed on this channel");
        if (ev.end().getTime() < System.currentTimeMillis() - ev.ch.customersRecordingLength * 60_000L) throw new Fail(E_PARAM, "The event is too old");
        if (recordingUsed(c) + ev.minutes() > c.recordingLength) throw new Fail(E_QUOTA, "Recording quota exceeded");
        Rec r = new Rec(nextId++, p.id, ev);
        recs.add(r);
        return recordingJson(r);
    }

    /** model/Recording */
    private Object recordingJson(Rec r) {
        Map<String, Object> o = d.epgEvent(r.event);
        o.putAll(m("recordings_id", r.id, "recordings_profiles_id", r.profileId, "channels_logo", r.event.ch.logo,
                "channels_name", r.event.ch.name, "order", 0, "recordings_created", r.created, "epg_events_update_time", new Date(startedAt),
                "playable", r.event.start().getTime() <= System.currentTimeMillis(), "devices_type_allowed", true));
        return o;
    }

    // ---- customers, vendor, texts ----

    private Object customerJson(Data.Customer c) {
        return m("viewers_firstname", c.firstName, "viewers_lastname", c.lastName, "viewers_gender", c.gender, "viewers_birthday", c.birthday,
                "contacts", c.contacts, "customers_recording_length", c.recordingLength, "customers_recording_used", recordingUsed(c));
    }

    private void vendor(JsonObject q, String key) {
        if (q.has(key) && num(q, key) != d.vendor.get("vendors_id").getAsLong()) throw new Fail(E_PARAM, "Unknown vendor");
    }

    private static JsonObject fill(JsonObject template, String name) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : template.entrySet())
            o.add(e.getKey(), new JsonPrimitive(e.getValue().getAsString().replace("{name}", name)));
        return o;
    }

    private String vodText(String key, Data.Vod v) {
        return d.shareTexts.get(key).getAsString().replace("{title}", v.name).replace("{id}", String.valueOf(v.id));
    }

    private String eventText(String key, Data.Event e) {
        return d.shareTexts.get(key).getAsString().replace("{title}", e.p.title).replace("{channel}", e.ch.name)
                .replace("{start}", new SimpleDateFormat("HH:mm", Locale.US).format(e.start())).replace("{id}", String.valueOf(e.id()));
    }

    // ---- lookups and parameters ----

    private Data.Channel channel(long id) { Data.Channel c = d.channel(id); if (c == null) throw new Fail(E_PARAM, "Unknown channel"); return c; }
    private Data.Vod vod(long id) { Data.Vod v = d.vod(id); if (v == null) throw new Fail(E_PARAM, "Unknown VOD"); return v; }
    private Data.Event event(long id) { Data.Event e = d.event(id); if (e == null) throw new Fail(E_PARAM, "Unknown event"); return e; }

    private String base() { return d.edges.get(0).getAsJsonObject().get("edges_url").getAsString(); }

    static String str(JsonObject q, String key) {
        JsonElement e = q == null ? null : q.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject q, String key) {
        String s = str(q, key);
        if (s == null || s.isEmpty()) throw new Fail(E_PARAM, "Missing parameter " + key);
        return s;
    }

    static long num(JsonObject q, String key) {
        try {
            return new java.math.BigDecimal(need(q, key)).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail(E_PARAM, "Bad number in " + key);
        }
    }

    static long num(JsonObject q, String key, long def) { return q.has(key) ? num(q, key) : def; }

    /** A date parameter in the app's pattern (or seconds) as epoch milliseconds. */
    static long time(JsonObject q, String key, long def) {
        String s = str(q, key);
        if (s == null) return def;
        if (s.matches("\\d+")) return Long.parseLong(s) * 1000;
        try {
            return new SimpleDateFormat(Data.DATE, Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            throw new Fail(E_PARAM, "Bad date in " + key);
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static String digits(String s) { return s.replaceAll("\\D", ""); }
}
