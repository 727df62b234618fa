package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the IPTV backend server and update server, which can't be had here: a small HTTP
 * server on 127.0.0.1 that keeps users, devices, sessions, channels with a repeating day schedule,
 * favourites, recordings, offers and messages in memory, loaded from backend.txt beside it, and
 * computes every answer from that state, the clock and the request (the URL scheme is the one
 * cz.telnevio.iptv.classes.HttpClient uses). It also serves the update files
 * (/update/&lt;apk&gt;.version and /update/&lt;apk&gt;) and channel logos; the stream URIs it hands
 * out point at it, but no video is served. EPG times are Prague wall-clock text. Empty lists are
 * "[]" and refused actions "unknown", as the app expects. Start: java stubs.Backend [port].
 */
public class Backend {
    static final ZoneId PRAGUE = ZoneId.of("Europe/Prague");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(PRAGUE);
    static final Set<String> ACTIONS = Set.of("/api/logout", "/api/offers/accept", "/api/records/do", "/api/records/remove", "/api/favorites", "/api/serial");

    record Tariff(int id, String name, String description, boolean live, boolean history, boolean recording, String bandwidth) {}
    record User(int id, String login, String password, String name, Tariff tariff, int quota, String street, String streetnum, String town, String zip, String partner) {}
    record Prog(int minutes, String name, String info) {}
    record Channel(int id, int order, String name, String media, String type, String genre, String countries, boolean live, boolean recording, int archiveHours, String description, List<Prog> progs) {
        long cycle() { return progs.stream().mapToLong(p -> p.minutes() * 60L).sum(); }
    }
    record Country(String shortcut, String name, int sort) {}
    record Offer(int id, String partner, int tariff, int order, String name, String text, String question, String comment) {}
    record Message(int id, String login, String type, String action, String body, Set<String> sessions) {}
    record Session(String token, int id, User user) {}
    /** A recording of one user; times in epoch seconds. */
    public record Recording(int id, String login, int channel, int epgId, String name, String info, long start, long end) {
        public String state(long now) { return now < start ? "scheduled" : now < end ? "recording" : "recorded"; }
    }
    /** Programme slot of a channel's schedule in its k-th cycle from the schedule start; start in epoch seconds. */
    record Show(Channel ch, long k, int slot, long start) {
        Prog prog() { return ch.progs().get(slot); }
        long end() { return start + prog().minutes() * 60L; }
        int id() { return (int) (((k + 100000) * 50 + slot) * 100 + ch.id()); }
        Show next() { return slot + 1 < ch.progs().size() ? new Show(ch, k, slot + 1, end()) : new Show(ch, k + 1, 0, end()); }
    }
    record Json(String text) { public String toString() { return text; } }

    private final Map<Integer, Tariff> tariffs = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final List<Country> countries = new ArrayList<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    private final Map<String, Set<Integer>> accepted = new HashMap<>();
    private final List<Recording> recordings = new ArrayList<>();
    private final List<String> serials = new ArrayList<>();
    private final Random random = new Random();
    private final HttpServer server;
    private String[] skin;
    private int updateVersion, nextSession = 1, nextRecording = 1;
    private long scheduleStart = LocalDate.of(2024, 1, 1).atStartOfDay(PRAGUE).toEpochSecond();

