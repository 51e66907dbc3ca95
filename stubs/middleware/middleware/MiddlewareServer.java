// Stand-in for the MOTV middleware (CSMS + MW APIs) used by the Play app; not the real server.
// MiddlewareServer: the entry point and the HTTP layer. It checks the CSMS signature and the MW
// token and headers, wraps replies in {"status":..,"response":..}, and serves the provider config,
// the small DASH stream (video.mp4 / audio.mp4, shipped, repeated to any length; the audio in English and
// Spanish, with English WebVTT captions), the DRM proxy and placeholder PNG images.
package middleware;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static middleware.Api.Fail;

public final class MiddlewareServer {
    private HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Data data;
    private final Api api;
    private final Map<String, Track> tracks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** args: [port (0 = a free one, default 8090)] [csms user] [csms secret] */
    public static void main(String[] args) throws IOException {
        MiddlewareServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("MOTV middleware stand-in on " + s.baseUrl());
        System.out.println("  CSMS base:       " + s.csmsUrl() + "   (user " + s.csmsUser() + ", secret " + s.csmsSecret() + ")");
        System.out.println("  MW base:         " + s.mwUrl());
        System.out.println("  provider config: " + s.baseUrl() + "app/config/" + s.data.providers.get(0)
                + "   (vendor " + s.data.vendor.get("vendors_id") + ", portal " + s.data.portal.get("motv_portals_id") + ")");
        for (Data.Customer c : s.data.customers) System.out.println("  account " + c.login + " / " + c.password);
    }

    public static MiddlewareServer start(int port) throws IOException { return start(port, null, null); }

    /** Starts on 127.0.0.1:port (0 = a free port); a null user or secret keeps the data file's. */
    public static MiddlewareServer start(int port, String csmsUser, String csmsSecret) throws IOException {
        return new MiddlewareServer(port, csmsUser, csmsSecret);
    }

    private MiddlewareServer(int port, String csmsUser, String csmsSecret) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = Data.load(base);
        if (csmsUser != null) data.csmsUser = csmsUser;
        if (csmsSecret != null) data.csmsSecret = csmsSecret;
        api = new Api(data);
        for (String track : new String[] {"video", "audio"}) tracks.put(track, track(track));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "middleware"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() { return base; }
    public String csmsUrl() { return base + "csms/"; }
    public String mwUrl() { return base + "mw/"; }
    public int port() { return http.getAddress().getPort(); }
    public String csmsUser() { return data.csmsUser; }
    public String csmsSecret() { return data.csmsSecret; }
    /** The last password / PIN / registration code "mailed" to this login, or null. */
    public String lastCode(String login) { return api.lastCode(login); }
    /** The last key request the DRM proxy answered with a licence ("channels/3 to profile 21 of LOGIN on edge 1"), or null. */
    public String lastLicence() { return api.lastLicence(); }
    /** Makes a token issued by a log-in expire now (the next call with it gets status 103). */
    public void expireToken(String token) { api.expireToken(token); }
    /** The push token registered for each device (devices_hash), as public/device/getData left it. */
    public Map<String, String> pushTokens() { return api.pushTokens(); }
    /** The audio and subtitle language changes the profiles reported, in order: "audio es", "subtitle en", "subtitle off". */
    public java.util.List<String> languageReports() { return api.languageReports(); }
    /** An outage: stops answering, keeping accounts and sessions, until {@link #resume()}. */
    public void suspend() { http.stop(0); }

