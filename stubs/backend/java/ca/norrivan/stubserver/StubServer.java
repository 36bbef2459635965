// Stand-in for the app's backend (the fixed https hosts api.agenda-service.example,
// api.push-service.example, api.feedservice.example, downloads.campusnews.example, assets.example and
// the downloads.*.example handbook hosts): one HttpsServer on the loopback address, port 443, routed on
// the path. Every answer is computed from stubs/backend/data.json, the request's parameters and what
// the app posted (users, subscriptions, kept in memory). The data
// formats are in docs/data-formats.md. JDK only (a small JSON reader/writer below), so it runs outside Robolectric's
// sandbox. System properties: stub.address (default 127.0.0.1), stub.keystore (PKCS12 file), stub.storepass (default "changeit"),
// stub.data (default "stubs/backend/data.json"), stub.log (true: one line per request on stderr).
package ca.norrivan.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String[] COURSE_FIELDS = {"id", "name", "number", "teacher", "location", "summary", "channel", "email", "phone", "link", "social"};
    private static final String[] CHANNEL_FIELDS = {"name", "category", "teacher", "location", "email", "phone", "twitter", "facebook", "instagram", "blog", "link", "course", "notes", "color"};
    private static final String[] EVENT_FIELDS = {"title", "detail", "color", "category", "time", "endtime", "location", "attachment", "icon"};

    private static HttpsServer server;
    private static Map<String, Object> data;
    private static int nextUser = 1001;
    private static final Map<String, String> tokens = new HashMap<>();            // userid -> fcmtoken
    private static final Map<String, Set<String>> subs = new HashMap<>();         // userid -> "KEY.channel"
    private static final Map<String, Integer> counts = new HashMap<>();           // endpoint -> requests
    private static final Map<String, Map<String, String>> last = new HashMap<>(); // endpoint -> last parameters

    /** Starts the server once per JVM (later calls do nothing). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            data = map(new Json(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/backend/data.json"))), StandardCharsets.UTF_8)).value());
            char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    /** Forgets what the app posted (users, subscriptions) and the request log. */
    public static synchronized void reset() {
        tokens.clear();
        subs.clear();
        counts.clear();
        last.clear();
    }

    /** The user's subscriptions as the app posted them, "KEY.channel" (incl. "KEY.---EVERYONE---"), sorted. */
    public static synchronized Set<String> subscriptions(String userid) {
        return new TreeSet<>(subs.getOrDefault(userid, Collections.emptySet()));
    }

    /** Requests since start or reset to an endpoint: the first path segment, e.g. "psh_subscribe", "schoolinfo". */
    public static synchronized int requests(String endpoint) {
        return counts.getOrDefault(endpoint, 0);
    }

    /** The parameters (query, then body) of the last request to an endpoint; empty when none. */
    public static synchronized Map<String, String> lastParams(String endpoint) {
        return last.getOrDefault(endpoint, Collections.emptyMap());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : map(new Json(body).value()).entrySet()) p.put(e.getKey(), str(e.getValue()));
        } else form(body, p);
        String[] seg = path.substring(1).split("/");
        Object answer;
        synchronized (StubServer.class) {
            counts.merge(seg[0], 1, Integer::sum);
            last.put(seg[0], p);
            answer = answer(seg[0], seg[seg.length - 1], p);
        }
        byte[] out;
        String type;
        if (answer == null) {
            out = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "image/svg+xml";
        } else {
            out = json(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (Boolean.getBoolean("stub.log"))
            System.err.println("stub " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + p + " -> " + (answer == null ? 404 : 200));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // One answer per endpoint: a Map (sent as JSON), bytes (a file), or null (404).
    private static Object answer(String name, String file, Map<String, String> p) {
        String app = p.getOrDefault("app", p.getOrDefault("school", "")), since = p.getOrDefault("since", ""), uid = p.getOrDefault("userid", "");
        String key = app.split("::")[0];
        Map<String, Object> school = map(map(data.get("schools")).get(key));
        Map<String, Object> chans = school == null ? Collections.emptyMap() : map(school.get("channels"));
        switch (name) {
            case "schoolinfo_v10": {
                Map<String, Object> all = app.equals("MySchoolDay") ? globals() : school == null ? null : info(school);
                if (all == null) return null;
                Map<String, Object> r = since(all, since);
                if (r.isEmpty()) {
                    String k = Collections.max(all.keySet(), Comparator.comparing(x -> updated(all.get(x))));
                    r.put(k, all.get(k));
                }
                return r;
            }
            case "schoolinfo_v11": {
                if (school == null) return new LinkedHashMap<>();
                Map<String, Object> all = info(school);
                String k = p.getOrDefault("infokey", "");
                if (k.isEmpty()) return since(all, since);
                return all.containsKey(k) ? obj(k, all.get(k)) : new LinkedHashMap<>();
            }
            case "calendarupdates_v12": {
                String ch = app.contains("::") ? strip(key, app.substring(app.indexOf("::") + 2)) : null;
                Map<String, Object> rule = school == null ? null : ch == null ? map(school.get("calendar")) : chans.containsKey(ch) ? map(map(chans.get(ch)).get("calendar")) : null;
                if (rule == null) return new LinkedHashMap<>();
                return calendar(rule, ch != null, since.matches("\\d{1,18}") ? Long.parseLong(since) : 0);
            }
            case "courseinfo": {
                Map<String, Object> r = new LinkedHashMap<>();
                if (school != null) for (Object o : list(school.get("courses"))) {
                    List<Object> row = new ArrayList<>();
                    for (String f : COURSE_FIELDS) row.add(str(map(o).get(f)));
                    r.put(str(map(o).get("id")), row);
                }
                return r;
            }
            case "channel_validate": {
                String ch = strip(key, p.getOrDefault("channel", "")), code = p.getOrDefault("code", "").trim(), ok = "no";
                if (ch.equals("_SEARCH_")) {
                    ch = "";
                    for (Map.Entry<String, Object> e : chans.entrySet())
                        if (!code.isEmpty() && code.equals(str(map(e.getValue()).get("code")))) {
                            ch = e.getKey();
                            ok = "yes";
                        }
                } else if (chans.containsKey(ch) && (num(map(map(chans.get(ch)).get("info")).get("private")) == 0 || code.equals(str(map(chans.get(ch)).get("code")))))
                    ok = "yes";
                return obj("validated", ok, "channel", ch);
            }
            case "newsfeed": {
                if (school == null) return new LinkedHashMap<>();
                String feed = strip(key, p.getOrDefault("feed", ""));
                Set<String> vis = visible(key, school, uid);
                boolean onlyDistrict = feed.isEmpty() && "1".equals(p.get("only_district"));
                TreeMap<String, Object> all = new TreeMap<>(Collections.reverseOrder());
                for (Object o : list(school.get("news"))) {
                    String c = str(map(o).get("channel"));
                    if (feed.isEmpty() ? !onlyDistrict && (c.isEmpty() || vis.contains(c)) : c.equals(feed) && vis.contains(c))
                        all.put(stamp(o, ZoneId.systemDefault()) + "_" + String.format("%010d", num(map(o).get("id"))),
                                json(obj("source", c, "content", "1".equals(p.get("nocontent")) ? "" : str(map(o).get("content")))));
                }
                if (onlyDistrict || feed.isEmpty() && "1".equals(p.get("include_district")))
                    for (Object o : list(district(school).get("news")))
                        all.put(stamp(o, ZoneId.systemDefault()) + "_" + String.format("%010d", num(map(o).get("id"))),
                                json(obj("source", "", "content", "1".equals(p.get("nocontent")) ? "" : str(map(o).get("content")))));
                int limit = p.getOrDefault("limit", "").matches("\\d{1,6}") ? Integer.parseInt(p.get("limit")) : 20;
                Map<String, Object> r = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : all.entrySet()) if (r.size() < limit) r.put(e.getKey(), e.getValue());
                return r;
            }
            case "notifications_v9": {
                List<Object> r = new ArrayList<>();
                if (school != null) {
                    Set<String> vis = visible(key, school, uid);
                    for (Object o : newest(school.get("notifications"), ZoneId.systemDefault())) {
                        Map<String, Object> n = map(o);
                        if (str(n.get("channel")).isEmpty() || vis.contains(str(n.get("channel"))))
                            r.add(obj("id", str(n.get("id")), "sent", stamp(n, ZoneId.systemDefault()), "channel", str(n.get("channel")),
                                    "message", str(n.get("message")), "translations", str(n.get("translations"))));
                    }
                }
                return obj("notifications", r);
            }
            case "tweets2": {
                Map<String, Object> r = new LinkedHashMap<>();
                if (school != null) for (Object o : newest(school.get("social"), ZoneOffset.UTC)) {
                    Map<String, Object> t = map(o);
                    String at = stamp(t, ZoneOffset.UTC);
                    if (r.size() < 50) r.put(at + "_" + str(t.get("id")), List.of(str(t.get("id")), at, str(t.get("text")), str(t.get("source")),
                            str(t.get("source_name")), str(school.get("social_account")), str(t.get("meta")), str(t.get("avatar")),
                            list(t.get("media")).isEmpty() ? "" : json(t.get("media")), str(t.get("tracking"))));
                }
                return r;
            }
            case "psh_register": {
                String id = uid, token = p.getOrDefault("fcmtoken", "");
                if (!tokens.containsKey(id)) {
                    id = "";
                    for (Map.Entry<String, String> e : tokens.entrySet()) if (!token.isEmpty() && token.equals(e.getValue())) id = e.getKey();
                    if (id.isEmpty()) id = "U" + nextUser++;
                }
                if (!token.isEmpty() || !tokens.containsKey(id)) tokens.put(id, token);
                subs.putIfAbsent(id, new TreeSet<>());
                return obj("userid", id, "status", "ok");
            }
            case "psh_subscribe":
            case "psh_unsubscribe": {
                Set<String> s = subs.get(uid);
                if (s == null) return obj("status", "error", "error", "unknown user");
                String entry = key + "." + strip(key, p.getOrDefault("channel", ""));
                if (name.equals("psh_subscribe")) s.add(entry);
                else s.remove(entry);
                return obj("status", "ok");
            }
            case "psh_subscriptions":
                return obj("channels", new ArrayList<>(subs.getOrDefault(uid, Collections.emptySet())));
            case "psh_clearsubs":
                if (subs.containsKey(uid)) subs.get(uid).clear();
                return obj("status", "ok");
            case "messagefeed": {
                List<Object> notes = new ArrayList<>(), news = new ArrayList<>(), social = new ArrayList<>();
                if (school != null) {
                    Set<String> sub = subscribed(key, uid);
                    for (Object o : newest(school.get("notifications"), ZoneId.systemDefault())) {
                        Map<String, Object> n = map(o);
                        if (notes.size() < 50 && (str(n.get("channel")).isEmpty() || sub.contains(str(n.get("channel")))))
                            notes.add(obj("id", str(n.get("id")), "sent", stamp(n, ZoneId.systemDefault()), "message", str(n.get("message")), "channel", str(n.get("channel"))));
                    }
                    for (Object o : newest(school.get("news"), ZoneId.systemDefault())) {
                        Map<String, Object> n = map(o);
                        String content = str(n.get("content")), text = content.replaceAll("<[^>]*>", "");
                        if (news.size() < 50 && (str(n.get("channel")).isEmpty() || sub.contains(str(n.get("channel")))))
                            news.add(obj("id", str(n.get("id")), "posttime", stamp(n, ZoneId.systemDefault()), "title", str(n.get("title")), "channel", str(n.get("channel")),
                                    "content", text.length() <= 300 ? content : text.substring(0, 300) + "\u2026"));
                    }
                    for (Object o : newest(school.get("social"), ZoneOffset.UTC)) {
                        Map<String, Object> t = map(o);
                        if (social.size() < 50)
                            social.add(obj("id", str(t.get("id")), "sent", stamp(t, ZoneOffset.UTC), "message", str(t.get("text")), "source", str(t.get("source")),
                                    "sourcename", str(t.get("source_name")), "posted", str(school.get("social_account")), "postedname", str(t.get("meta")),
                                    "img", str(t.get("avatar")), "media", list(t.get("media")).isEmpty() ? "" : json(t.get("media"))));
                    }
                }
                return obj("notifications", notes, "news", news, "social", social);
            }
            case "newspost": {
                if (school == null) return null;
                List<Object> posts = new ArrayList<>(list(school.get("news")));
                posts.addAll(list(district(school).get("news")));
                for (Object o : posts) {
                    Map<String, Object> n = map(o);
                    String c = str(n.get("channel"));
                    if (str(n.get("id")).equals(p.get("post")) && (c.isEmpty() || num(map(map(chans.get(c)).get("info")).get("private")) == 0 || subscribed(key, uid).contains(c)))
                        return obj("id", str(n.get("id")), "posttime", stamp(n, ZoneId.systemDefault()), "title", str(n.get("title")), "channel", c, "content", str(n.get("content")));
                }
                return null;
            }
            case "schoolinfo":   // downloads.campusnews.example/schoolinfo/<watermark file>
                for (Object o : map(data.get("schools")).values())
                    if (!file.isEmpty() && file.equals(str(map(map(o).get("info")).get("watermark"))))
                        return png(str(map(map(o).get("info")).get("appcolor")));
                return null;
            case "weathericons": // assets.example/weathericons/[darktheme/]w_<icon>.svg
                return file.matches("w_[a-z-]+\\.svg") ? ("<svg xmlns='http://www.w3.org/2000/svg' width='64' height='64' viewBox='0 0 64 64'>"
                        + "<circle cx='32' cy='26' r='16' fill='#F5A623'/><text x='32' y='58' font-size='9' text-anchor='middle'>"
                        + file.substring(2, file.length() - 4) + "</text></svg>").getBytes(StandardCharsets.UTF_8) : null;
            default:             // downloads.*.example/<key lower>_handbook.pdf
                Map<String, Object> hs = map(map(data.get("schools")).get(name.replace("_handbook.pdf", "").toUpperCase()));
                return name.matches("[a-z]+_handbook\\.pdf") && hs != null ? pdf(str(hs.get("name")) + " Student Handbook") : null;
        }
    }

    // schoolinfo_v10 for app=MySchoolDay: the global settings plus school_list built from the schools.
    private static Map<String, Object> globals() {
        Map<String, Object> r = new LinkedHashMap<>(map(data.get("global_settings")));
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<String, Object> s : map(data.get("schools")).entrySet()) {
            Map<String, Object> d = district(map(s.getValue()));
            map(map(tree.computeIfAbsent(str(d.get("region")), x -> new TreeMap<>())).computeIfAbsent(str(d.get("name")), x -> new TreeMap<>()))
                    .put(str(map(s.getValue()).get("name")), s.getKey());
        }
        r.put("school_list", obj("value", json(tree), "updated", str(data.get("school_list_updated"))));
        return r;
    }

    // A school's infokeys (docs/data-formats.md 1), each {"value","updated"}: display_name, the data's info, banners
    // with dates from their day offsets, channels, weather.
    private static Map<String, Object> info(Map<String, Object> school) {
        String upd = str(school.get("info_updated"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("display_name", obj("value", str(school.get("name")), "updated", upd));
        for (Map.Entry<String, Object> e : map(school.get("info")).entrySet()) r.put(e.getKey(), obj("value", str(e.getValue()), "updated", upd));
        List<Object> banners = new ArrayList<>();
        for (Object o : list(map(school.get("info")).get("banners"))) {
            Map<String, Object> b = new LinkedHashMap<>(map(o));
            b.put("start", LocalDate.now().plusDays(num(b.get("start"))).toString());
            b.put("end", LocalDate.now().plusDays(num(b.get("end"))).toString());
            banners.add(b);
        }
        r.put("banners", obj("value", json(banners), "updated", LocalDate.now() + " 00:00:00"));
        Map<String, Object> chans = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map(school.get("channels")).entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            for (String f : CHANNEL_FIELDS) c.put(f, "");
            c.put("private", 0L);
            c.put("hidden", 0L);
            c.put("resources", "{\"documents\":{},\"links\":{}}");
            c.putAll(map(map(e.getValue()).get("info")));
            c.put("resources", str(c.get("resources")));
            chans.put(e.getKey(), c);
        }
        r.put("channels", obj("value", json(chans), "updated", upd));
        Map<String, Object> w = map(district(school).get("weather"));
        if (w != null) {
            long now = System.currentTimeMillis() / 1000, midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            map(w.get("currently")).put("time", now);
            for (Object a : list(w.get("alerts"))) map(a).put("time", now);
            for (String part : new String[]{"hourly", "daily"}) {
                List<Object> rows = w.get(part) == null ? List.of() : list(map(w.get(part)).get("data"));
                for (int i = 0; i < rows.size(); i++) map(rows.get(i)).put("time", part.equals("hourly") ? now - now % 3600 + i * 3600L : midnight + i * 86400L);
            }
            r.put("weather", obj("value", json(obj("darksky", json(w))), "updated",
                    LocalDate.now() + String.format(" %02d:00:00", LocalTime.now().getHour())));
        }
        return r;
    }

    // Calendar rows (docs/data-formats.md 3) for today-60 .. today+120, id = today's epoch day * 1000 + row number,
    // so the ids rise each day and the client reloads the rows the run date moved. School rows: weekends
    // WE, weekdays the "cycle" entry (daytype, m, p) counted in weekdays from "cycle_start" (a Monday),
    // then "days" entries at their offset (moved off weekends) replace the fields they give. Events:
    // "events" on today + offset, "weekly" on their weekday. Channel rows: daytype "", only dates with events.
    private static Map<String, Object> calendar(Map<String, Object> rule, boolean channel, long since) {
        LocalDate today = LocalDate.now();
        List<Object> cycle = list(rule.get("cycle"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k <= 180; k++) {
            LocalDate d = today.plusDays(k - 60);
            long id = today.toEpochDay() * 1000 + k;
            Map<String, Object> row = new HashMap<>(Map.of("daytype", "", "m", "", "p", ""));
            if (!channel) {
                long n = d.toEpochDay() - LocalDate.parse(str(rule.get("cycle_start"))).toEpochDay();
                if (d.getDayOfWeek().getValue() > 5) row.put("daytype", "WE");
                else row.putAll(map(cycle.get((int) Math.floorMod(Math.floorDiv(n, 7) * 5 + Math.floorMod(n, 7), (long) cycle.size()))));
                for (Object o : list(rule.get("days"))) if (at(today, o).equals(d)) row.putAll(map(o));
            }
            List<Object> events = new ArrayList<>();
            for (Object o : list(rule.get("events"))) if (today.plusDays(num(map(o).get("offset"))).equals(d)) events.add(event(map(o).get("event")));
            for (Object o : list(rule.get("weekly")))
                if (d.getDayOfWeek().name().equalsIgnoreCase(str(map(o).get("weekday")))) events.add(event(map(o).get("event")));
            if (id <= since || channel && events.isEmpty()) continue;
            r.put(String.format("%010d", id), List.of(d.toString(), str(row.get("daytype")), str(row.get("m")), str(row.get("p")),
                    events.isEmpty() ? "" : json(obj("events", events))));
        }
        return r;
    }

    // today + the item's "offset" days, moved to the next Monday when that is a weekend.
    private static LocalDate at(LocalDate today, Object item) {
        LocalDate d = today.plusDays(num(map(item).get("offset")));
        return d.getDayOfWeek().getValue() > 5 ? d.plusDays(8 - d.getDayOfWeek().getValue()) : d;
    }

    private static Map<String, Object> event(Object e) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String f : EVENT_FIELDS) r.put(f, "");
        r.put("translations", new LinkedHashMap<>());
        r.putAll(map(e));
        return r;
    }

    // "yyyy-MM-dd HH:mm:ss" of an item's "days" (offset from today in the zone) and "at" (HH:mm).
    private static String stamp(Object item, ZoneId zone) {
        return LocalDate.now(zone).plusDays(num(map(item).get("days"))) + " " + str(map(item).get("at")) + ":00";
    }

    private static List<Object> newest(Object items, ZoneId zone) {
        List<Object> r = new ArrayList<>(list(items));
        r.sort(Comparator.comparing((Object o) -> stamp(o, zone)).reversed());
        return r;
    }

    private static Map<String, Object> since(Map<String, Object> all, String since) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : all.entrySet())
            if (since.isEmpty() || updated(e.getValue()).compareTo(since.toLowerCase()) > 0) r.put(e.getKey(), e.getValue());
        return r;
    }

    private static String updated(Object entry) {
        return str(map(entry).get("updated")).toLowerCase();
    }

    private static Map<String, Object> district(Map<String, Object> school) {
        return map(map(data.get("districts")).get(str(school.get("district"))));
    }

    // Channels the user sees: public and not hidden, plus the ones subscribed.
    private static Set<String> visible(String key, Map<String, Object> school, String uid) {
        Set<String> r = subscribed(key, uid);
        for (Map.Entry<String, Object> e : map(school.get("channels")).entrySet()) {
            Map<String, Object> i = map(map(e.getValue()).get("info"));
            if (num(i.get("private")) == 0 && num(i.get("hidden")) == 0) r.add(e.getKey());
        }
        return r;
    }

    private static Set<String> subscribed(String key, String uid) {
        Set<String> r = new TreeSet<>();
        for (String s : subs.getOrDefault(uid, Collections.emptySet())) if (s.startsWith(key + ".")) r.add(s.substring(key.length() + 1));
        return r;
    }

    private static String strip(String key, String channel) {
        return channel.startsWith(key + ".") ? channel.substring(key.length() + 1) : channel;
    }

    // The watermark: a translucent ring in the school's colour.
    private static byte[] png(String color) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x50000000 | Integer.parseInt(color.substring(1), 16), true));
        g.setStroke(new BasicStroke(24));
        g.drawOval(28, 28, 200, 200);
        g.fillOval(88, 88, 80, 80);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    // A one-page PDF showing the title.
    private static byte[] pdf(String title) {
        String text = "BT /F1 20 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    // A value as the client reads it with getString: "" for none, JSON text for objects and arrays.
    private static String str(Object o) {
        return o == null ? "" : o instanceof String ? (String) o : o instanceof Map || o instanceof Collection ? json(o) : String.valueOf(o);
    }

    private static long num(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }

    // JSON writer; non-ASCII is escaped so the body is ASCII whatever charset the client assumes.
    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        b.append('"');
        for (char c : ((String) o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    // JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double.
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int st = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
                    : t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                b.append(c);
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