    public Backend(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Backend.class.getResourceAsStream("backend.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "skin" -> skin = f;
                    case "update" -> updateVersion = num(f[1]);
                    case "tariff" -> tariffs.put(num(f[1]), new Tariff(num(f[1]), f[2], f[3], f[4].equals("1"), f[5].equals("1"), f[6].equals("1"), f[7]));
                    case "user" -> users.put(f[2], new User(num(f[1]), f[2], f[3], f[4], tariffs.get(num(f[5])), num(f[6]), f[7], f[8], f[9], f[10], f[11]));
                    case "device" -> devices.put(f[1], f[2]);
                    case "country" -> countries.add(new Country(f[1], f[2], num(f[3])));
                    case "channel" -> channels.put(num(f[1]), new Channel(num(f[1]), num(f[2]), f[3], f[4], f[5], f[6], f[7], f[8].equals("1"), f[9].equals("1"), num(f[10]), f[11], new ArrayList<>()));
                    case "prog" -> channels.get(num(f[1])).progs().add(new Prog(num(f[2]), f[3], f[4]));
                    case "offer" -> offers.add(new Offer(num(f[1]), f[2], num(f[3]), num(f[4]), f[5], f[6], f[7], f[8]));
                    case "message" -> addMessage(f[1], f[2], f[3], f[4]);
                    default -> { }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend on " + new Backend(args.length > 0 ? num(args[0]) : 8080).url());
    }

    // ---- for tests and the start command

    public int getPort() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + getPort(); }
    public void stop() { server.stop(0); }
    public synchronized void registerDevice(String mac, String login) { devices.put(mac, login); }
    public synchronized Map<String, String> devices() { return new LinkedHashMap<>(devices); }
    public synchronized List<String> serials() { return new ArrayList<>(serials); }
    public synchronized Set<Integer> favourites(String login) { return new TreeSet<>(favs(login)); }
    public synchronized Set<Integer> acceptedOffers(String login) { return new TreeSet<>(accepted(login)); }
    public synchronized List<Recording> recordings(String login) { return recordings.stream().filter(r -> r.login().equals(login)).toList(); }
    public synchronized void setUpdateVersion(int version) { updateVersion = version; }
    public synchronized void removeCountry(String shortcut) { countries.removeIf(c -> c.shortcut().equals(shortcut)); }
    public synchronized void setCountrySort(String shortcut, int sort) { countries.replaceAll(c -> c.shortcut().equals(shortcut) ? new Country(shortcut, c.name(), sort) : c); }
    /** Moves the schedule so that every channel's day begins at this instant (epoch seconds). */
    public synchronized void setScheduleStart(long epochSecond) { scheduleStart = epochSecond; }

    /** Active sessions: token to login, oldest first. */
    public synchronized Map<String, String> sessions() {
        Map<String, String> m = new LinkedHashMap<>();
        sessions.values().forEach(s -> m.put(s.token(), s.user().login()));
        return m;
    }

