package mapserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's map servers (local.mapservice.example/cormorant/local, position.mapservice.example/map_position,
 * download.mapservice.example/MapApp/1.7J tiles, and the same paths behind the WAP gateway 10.0.0.172), reached as an HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). Every answer is computed from the request and mapdata.txt;
 * reply format as unnamed.DataReader and BaseController.finishSearch read it (body = int payload length, payload,
 * ub2 record count, records).
 */
public final class MapServer {
    static final class City { int id; String name; double lon, lat; }
    static final class Poi { int city, kind; String name, addr, phone, cat; double lon, lat; }
    static final class Line { int city; String name, desc; List<Poi> stops = new ArrayList<>(); }
    static final class Plan { String title; double cost; List<Poi> ride = new ArrayList<>(); }

    static final List<City> cities = new ArrayList<>();
    static final List<Poi> pois = new ArrayList<>(), stations = new ArrayList<>();
    static final List<Line> lines = new ArrayList<>();
    static final List<String[]> towers = new ArrayList<>();
    static String[] update, sms;
    static volatile String lastStart, lastEnd;
    /** Test knobs: days the server clock runs ahead (trial days passing), versions added to the U row's latest version. */
    public static volatile int daysAhead, versionsAhead;
    private static ServerSocket server;
    static final int WALK = 1200;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MapServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Binds 127.0.0.1:port (0 = ephemeral), serves on daemon threads, returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getLocalPort();
        if (cities.isEmpty()) load();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket ss = server;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) { /* closed */ }
            }
        });
        return ss.getLocalPort();
    }

    public static synchronized void stop() throws IOException {
        if (server != null) server.close();
        server = null;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "MapServer");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- data
    private static InputStream openData() throws IOException {
        String p = System.getProperty("mapserver.data");
        if (p != null) return new FileInputStream(p);
        InputStream in = MapServer.class.getResourceAsStream("mapdata.txt");
        if (in != null) return in;
        List<File> tries = new ArrayList<>();
        tries.add(new File("stubs/server/mapserver/mapdata.txt"));
        try {
            File classes = new File(MapServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tries.add(new File(classes, "../../stubs/server/mapserver/mapdata.txt"));
        } catch (Exception e) { /* no code source */ }
        for (File f : tries) if (f.isFile()) return new FileInputStream(f);
        throw new IOException("mapdata.txt not found (set -Dmapserver.data=PATH)");
    }

    static void load() throws IOException {
        Map<String, Poi> byName = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(openData(), StandardCharsets.UTF_8))) {
            for (String s; (s = r.readLine()) != null; ) {
                if (s.isEmpty() || s.startsWith("#")) continue;
                String[] f = s.split(",", -1);
                switch (f[0]) {
                    case "C": City c = new City(); c.id = i(f[1]); c.name = f[2]; c.lon = d(f[3]); c.lat = d(f[4]); cities.add(c); break;
                    case "P": pois.add(poi(f[1], f[2], f[3], i(f[4]), f[5], f[6], f[7], f[8])); break;
                    case "S": Poi st = poi(f[1], f[2], "公交站", 3, "", "50000000", f[3], f[4]); stations.add(st); byName.put(f[1] + f[2], st); break;
                    case "L": Line l = new Line(); l.city = i(f[1]); l.name = f[2]; l.desc = f[3];
                        for (String n : f[4].split("\\|")) l.stops.add(byName.get(f[1] + n));
                        lines.add(l); break;
                    case "T": towers.add(f); break;
                    case "U": update = f; break;
                    case "M": sms = f; break;
                }
            }
        }
    }

    private static Poi poi(String city, String name, String addr, int kind, String phone, String cat, String lon, String lat) {
        Poi p = new Poi(); p.city = i(city); p.name = name; p.addr = addr; p.kind = kind; p.phone = phone; p.cat = cat;
        p.lon = d(lon); p.lat = d(lat); return p;
    }

    private static int i(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }

    private static double d(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }

    static double dist(double lon1, double lat1, double lon2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static City city(int id) { for (City c : cities) if (c.id == id) return c; return null; }

    static City nearestCity(double lon, double lat, double max) {
        City best = null;
        for (City c : cities) if (dist(lon, lat, c.lon, c.lat) < max && (best == null
                || dist(lon, lat, c.lon, c.lat) < dist(lon, lat, best.lon, best.lat))) best = c;
        return best;
    }

    // ---------------------------------------------------------------- HTTP
    private static void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = sock.getInputStream();
            String[] req = readLine(in).split(" ");
            Map<String, String> head = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) head.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            byte[] body = readBody(in, head);
            String path = req.length > 1 ? req[1] : "/";
            if (path.startsWith("http://") || path.startsWith("https://")) {
                int slash = path.indexOf('/', path.indexOf("//") + 2);
                path = slash < 0 ? "/" : path.substring(slash);
            }
            if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
            if (Boolean.getBoolean("mapserver.log")) System.err.println("MapServer: " + String.join(" ", req) + " " + new String(body, StandardCharsets.ISO_8859_1).replaceAll("x{8,}$", "x.."));
            OutputStream out = sock.getOutputStream();
            try {
                if ("POST".equals(req[0])) respond(out, 200, "application/octet-stream", api(form(body)));
                else if (path.endsWith(".png")) tile(out, path);
                else respond(out, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
            } catch (IllegalArgumentException e) {
                respond(out, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("MapServer: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) break;
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> head) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) copy(in, b, n);
            readLine(in);
        } else if (head.containsKey("content-length")) {
            copy(in, b, Integer.parseInt(head.get("content-length")));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        for (int c; n-- > 0 && (c = in.read()) >= 0; ) b.write(c);
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String h = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** k=v&...&dummy=xxx, non-ASCII as %XX (UTF-8), ASCII raw: a piece without '=' belongs to the previous value. */
    static Map<String, String> form(byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        String last = null;
        for (String piece : new String(body, StandardCharsets.ISO_8859_1).split("&", -1)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).matches("[A-Za-z_][A-Za-z0-9_]*")) {
                last = piece.substring(0, eq);
                p.put(last, piece.substring(eq + 1));
            } else if (last != null) {
                p.put(last, p.get(last) + "&" + piece);
            }
        }
        p.replaceAll((k, v) -> unescape(v));
        return p;
    }

    private static String unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- API
    static byte[] api(Map<String, String> p) throws IOException {
        String at = p.getOrDefault("at", "");
        Reply r = new Reply();
        if ((p.containsKey("sn") || p.containsKey("sx")) && (p.containsKey("en") || p.containsKey("ex"))) transfer(p, r);
        else if (at.equals("k") && "升级".equals(p.get("k"))) {
            if (update != null && i(p.get("v")) >= 0 && i(p.get("v")) < i(update[1]) + versionsAhead) {
                r.rec(6).str(update[2]).str(update[3]).str(update[4]).data.writeShort(i(update[5]));
            }
        } else if (at.equals("k")) keyword(p, r);
        else if (at.equals("s")) nearby(p, r);
        else if (at.equals("b")) busLine(p, r);
        else if (at.equals("lm")) cell(p, r);
        else if (at.equals("g")) trial(r);
        else throw new IllegalArgumentException("unknown request at=" + at);
        return r.body();
    }

    /** A reply under construction: payload written to data, records to rec. */
    static final class Reply {
        ByteArrayOutputStream pay = new ByteArrayOutputStream(), recs = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(pay);
        int count;

        Reply rec(int tag) throws IOException {
            count++;
            data = new DataOutputStream(recs);
            data.writeByte(tag);
            return this;
        }

        Reply str(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            data.writeShort(b.length);
            data.write(b);
            return this;
        }

        Reply ints(int... v) throws IOException { for (int x : v) data.writeInt(x); return this; }

        Reply shorts(int... v) throws IOException { for (int x : v) data.writeShort(x); return this; }

        Reply full(Poi q, String title) throws IOException {
            str(q.name).str(title);
            data.writeByte(q.kind);
            return str(q.phone).ints(e5(q.lon), e5(q.lat));
        }

        Reply place(Poi q, int bx, int by) throws IOException { return ints(e5(q.lon) - bx, e5(q.lat) - by); }

        Reply named(Poi q, int bx, int by) throws IOException { return str(q.name).place(q, bx, by); }

        byte[] body() throws IOException {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(all);
            byte[] pl = pay.toByteArray();
            if (pl.length == 0 && count == 0) return new byte[0];
            o.writeInt(pl.length);
            o.write(pl);
            o.writeShort(count);
            o.write(recs.toByteArray());
            return all.toByteArray();
        }
    }

    static int e5(double deg) { return (int) Math.round(deg * 100000); }

    private static boolean matches(Poi q, String k) { return k.isEmpty() || q.name.contains(k) || q.addr.contains(k); }

    /** Keyword search in city c (unknown c: all cities), payload [short total if w=1] short n, n full places; no c: nationwide, LZW. */
    static void keyword(Map<String, String> p, Reply r) throws IOException {
        String k = p.getOrDefault("k", "").trim();
        boolean nation = !p.containsKey("c");
        City c = city(i(p.get("c")));
        List<Poi> hits = new ArrayList<>();
        for (Poi q : pois) if ((c == null || q.city == c.id) && matches(q, k)) hits.add(q);
        List<Poi> page = page(hits, p);
        if (nation) {
            Reply inner = new Reply();
            inner.data.write(new byte[6]);
            inner.shorts(hits.size(), page.size());
            for (Poi q : page) inner.full(q, q.addr);
            inner.data.flush();
            r.data.write(lzw(inner.pay.toByteArray()));
        } else {
            if ("1".equals(p.get("w"))) r.shorts(hits.size());
            r.shorts(page.size());
            for (Poi q : page) r.full(q, q.addr);
        }
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = Math.max(0, i(p.getOrDefault("i", "0"))), n = i(p.getOrDefault("s", "10"));
        if (n < 0) n = 10;
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + n));
    }

    /** Nearby search: places within r metres of x,y (or of the place named cn), category t (0 = all), keyword k, nearest first;
     *  sent untitled: POICollectionTest compares an untitled (named-pool) copy with the selected result by title. */
    static void nearby(Map<String, String> p, Reply r) throws IOException {
        double x = d(p.getOrDefault("x", "")), y = d(p.getOrDefault("y", ""));
        if (Double.isNaN(x) || Double.isNaN(y)) {
            Poi at = find(p.getOrDefault("cn", ""), i(p.get("c")));
            if (at != null) { x = at.lon; y = at.lat; }
        }
        final double cx = x, cy = y;
        int radius = i(p.getOrDefault("r", "3000"));
        String t = p.getOrDefault("t", "0").replaceAll("0+$", "");
        String k = p.getOrDefault("k", "").trim();
        List<Poi> hits = new ArrayList<>();
        for (Poi q : pois) if (q.cat.startsWith(t) && matches(q, k) && dist(cx, cy, q.lon, q.lat) <= radius) hits.add(q);
        hits.sort(Comparator.comparingDouble(q -> dist(cx, cy, q.lon, q.lat)));
        List<Poi> page = page(hits, p);
        if ("1".equals(p.get("w"))) r.shorts(hits.size());
        r.shorts(page.size());
        for (Poi q : page) r.full(q, "");
    }

    private static Poi find(String name, int city) {
        for (Poi q : pois) if (q.name.equals(name) && (city < 0 || q.city == city)) return q;
        for (Poi q : pois) if (!name.isEmpty() && q.name.contains(name) && (city < 0 || q.city == city)) return q;
        return null;
    }

    /** City of a request: c, else the city nearest to the given coordinates. */
    private static City requestCity(Map<String, String> p, double lon, double lat) {
        City c = city(i(p.get("c")));
        return c != null ? c : nearestCity(lon, lat, 100000);
    }

    private static List<Line> cityLines(City c) {
        List<Line> l = new ArrayList<>();
        if (c != null) for (Line x : lines) if (x.city == c.id) l.add(x);
        return l;
    }

    /** Bus lines whose name contains k, paged by i/s; no lines in the city: 4 bytes (short 0, short 0). */
    static void busLine(Map<String, String> p, Reply r) throws IOException {
        City c = requestCity(p, Double.NaN, Double.NaN);
        List<Line> all = cityLines(c);
        if (all.isEmpty()) { r.shorts(0, 0); return; }
        String k = p.getOrDefault("k", "").trim();
        List<Line> hits = new ArrayList<>();
        for (Line l : all) if (l.name.contains(k) || k.contains(l.name)) hits.add(l);
        int bx = e5(c.lon), by = e5(c.lat);
        r.shorts(5).ints(0, 1, 0, bx, by);
        List<Line> page = page(hits, p);
        r.shorts(hits.size(), page.size());
        for (Line l : page) {
            r.str(l.name).data.writeByte(0);
            r.ints(0).str(l.desc).shorts(l.stops.size());
            for (Poi s : l.stops) r.place(s, bx, by);
            r.shorts(l.stops.size());
            for (Poi s : l.stops) r.named(s, bx, by);
            r.place(centre(l.stops), bx, by);
        }
    }

    static Poi centre(List<Poi> pts) {
        double x0 = 1e9, x1 = -1e9, y0 = 1e9, y1 = -1e9;
        for (Poi q : pts) { x0 = Math.min(x0, q.lon); x1 = Math.max(x1, q.lon); y0 = Math.min(y0, q.lat); y1 = Math.max(y1, q.lat); }
        Poi c = new Poi(); c.lon = (x0 + x1) / 2; c.lat = (y0 + y1) / 2; return c;
    }

    /** Bus transfer: candidates (struct 1) unless both ends are located or match exactly, then plans (struct 2). */
    static void transfer(Map<String, String> p, Reply r) throws IOException {
        if (p.containsKey("sn")) lastStart = p.get("sn");
        if (p.containsKey("en")) lastEnd = p.get("en");
        double sx = d(p.getOrDefault("sx", "")), sy = d(p.getOrDefault("sy", ""));
        City c = requestCity(p, sx, sy);
        if (c == null && !Double.isNaN(d(p.getOrDefault("ex", "")))) c = nearestCity(d(p.get("ex")), d(p.get("ey")), 100000);
        if (cityLines(c).isEmpty()) { r.shorts(0, 0); return; }
        List<Poi> from = end(p, "s", c), to = end(p, "e", c);
        int bx = e5(c.lon), by = e5(c.lat);
        if (from.size() != 1 || to.size() != 1 || from.get(0) == null || to.get(0) == null) {
            r.shorts(5).ints(0, 1, 0, bx, by);
            for (List<Poi> l : new List[] { from, to }) {
                l.remove(null);
                r.shorts(l.size());
                for (Poi q : l) r.named(q, bx, by);
            }
            return;
        }
        Poi a = from.get(0), b = to.get(0);
        List<Plan> plans = plans(a, b, c);
        List<Plan> page = page(plans, p);
        r.shorts(5).ints(0, 2, 0, bx, by).shorts(page.size());
        for (Plan pl : page) {
            r.data.writeByte(0);
            r.ints(0).str(pl.title).shorts(pl.ride.size() + 2);
            r.place(a, bx, by);
            for (Poi s : pl.ride) r.place(s, bx, by);
            r.place(b, bx, by).shorts(pl.ride.size());
            for (Poi s : pl.ride) r.named(s, bx, by);
            List<Poi> all = new ArrayList<>(pl.ride);
            all.add(a);
            all.add(b);
            r.place(centre(all), bx, by);
        }
    }

    /** One end: located point or exact station name (a single entry), else candidate stations and places (null-marked list). */
    private static List<Poi> end(Map<String, String> p, String side, City c) {
        List<Poi> l = new ArrayList<>();
        double x = d(p.getOrDefault(side + "x", "")), y = d(p.getOrDefault(side + "y", ""));
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            Poi q = new Poi(); q.name = side.equals("s") ? "起点" : "终点"; q.lon = x; q.lat = y; l.add(q);
            return l;
        }
        String n = p.getOrDefault(side + "n", "").trim();
        for (Poi s : stations) if (s.city == c.id && s.name.equals(n)) { l.add(s); return l; }
        for (Poi s : stations) if (s.city == c.id && !n.isEmpty() && s.name.contains(n)) l.add(s);
        for (Poi s : pois) if (s.city == c.id && !n.isEmpty() && s.name.contains(n)) l.add(s);
        l.add(null);
        return l;
    }

    /** Direct plans and one-transfer plans (between lines without a direct plan) from stations near a to stations near b. */
    static List<Plan> plans(Poi a, Poi b, City c) {
        Map<String, Plan> best = new LinkedHashMap<>();
        for (Line l1 : cityLines(c)) {
            for (Poi s : l1.stops) {
                if (dist(a.lon, a.lat, s.lon, s.lat) > WALK) continue;
                for (Poi e : l1.stops) if (e != s && dist(b.lon, b.lat, e.lon, e.lat) <= WALK)
                    keep(best, l1.name, a, b, ride(l1, s, e), 0, l1.name + "：" + s.name + "上车，" + e.name + "下车");
                for (Poi x : l1.stops) {
                    if (x == s) continue;
                    for (Line l2 : cityLines(c)) {
                        if (l2 == l1 || !l2.stops.contains(x)) continue;
                        for (Poi e : l2.stops) if (e != x && dist(b.lon, b.lat, e.lon, e.lat) <= WALK) {
                            List<Poi> rd = ride(l1, s, x), rd2 = ride(l2, x, e);
                            rd.addAll(rd2.subList(1, rd2.size()));
                            keep(best, l1.name + "/" + l2.name, a, b, rd, 1, l1.name + "→" + l2.name + "：" + s.name + "上车，" + x.name + "换乘，" + e.name + "下车");
                        }
                    }
                }
            }
        }
        best.keySet().removeIf(k -> k.contains("/") && (best.containsKey(k.split("/")[0]) || best.containsKey(k.split("/")[1])));
        List<Plan> l = new ArrayList<>(best.values());
        l.sort(Comparator.comparingDouble((Plan q) -> q.cost));
        for (Plan q : l) q.title += "，共" + (q.ride.size() - 1) + "站";
        return l;
    }

    /** Cost: a stop 1, a transfer 4, 300 m on foot 1; keeps the cheapest plan per line combination. */
    private static void keep(Map<String, Plan> best, String key, Poi a, Poi b, List<Poi> ride, int transfers, String title) {
        Poi s = ride.get(0), e = ride.get(ride.size() - 1);
        double cost = ride.size() + 4 * transfers + (dist(a.lon, a.lat, s.lon, s.lat) + dist(b.lon, b.lat, e.lon, e.lat)) / 300;
        Plan old = best.get(key);
        if (old != null && old.cost <= cost) return;
        Plan p = new Plan(); p.title = title; p.cost = cost; p.ride = ride;
        best.put(key, p);
    }

    private static List<Poi> ride(Line l, Poi from, Poi to) {
        int i = l.stops.indexOf(from), j = l.stops.indexOf(to), step = i <= j ? 1 : -1;
        List<Poi> r = new ArrayList<>();
        for (int k = i; k != j + step; k += step) r.add(l.stops.get(k));
        return r;
    }

    /** Cell tower position: known tower (or one of its LAC), coordinates scrambled as the client unscrambles them. */
    static void cell(Map<String, String> p, Reply r) throws IOException {
        String[] hit = null;
        int acc = 0;
        for (String[] t : towers) {
            boolean lac = i(t[1]) == i(p.get("mcc")) && i(t[2]) == i(p.get("mnc")) && i(t[3]) == i(p.get("lac")) && i(t[3]) >= 0;
            if (lac && i(t[4]) == i(p.get("ci"))) { hit = t; acc = i(t[7]); break; }
            if (lac && hit == null) { hit = t; acc = 4 * i(t[7]); }
        }
        r.data.write(new byte[7]);
        if (hit == null) { r.ints(1); return; }
        int lat = (int) Math.round(d(hit[6]) * 1e6) ^ 0x196290e8, lon = (int) Math.round(d(hit[5]) * 1e6);
        r.ints(0, Integer.rotateRight(lat, 5), lon ^ 0x2bc2ef60, acc, 0);
    }

    /** Registration: records 4 SmsConfig (layout in unnamed/SmsConfig.java), 5 server time, 1/2 last start/end. */
    static void trial(Reply r) throws IOException {
        String[] m = sms;
        r.rec(4);
        r.data.writeByte(i(m[1]));
        r.ints(i(m[2]), i(m[3]), i(m[4]), i(m[5]), i(m[6])).str(m[7]).str(m[8]).str(m[9]).str(m[10]).str(m[11]);
        for (int k = 12; k < 21; k += 3) r.ints(i(m[k])).shorts(i(m[k + 1])).str(m[k + 2]);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, daysAhead);
        r.rec(5).shorts(now.get(Calendar.YEAR));
        for (int f : new int[] { now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND) }) r.data.writeByte(f);
        if (lastStart != null) r.rec(1).str(lastStart);
        if (lastEnd != null) r.rec(2).str(lastEnd);
    }

    /** LZW with 12-bit codes, two codes in three bytes, each byte's high nibble XORed with its low one (LzwDecompressor). */
    static byte[] lzw(byte[] in) {
        List<Integer> codes = new ArrayList<>();
        Map<Integer, Integer> dict = new HashMap<>();
        int next = 256;
        int w = -1;
        for (byte bt : in) {
            int c = bt & 0xFF;
            if (w < 0) { w = c; continue; }
            Integer k = dict.get(w << 8 | c);
            if (k != null) { w = k; continue; }
            codes.add(w);
            if (next < 4096) dict.put(w << 8 | c, next++);
            w = c;
        }
        if (w >= 0) codes.add(w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int j = 0; j < codes.size(); j += 2) {
            int c1 = codes.get(j);
            out.write(mix(c1 >> 4));
            if (j + 1 < codes.size()) {
                int c2 = codes.get(j + 1);
                out.write(mix((c1 & 0xF) << 4 | c2 >> 8));
                out.write(mix(c2 & 0xFF));
            } else out.write(mix((c1 & 0xF) << 4));
        }
        return out.toByteArray();
    }

    private static int mix(int b) { return (b ^ (b & 0xF) << 4) & 0xFF; }

    // ---------------------------------------------------------------- tiles
    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)_(\\d+)/(\\d)_(\\d)\\.png$");

    /** Tile z/(x/10)_(y/10)/(x%10)_(y%10).png: 4-byte little-endian city id + a PNG drawn from the data; 404 without a city. */
    static void tile(OutputStream out, String path) throws IOException {
        Matcher m = TILE.matcher(path);
        int z = m.find() ? i(m.group(1)) : -1;
        long x = z < 0 ? -1 : i(m.group(2)) * 10L + i(m.group(4)), y = z < 0 ? -1 : i(m.group(3)) * 10L + i(m.group(5));
        City c = null;
        if (z >= 0 && z <= 23 && x < (1L << z) && y < (1L << z)) {
            double w = 128.0 * (1L << z);
            for (City k : cities) if (c == null && (long) (px(k.lon, z) / 128) == x && (long) (py(k.lat, z) / 128) == y) c = k;
            if (c == null) c = nearestCity(lon(x * 128 + 64, w), lat(y * 128 + 64, w), 60000);
        }
        if (c == null) { respond(out, 404, "text/plain", "no map here".getBytes(StandardCharsets.US_ASCII)); return; }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] { (byte) c.id, (byte) (c.id >> 8), (byte) (c.id >> 16), (byte) (c.id >> 24) });
        ImageIO.write(draw(z, x * 128, y * 128), "png", b);
        respond(out, 200, "image/png", b.toByteArray());
    }

    static double px(double lon, int z) { return (lon + 180) / 360 * 128 * (1L << z); }

    static double py(double lat, int z) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 128 * (1L << z);
    }

    static double lon(double px, double w) { return px / w * 360 - 180; }

    static double lat(double py, double w) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / w)))); }

    /** Streets on a round lon/lat grid, bus lines (blue), stations (white), places (red). */
    static BufferedImage draw(int z, long ox, long oy) {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, 128, 128);
        double w = 128.0 * (1L << z), perDeg = w / 360, step = 0.001;
        for (int k = 0; step * perDeg < 48; k++) step *= k % 3 == 1 ? 2.5 : 2;
        double lon0 = lon(ox, w), lat0 = lat(oy + 128, w);
        g.setStroke(new BasicStroke(z >= 14 ? 4 : 2));
        g.setColor(Color.WHITE);
        for (double v = Math.floor(lon0 / step) * step; px(v, z) - ox < 128; v += step) {
            int sx = (int) (px(v, z) - ox);
            g.drawLine(sx, 0, sx, 128);
        }
        for (double v = Math.floor(lat0 / step) * step; oy - py(v, z) < 1; v += step) {
            int sy = (int) (py(v, z) - oy);
            g.drawLine(0, sy, 128, sy);
        }
        if (z >= 10) {
            g.setStroke(new BasicStroke(z >= 14 ? 3 : 2));
            g.setColor(new Color(0x3366CC));
            for (Line l : lines) for (int k = 1; k < l.stops.size(); k++) {
                Poi s = l.stops.get(k - 1), e = l.stops.get(k);
                g.drawLine((int) (px(s.lon, z) - ox), (int) (py(s.lat, z) - oy), (int) (px(e.lon, z) - ox), (int) (py(e.lat, z) - oy));
            }
            for (Poi s : stations) dot(g, s, z, ox, oy, Color.WHITE, 3);
        }
        if (z >= 12) for (Poi q : pois) dot(g, q, z, ox, oy, new Color(0xE04040), 3);
        for (City c : cities) dot(g, c.lon, c.lat, z, ox, oy, Color.DARK_GRAY, 4);
        g.dispose();
        return img;
    }

    private static void dot(Graphics2D g, Poi q, int z, long ox, long oy, Color col, int r) { dot(g, q.lon, q.lat, z, ox, oy, col, r); }

    private static void dot(Graphics2D g, double lon, double lat, int z, long ox, long oy, Color col, int r) {
        int x = (int) (px(lon, z) - ox), y = (int) (py(lat, z) - oy);
        if (x < -r || y < -r || x > 128 + r || y > 128 + r) return;
        g.setColor(col);
        g.fillOval(x - r, y - r, 2 * r, 2 * r);
        g.setColor(Color.DARK_GRAY);
        g.drawOval(x - r, y - r, 2 * r, 2 * r);
    }
}