    public void resume() throws IOException {
        http = HttpServer.create(http.getAddress(), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** Makes public/edge/getEdges answer an empty list, as for a vendor with no edges. */
    public void answerNoEdges() { api.noEdges = true; }
    /** Makes the edges refuse every stream file with HTTP 403 (as an edge does for a stream it will not serve), or serve them again. */
    public void refuseStreams(boolean refuse) { refuseStreams = refuse; }
    private volatile boolean refuseStreams;

    // ---------------------------------------------------------------- HTTP

    /** How many requests the path (such as "/mw/public/epg/getUpdatedEvents") has had. */
    public int requests(String path) { return requests.getOrDefault(path, 0); }
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        try {
            if (path.startsWith("/csms/")) {
                reply(x, path, () -> { checkSignature(x.getRequestHeaders()); return api.csms(path.substring(6), body(x)); });
            } else if (path.startsWith("/mw/")) {
                reply(x, path, () -> mw(x, path.substring(4)));
            } else if (path.startsWith("/app/config/")) {
                reply(x, path, () -> provider(path.substring(12)));
            } else if (path.startsWith("/proxy/widevine/")) {
                proxy(x, path.substring(16).replaceAll("/$", ""));
            } else if (path.startsWith("/media/")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                byte[] body = refuseStreams ? null : media(file, x.getRequestURI().getQuery(), path.startsWith("/media/cenc/"));
                send(x, refuseStreams ? 403 : body == null ? 404 : 200, file.endsWith(".mpd") ? "application/dash+xml" : file.endsWith(".vtt") ? "text/vtt"
                        : file.startsWith("audio") ? "audio/mp4" : "video/mp4", body == null ? new byte[0] : body);
            } else if (path.startsWith("/img/")) {
                send(x, 200, "image/png", image(path.substring(5)));
            } else if (path.startsWith("/web/")) {
                send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>Play</title></head><body><h1>Play</h1><p>"
                        + path.substring(5).replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Every API reply is HTTP 200 with {"status":1,"response":...} or {"status":N,"response":"message"}. */
    private void reply(HttpExchange x, String path, Supplier<Object> call) throws IOException {
        Map<String, Object> envelope;
        try {
            Object response = call.get();
            if (response == null) {
                System.out.println("[middleware] " + path + " -> 404");
                send(x, 404, "text/plain", "Unknown endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            envelope = Data.m("status", 1, "response", response);
        } catch (Fail f) {
            envelope = Data.m("status", f.status, "response", f.getMessage());
        }
        System.out.println("[middleware] " + path + " -> " + envelope.get("status"));
        send(x, 200, "application/json; charset=utf-8", Data.OUT.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** The DRM proxy as the app's ProxyApi posts to it: the licence, or HTTP 418 with the middleware's status. */
    private void proxy(HttpExchange x, String item) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        Object reply;
        int code = 200;
        try {
            reply = api.licence(auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null, item, body(x));
        } catch (Fail f) {
            code = 418;
            reply = Data.m("status", f.status, "response", f.getMessage());
        }
        System.out.println("[middleware] proxy/widevine/" + item + " -> " + code);
        send(x, code, "application/json; charset=utf-8", Data.OUT.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = x.getResponseBody()) { out.write(body); }
        x.close();
    }

    /** The {"data":{...}} of a request; an empty body is an empty map. */
    private static JsonObject body(HttpExchange x) {
        try (InputStream in = x.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement root = new JsonParser().parse(text);
            if (!root.isJsonObject()) throw new Fail(Api.E_PARAM, "The body is not a JSON object");
            JsonElement data = root.getAsJsonObject().get("data");
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : root.getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            if (e instanceof Fail) throw (Fail) e;
            throw new Fail(Api.E_PARAM, "Bad JSON body");
        }
    }

    /** CSMS: Authorization: user:seconds:sha1hex(seconds + user + secret), split from the right. */
    private void checkSignature(Headers h) {
        String auth = h.getFirst("Authorization");
        int i = auth == null ? -1 : auth.lastIndexOf(':'), j = i > 0 ? auth.lastIndexOf(':', i - 1) : -1;
        if (j < 0) throw new Fail(Api.E_HEADER, "Missing or malformed Authorization");
        String user = auth.substring(0, j), seconds = auth.substring(j + 1, i), hash = auth.substring(i + 1);
        long skew;
        try {
            skew = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            throw new Fail(Api.E_SIGNATURE, "Bad timestamp");
        }
        if (!user.equals(data.csmsUser) || skew > data.clockSkewSeconds || !sha1(seconds + user + data.csmsSecret).equalsIgnoreCase(hash))
            throw new Fail(Api.E_SIGNATURE, "Bad signature");
    }

    /** MW: Authorization: Bearer token (from a log-in), devicesType, language (optional) and profilesId in base64. */
    private Object mw(HttpExchange x, String path) {
        Headers h = x.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) throw new Fail(Api.E_HEADER, "Missing Bearer token");
        Api.Session s = api.session(auth.substring(7).trim());
        String type = unbase64(h.getFirst("devicesType"));
        if (type == null || type.isEmpty()) throw new Fail(Api.E_HEADER, "Missing devicesType");
        if (h.containsKey("language") && unbase64(h.getFirst("language")) == null) throw new Fail(Api.E_HEADER, "Bad language");
        Data.Profile profile = s.customer.mainProfile();
        if (!path.equals("public/profile/getProfiles")) { // the only call made with the token headers alone
            String id = unbase64(h.getFirst("profilesId"));
            if (id == null || !id.matches("\\d+")) throw new Fail(Api.E_HEADER, "Missing profilesId");
            if (Long.parseLong(id) != 0) profile = s.customer.profiles.stream().filter(p -> p.id == Long.parseLong(id)).findFirst()
                    .orElseThrow(() -> new Fail(Api.E_HEADER, "Unknown profile"));
        }
        return api.mw(path, body(x), s, profile);
    }

    private Object provider(String id) {
        if (!data.providers.contains(id)) throw new Fail(Api.E_PARAM, "Unknown provider");
        return Data.m("api", csmsUrl(), "mw", mwUrl(), "portal", data.portal.get("motv_portals_id"), "vendor", data.vendor.get("vendors_id"),
                "smsUser", data.csmsUser, "smsSecret", data.csmsSecret);
    }

    private static String unbase64(String s) {
        try {
            return s == null ? null : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- media

    /** One track of the shipped stream: init segment, one media segment and where its decode time (tfdt) sits. */
    private static final class Track {
        byte[] init, segment;
        long timescale, duration, baseTime; // duration: of the media segment, in timescale units
        int tfdt, tfdtVersion;              // offset of the tfdt payload inside the media segment
    }

    /** Reads a shipped fragmented MP4 (ftyp moov moof mdat [mfra], one track, one fragment). */
    private static Track track(String name) throws IOException {
        byte[] b;
        try (InputStream in = MiddlewareServer.class.getResourceAsStream("/middleware/" + name + ".mp4")) {
            if (in == null) throw new IOException(name + ".mp4 is not on the class path");
            b = in.readAllBytes();
        }
        int moov = box(b, 0, b.length, "moov"), moof = box(b, 0, b.length, "moof"), mdat = box(b, 0, b.length, "mdat");
        int mdhd = box(b, box(b, box(b, moov, "trak"), "mdia"), "mdhd"), trex = box(b, box(b, moov, "mvex"), "trex");
        int traf = box(b, moof, "traf"), tfhd = box(b, traf, "tfhd"), tfdt = box(b, traf, "tfdt"), trun = box(b, traf, "trun");
        Track t = new Track();
        t.init = Arrays.copyOfRange(b, 0, moov + u32(b, moov));
        t.segment = Arrays.copyOfRange(b, moof, mdat + u32(b, mdat));
        t.timescale = u32(b, mdhd + (b[mdhd + 8] == 1 ? 28 : 20));
        int flags = u32(b, tfhd + 8) & 0xffffff, p = tfhd + 16 + ((flags & 1) != 0 ? 8 : 0) + ((flags & 2) != 0 ? 4 : 0);
        long sampleDuration = (flags & 8) != 0 ? u32(b, p) & 0xffffffffL : u32(b, trex + 20) & 0xffffffffL;
        int runFlags = u32(b, trun + 8) & 0xffffff, samples = u32(b, trun + 12);
        p = trun + 16 + ((runFlags & 1) != 0 ? 4 : 0) + ((runFlags & 4) != 0 ? 4 : 0);
        for (int i = 0; i < samples; i++) {
            t.duration += (runFlags & 0x100) != 0 ? u32(b, p) & 0xffffffffL : sampleDuration;
            p += 4 * Integer.bitCount(runFlags & 0xf00);
        }
        t.tfdtVersion = b[tfdt + 8];
        t.tfdt = tfdt + 12 - moof;
        t.baseTime = t.tfdtVersion == 1 ? ByteBuffer.wrap(b, tfdt + 12, 8).getLong() : u32(b, tfdt + 12) & 0xffffffffL;
        return t;
    }

    private static int u32(byte[] b, int at) { return ByteBuffer.wrap(b, at, 4).getInt(); }

    /** Offset of the first child box of the given type inside the box at {@code parent}. */
    private static int box(byte[] b, int parent, String type) { return box(b, parent + 8, parent + u32(b, parent), type); }

    private static int box(byte[] b, int from, int to, String type) {
        for (int at = from; at + 8 <= to && u32(b, at) >= 8; at += u32(b, at))
            if (type.equals(new String(b, at + 4, 4, StandardCharsets.US_ASCII))) return at;
        throw new IllegalStateException("no " + type + " box in the shipped stream");
    }

    /** Widevine as a packager signals it (ContentProtection with its PSSH); the stand-in's media themselves stay clear. */
    private static final String WIDEVINE = "   <ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\" value=\"Widevine\">"
            + "<cenc:pssh xmlns:cenc=\"urn:mpeg:cenc:2013\">AAAAOnBzc2gAAAAA7e+LqXnWSs6jyCfc1R0h7QAAABoIARIQcGxheS1zdGFuZC1pbi1rMSIEcGxheQ==</cenc:pssh></ContentProtection>\n";

    /** /media/[cenc/]KIND/ID/manifest.mpd?duration=S, its segments: TRACK-init.mp4, TRACK-N.m4s, and its captions.vtt; under cenc/ the manifest signals Widevine. */
    private byte[] media(String file, String query, boolean cenc) {
        if (file.equals("captions.vtt")) return "WEBVTT\n\n00:00:00.000 --> 999:00:00.000\nPlay\n".getBytes(StandardCharsets.UTF_8);
        if (file.equals("manifest.mpd")) {
            long seconds = 60;
            if (query != null && query.matches("duration=\\d{1,6}")) seconds = Math.max(2, Long.parseLong(query.substring(9)));
            return (cenc ? mpd(seconds).replace("   <SegmentTemplate", WIDEVINE + "   <SegmentTemplate") : mpd(seconds)).getBytes(StandardCharsets.UTF_8);
        }
        int dash = file.indexOf('-');
        Track t = dash < 0 ? null : tracks.get(file.substring(0, dash));
        if (t == null) return null;
        String rest = file.substring(dash + 1);
        if (rest.equals("init.mp4")) return t.init;
        if (!rest.matches("\\d{1,6}\\.m4s")) return null;
        // segment N: the shipped fragment with its decode time moved to N segment durations
        long time = t.baseTime + Long.parseLong(rest.substring(0, rest.length() - 4)) * t.duration;
        byte[] segment = t.segment.clone();
        if (t.tfdtVersion == 1) ByteBuffer.wrap(segment, t.tfdt, 8).putLong(time);
        else ByteBuffer.wrap(segment, t.tfdt, 4).putInt((int) time);
        return segment;
    }

    /** A static DASH manifest of the given length: each track repeats its one segment (SegmentTemplate, $Number$). */
    private String mpd(long seconds) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + seconds + "S\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + set("video", "avc1.42c00c", 40000, " width=\"160\" height=\"90\" frameRate=\"10\"")
                + set("audio", "mp4a.40.2", 24000, " audioSamplingRate=\"22050\"")
                + set("audio", "mp4a.40.2", 24000, " audioSamplingRate=\"22050\"").replace("\"eng\"", "\"spa\"").replace("id=\"audio\"", "id=\"audio-spa\"")
                + "  <AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"eng\">\n"
                + "   <Representation id=\"captions\" bandwidth=\"256\"><BaseURL>captions.vtt</BaseURL></Representation>\n  </AdaptationSet>\n"
                + " </Period>\n</MPD>\n";
    }

    private String set(String track, String codecs, int bandwidth, String attributes) {
        Track t = tracks.get(track);
        return "  <AdaptationSet contentType=\"" + track + "\" mimeType=\"" + track + "/mp4\"" + (track.equals("audio") ? " lang=\"eng\"" : "") + ">\n"
                + "   <SegmentTemplate timescale=\"" + t.timescale + "\" duration=\"" + t.duration + "\" startNumber=\"0\""
                + " initialization=\"" + track + "-init.mp4\" media=\"" + track + "-$Number$.m4s\"/>\n"
                + "   <Representation id=\"" + track + "\" codecs=\"" + codecs + "\" bandwidth=\"" + bandwidth + "\"" + attributes + "/>\n"
                + "  </AdaptationSet>\n";
    }

    /** /img/NAME or /img/NAME/WIDTH (ImageUrls adds /96 ... /1280): a 16:9 PNG in a colour made from the name. */
    private byte[] image(String path) {
        return images.computeIfAbsent(path, p -> {
            String[] parts = p.split("/");
            boolean sized = parts.length > 1 && parts[parts.length - 1].matches("\\d{1,4}");
            int w = sized ? Math.max(8, Math.min(1280, Integer.parseInt(parts[parts.length - 1]))) : 128, h = Math.max(1, w * 9 / 16);
            int hash = (sized ? p.substring(0, p.lastIndexOf('/')) : p).hashCode();
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                    for (int y = 0; y < h; y++) {
                        z.write(0); // filter: none
                        for (int x = 0; x < w; x++) {
                            boolean inner = x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4;
                            for (int c = 0; c < 3; c++) z.write(((hash >> (8 * c)) & 0xff) / (inner ? 2 : 1) | (inner ? 0 : 0x40));
                        }
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(png);
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
                chunk(out, "IDAT", raw.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return png.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