    public synchronized int addMessage(String login, String type, String action, String body) {
        messages.add(new Message(messages.size() + 1, login, type, action, body, new HashSet<>()));
        return messages.size();
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Object answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), exchange.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null) {
                status = 404;
                answer = "not found";
            }
            body = answer instanceof byte[] bytes ? bytes : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private synchronized Object answer(String path, Map<String, String> q, String remoteIp) {
        long now = System.currentTimeMillis() / 1000;
        if (path.startsWith("/update/")) return path.endsWith(".version") ? String.valueOf(updateVersion) : apk();
        if (path.startsWith("/logo/") && path.endsWith(".png")) return png(path);
        switch (path) {
            case "/api/login": return login(q, remoteIp);
            case "/api/clientip": return remoteIp;
            case "/api/skin": return obj("skin", skin[1], "skin_url", url() + "/skin/" + skin[1] + "/", "getinternalip_uri", url() + "/api/clientip",
                    "productname", skin[2], "quote", skin[3], "platform_time", time(now), "platform_timestamp", now);
        }
        Session session = sessions.get(q.getOrDefault("session", ""));
        if (session == null) return path.startsWith("/api/") ? (ACTIONS.contains(path) ? "unknown" : "[]") : null;
        User u = session.user();
        Channel c = channels.get(q.containsKey("ch") ? num(q.get("ch")) : 0);
        List<Json> list = new ArrayList<>();
        switch (path) {
            case "/api/session":
                // names the newest session of the user, which PingService compares with its own
                return obj("session", sessions.values().stream().filter(s -> s.user() == u).reduce((a, b) -> b).get().token());
            case "/api/logout":
                sessions.remove(session.token());
                return "ok";
            case "/api/channels": {
                String genre = q.getOrDefault("genre", ""), country = q.getOrDefault("country", "");
                Map<String, Json> out = new LinkedHashMap<>();
                for (Channel ch : channels.values())
                    if ((genre.isEmpty() || ch.genre().equals(genre)) && (country.isEmpty() || Arrays.asList(ch.countries().split(",")).contains(country)))
                        out.put(String.valueOf(ch.order()), channel(ch, u, now, num(q.getOrDefault("epg", "2"))));
                return keyed(out);
            }
            case "/api/countries":
                for (Country k : countries)
                    list.add(obj("country_name", k.name(), "country_shortcut", k.shortcut(), "country_iconurl", url() + "/logo/" + k.shortcut() + ".png", "country_sort", String.valueOf(k.sort())));
                return numbered(list);
            case "/api/epg": {
                // programmes overlapping now+from .. now+to, e.g. from=-604800 and to=+0 for the archive
                long from = now + Long.parseLong(q.get("from")), to = now + Long.parseLong(q.get("to"));
                for (Show sh = c == null ? null : showAt(c, from); sh != null && sh.start() < to; sh = sh.next()) list.add(epg(sh, u, now));
                return numbered(list);
            }
            case "/api/timeshift": {
                // the programme running at now+offset and the ones after it
                Show sh = c == null ? null : showAt(c, now + Long.parseLong(q.get("offset")));
                for (int n = Math.min(num(q.get("count")), num(q.get("limit"))); sh != null && list.size() < n; sh = sh.next()) list.add(epg(sh, u, now));
                return numbered(list);
            }
            case "/api/favorites":
                if (c == null) return "unknown";
                if (q.get("set").equals("1")) favs(u.login()).add(c.id()); else favs(u.login()).remove(c.id());
                return "ok";
            case "/api/records":
                recordings.stream().filter(r -> r.login().equals(u.login())).sorted(Comparator.comparingLong(Recording::start)).forEach(r -> list.add(
                        obj("rec_id", String.valueOf(r.id()), "rec_type", "single", "rec_user_id", String.valueOf(u.id()), "rec_channel_id", String.valueOf(r.channel()),
                        "rec_epg_id", String.valueOf(r.epgId()), "rec_time_start", time(r.start()), "rec_time_end", time(r.end()), "rec_seconds", String.valueOf(r.end() - r.start()),
                        "rec_state", r.state(now), "rec_program_name", r.name(), "rec_program_info", r.info(), "rec_channel_name", channels.get(r.channel()).name(),
                        "rec_uri", url() + "/stream/record?rec=" + r.id(), "rec_channel_logoicon", url() + "/logo/ch" + r.channel() + ".png")));
                return numbered(list);
            case "/api/records/stat":
                return obj("space_used", String.valueOf(used(u.login())), "space_allocated", String.valueOf(u.quota()));
            case "/api/records/do": {
                Show sh = show(num(q.get("epg")));
                if (sh == null || !sh.ch().recording() || !u.tariff().recording() || record(u, sh.id()) != null
                        || sh.end() <= now - sh.ch().archiveHours() * 3600L || used(u.login()) + sh.end() - sh.start() > u.quota()) return "unknown";
                recordings.add(new Recording(nextRecording++, u.login(), sh.ch().id(), sh.id(), sh.prog().name(), sh.prog().info(), sh.start(), sh.end()));
                return "ok";
            }
            case "/api/records/remove":
                return recordings.removeIf(r -> r.id() == num(q.get("id")) && r.login().equals(u.login())) ? "ok" : "unknown";
            case "/api/offers":
                for (Offer o : offers)
                    if (o.tariff() != u.tariff().id())
                        list.add(obj("of_id", String.valueOf(o.id()), "of_partner", o.partner(), "of_tarif", String.valueOf(o.tariff()), "of_user", String.valueOf(u.id()),
                                "of_handler", url() + "/api/offers/accept", "of_name", o.name(), "of_format", "text", "of_data", o.text(), "of_question", o.question(),
                                "of_comment", o.comment(), "of_order", String.valueOf(o.order()), "of_accepted", String.valueOf(accepted(u.login()).contains(o.id()))));
                return numbered(list);
            case "/api/offers/accept": {
                int id = num(q.get("id"));
                if (offers.stream().noneMatch(o -> o.id() == id && o.tariff() != u.tariff().id())) return "unknown";
                accepted(u.login()).add(id);
                return "ok";
            }
            case "/api/messages":
                for (Message m : messages)
                    if (m.login().equals(u.login()) && m.sessions().add(session.token()))
                        return obj("message", obj("msg_id", String.valueOf(m.id()), "msg_type", m.type(), "msg_body", m.body(), "msg_format", "text", "msg_action", m.action()));
                return "[]";
            case "/api/serial":
                // the device registered under the wlan0 MAC is registered under the eth0 MAC from now on
                serials.add(u.login() + "|" + q.get("wifi") + "|" + q.get("eth"));
                String owner = devices.remove(q.get("wifi"));
                if (owner != null) devices.put(q.get("eth"), owner);
                return "ok";
            default:
                return null;
        }
    }

    private Object login(Map<String, String> q, String remoteIp) {
        String login = q.getOrDefault("user", ""), ip = q.getOrDefault("ip", "").isEmpty() ? remoteIp : q.get("ip");
        User u = users.get(login.isEmpty() ? devices.get(q.getOrDefault("mac", "")) : login);
        if (u == null || !login.isEmpty() && !u.password().equals(q.get("pass"))) return "unknown";
        Session s = new Session(String.format("%016x%016x", random.nextLong(), random.nextLong()), nextSession++, u);
        sessions.put(s.token(), s);
        Tariff t = u.tariff();
        boolean upgrade = offers.stream().anyMatch(o -> o.tariff() != t.id() && !accepted(u.login()).contains(o.id()));
        return obj("session", s.token(), "ses_id", String.valueOf(s.id()), "ses_bandwitchclass", t.bandwidth(), "ses_family", "0", "ses_place", ip,
                "ses_country", countries.isEmpty() ? "" : countries.get(0).shortcut(), "us_id", String.valueOf(u.id()), "us_name", u.name(),
                "us_suggested_upgrade", String.valueOf(upgrade), "ta_name", t.name(), "ta_description", t.description(), "ta_rights_live", flag(t.live()),
                "ta_rights_history", flag(t.history()), "ta_rights_recording", flag(t.recording()), "us_street", u.street(), "us_streetnum", u.streetnum(),
                "us_town", u.town(), "us_zip", u.zip(), "us_partner_id", u.partner(), "us_admin_access", "0");
    }

    private Json channel(Channel c, User u, long now, int epgCount) {
        Map<String, Json> epg = new LinkedHashMap<>();
        for (Show sh = showAt(c, now); sh != null && epg.size() < epgCount; sh = sh.next()) epg.put(String.valueOf(epg.size() + 1), epg(sh, u, now));
        return obj("ch_id", String.valueOf(c.id()), "ch_media_type", c.media(), "ch_type", c.type(), "ch_name", c.name(), "ch_description", c.description(),
                "ch_live_uri", url() + "/stream/live?ch=" + c.id(), "ch_chunked_live_uri", url() + "/stream/timeshift?ch=" + c.id(),
                "ch_allowed_live", flag(c.live() && u.tariff().live()), "ch_allowed_history", flag(c.archiveHours() > 0 && u.tariff().history()),
                "ch_allowed_recording", flag(c.recording() && u.tariff().recording()), "ch_epg_code", "ch" + c.id(), "ch_logoicon_uri", url() + "/logo/ch" + c.id() + ".png",
                "epg", keyed(epg), "ch_recording", flag(c.archiveHours() > 0), "ch_recorded_hours", String.valueOf(c.archiveHours()), "ch_genre", c.genre(),
                "ch_country", c.countries(), "ch_cust_favorite", flag(favs(u.login()).contains(c.id())));
    }

    private Json epg(Show sh, User u, long now) {
        Channel c = sh.ch();
        Recording r = record(u, sh.id());
        // the platform's archive: ended programmes of the last archiveHours, the running one is being recorded
        String archive = c.archiveHours() == 0 || sh.end() <= now - c.archiveHours() * 3600L || sh.start() > now ? "none" : sh.end() <= now ? "recorded" : "recording";
        return obj("epg_channel_id", String.valueOf(c.id()), "epg_id", String.valueOf(sh.id()), "epg_program_name", sh.prog().name(), "epg_program_info", sh.prog().info(),
                "epg_program_htmluri", "", "epg_tags", c.genre(), "epg_time_start", time(sh.start()),
                "epg_start_dayofweek", String.valueOf(Instant.ofEpochSecond(sh.start()).atZone(PRAGUE).getDayOfWeek().getValue()), "epg_time_end", time(sh.end()),
                "epg_recording_start", time(sh.start()), "epg_recording_end", time(sh.end()), "epg_recording_state", archive,
                "epg_record_uri", url() + "/stream/archive?ch=" + c.id() + "&epg=" + sh.id(), "epg_persarchive_state", r == null ? "none" : r.state(now),
                "epg_persarchive_id", r == null ? "null" : String.valueOf(r.id()), "epg_persarchive_uri", r == null ? "" : url() + "/stream/record?rec=" + r.id(),
                "epg_icon_uri", url() + "/logo/ch" + c.id() + ".png");
    }

    private Show showAt(Channel c, long t) {
        if (c.progs().isEmpty()) return null;
        long k = Math.floorDiv(t - scheduleStart, c.cycle());
        Show sh = new Show(c, k, 0, scheduleStart + k * c.cycle());
        while (sh.end() <= t) sh = sh.next();
        return sh;
    }

    private Show show(int epgId) {
        Channel c = channels.get(epgId % 100);
        int slot = epgId / 100 % 50;
        if (c == null || slot >= c.progs().size()) return null;
        long k = epgId / 5000 - 100000, start = scheduleStart + k * c.cycle();
        for (int i = 0; i < slot; i++) start += c.progs().get(i).minutes() * 60L;
        return new Show(c, k, slot, start);
    }

    private Recording record(User u, int epgId) {
        return recordings.stream().filter(r -> r.login().equals(u.login()) && r.epgId() == epgId).findFirst().orElse(null);
    }

    private long used(String login) { return recordings.stream().filter(r -> r.login().equals(login)).mapToLong(r -> r.end() - r.start()).sum(); }
    private Set<Integer> favs(String login) { return favourites.computeIfAbsent(login, k -> new HashSet<>()); }
    private Set<Integer> accepted(String login) { return accepted.computeIfAbsent(login, k -> new HashSet<>()); }

    private byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(updateVersion).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // a plain 64x64 logo in a colour taken from its name
    private static byte[] png(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, path.hashCode() & 0xffffff);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- JSON written by hand: strings quoted, other values (numbers, Json) as they are

    static Json obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(quote((String) kv[i]) + ":" + (kv[i + 1] instanceof String s ? quote(s) : kv[i + 1]));
        return new Json(j.toString());
    }

    // an empty list is "[]", which the app reads as "nothing" (or a failed session)
    static Json keyed(Map<String, Json> m) {
        if (m.isEmpty()) return new Json("[]");
        StringJoiner j = new StringJoiner(",", "{", "}");
        m.forEach((k, v) -> j.add(quote(k) + ":" + v));
        return new Json(j.toString());
    }

    static Json numbered(List<Json> list) {
        Map<String, Json> m = new LinkedHashMap<>();
        for (Json item : list) m.put(String.valueOf(m.size() + 1), item);
        return keyed(m);
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static String time(long epochSecond) { return TIME.format(Instant.ofEpochSecond(epochSecond)); }
    static String flag(boolean b) { return b ? "1" : "0"; }
    static int num(String s) { return Integer.parseInt(s); }
}
