// Stand-in for the museum's web service WebServiceForIPAD.asmx (current JSON envelope and the older
// XML-wrapped replies), the booking host's queryActivityListByType, the AMap indoor route REST
// service and the beacon vendor's licence server (which always refuses). Test code only: it runs on
// 127.0.0.1 on a free port and keeps its state in memory, seeded from seed.json beside this file.
package com.dorrotec.suzhou.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * {@link #start()} answers the base URL; {@link #pointSettings()} points the app's base-address
 * settings at it. Web methods are the methods below that take a {@link Req} and answer a
 * {@link Reply}; the request path's last segment names one, in any letter case.
 */
public class MuseumServer {
    private static final String SEED_HOST = "http://seed.host";
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private static final String[] CONTENT = {"collections", "tempShows", "activities"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Method> methods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> sentCodes = new HashMap<>(), liveCodes = new HashMap<>(), sentTexts = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Random random = new Random();
    private Clock clock = Clock.systemDefaultZone();
    private volatile boolean down;
    private JsonObject db;
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;
    private String base;

    public MuseumServer() {
        for (Method m : MuseumServer.class.getDeclaredMethods())
            if (m.getReturnType() == Reply.class && Arrays.equals(m.getParameterTypes(), new Class<?>[]{Req.class}))
                methods.put(m.getName(), m);
    }

    // ------------------------------------------------------------------ public API for hosts

    /** Loads the seed, listens on 127.0.0.1 and a free port, and answers the base URL. */
    public synchronized String start() throws IOException {
        db = loadSeed();
        InetAddress loop = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "museum-server"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(loop, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(0, 50, loop);
        base = "http://127.0.0.1:" + front.getLocalPort();
        RequestLineMender.serve(front, http.getAddress().getPort(), pool);
        return base;
    }

    public synchronized void stop() {
        try { if (front != null) front.close(); } catch (IOException ignored) { }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        front = null; http = null; pool = null;
    }

    public String baseUrl() { return base; }
    public int port() { return Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)); }
    public String apiUrl() { return base + "/WebServiceForIPAD.asmx/"; }
    public String legacyUrl() { return base + "/legacy/WebServiceForIPAD.asmx/"; }
    public String bookingUrl() { return base + "/api/sw-cms/api/queryActivityListByType"; }

    /** Sets the system properties the app reads its base addresses from to this server. */
    public void pointSettings() {
        System.setProperty("suzhou.api.url", apiUrl());
        System.setProperty("suzhou.http.url", apiUrl());
        System.setProperty("suzhou.services.url", legacyUrl());
        System.setProperty("suzhou.booking.url", bookingUrl());
        System.setProperty("suzhou.amap.url", base);
        System.setProperty("suzhou.beacon.url", base);
        System.setProperty("suzhou.media.url", base + "/img/");
        System.setProperty("suzhou.pano.url", base + "/pano/"); // no pano service here: its lookups (<this>/GetPanoByID/...) are answered 404; the museum tab's default tour <this>vtour/tour.aspx is a page
    }

    /** The last SMS code sent to this phone (what the phone would receive), or null. */
    public synchronized String lastCode(String phone) { return sentCodes.get(phone); }

    /** The SMS gateway's sender number, and the text of the last SMS sent to this phone (or null). */
    public static final String SMS_FROM = "106907928361978";
    public synchronized String lastSms(String phone) { return sentTexts.get(phone); }

    /** The live state (seed plus changes); hosts may read or adjust it while holding this server's lock. */
    public JsonObject state() { return db; }

    /** Replaces the clock that dates, booking windows and sign-in windows are judged by. */
    public synchronized void setClock(Clock clock) { this.clock = clock; }

    /** While down, every request is answered 503, as a service that cannot be reached fails. */
    public void setDown(boolean down) { this.down = down; }

    // ------------------------------------------------------------------ HTTP

    static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final boolean legacy;
        Req(boolean legacy) { this.legacy = legacy; }
        String get(String... keys) {
            for (String k : keys) { String v = p.get(k); if (v != null && !v.trim().isEmpty() && !"null".equals(v.trim())) return v.trim(); }
            return "";
        }
        int num(String k, int d) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return d; } }
    }

    static final class Reply {
        final JsonElement data; final String msg; final boolean bare;
        Reply(JsonElement data, String msg, boolean bare) { this.data = data; this.msg = msg; this.bare = bare; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) { send(ex, 503, "text/plain; charset=utf-8", text("service unavailable")); return; }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("/+", "/");
            String last = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(path.startsWith("/legacy/"));
            params(r.p, ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) flatten(r.p, JsonParser.parseString(text).getAsJsonObject()); else params(r.p, text);
            if (path.startsWith("/img/")) send(ex, 200, "image/png", png(last));
            else if (path.startsWith("/qr/")) send(ex, 200, "image/png", qr(last.replaceFirst("\\.png$", "")));
            else if (path.startsWith("/avatar/") && avatars.containsKey(last.replaceFirst("\\..*$", "")))
                send(ex, 200, "image/jpeg", avatars.get(last.replaceFirst("\\..*$", "")));
            else if (path.startsWith("/files/")) send(ex, 200, "application/octet-stream", ("file " + last + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith(".html") || path.endsWith(".aspx")) send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + last
                    + "</title></head><body><h1>" + last + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith("/v3/indoor/indoorroute")) send(ex, 200, "application/json; charset=utf-8", text(route(r)));
            else if (path.startsWith("/rest/")) send(ex, 200, "application/json; charset=utf-8", text("{\"code\":401,\"title\":\"APPKEY验证失败\"}"));
            else if (last.equalsIgnoreCase("queryActivityListByType")) {
                Reply y = call("queryActivityListByType", r);
                JsonObject o = new JsonObject();
                o.add("data", y.data == null ? new JsonPrimitive("") : y.data);
                o.addProperty("msg", y.msg);
                send(ex, 200, "application/json; charset=utf-8", text(gson.toJson(o)));
            } else if (path.toLowerCase().contains(".asmx/") && methods.containsKey(last)) {
                Reply y = call(last, r);
                if (r.legacy) send(ex, 200, "text/xml; charset=utf-8", xml(y));
                else if (y.bare) send(ex, 200, "application/json; charset=utf-8", text(gson.toJson(y.data)));
                else {
                    JsonObject o = new JsonObject();
                    o.addProperty("method", methods.get(last).getName());
                    o.addProperty("dataSource", y.data == null ? "" : y.data.isJsonPrimitive() ? y.data.getAsString() : gson.toJson(y.data));
                    o.addProperty("message", y.msg);
                    send(ex, 200, "application/json; charset=utf-8", text(gson.toJson(o)));
                }
            } else send(ex, 404, "text/plain; charset=utf-8", text("no such path: " + path));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", text(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Reply call(String name, Req r) throws Exception {
        try {
            synchronized (this) { return (Reply) methods.get(name).invoke(this, r); }
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void params(Map<String, String> p, String query) {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void flatten(Map<String, String> p, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getValue().isJsonObject()) flatten(p, e.getValue().getAsJsonObject());
            else if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
    }

    private byte[] text(String s) { return s.replace(SEED_HOST, base).getBytes(StandardCharsets.UTF_8); }

    /** The older envelope: the ASMX string element around the JSON, or around the message text. */
    private byte[] xml(Reply y) {
        String inner = y.data != null && !y.data.isJsonPrimitive() ? gson.toJson(y.data)
                : !y.msg.isEmpty() ? y.msg : y.data != null ? y.data.getAsString() : "无数据";
        inner = inner.replace(SEED_HOST, base).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + inner + "</string>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[160 * 120];
        Arrays.fill(px, java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        img.setRGB(0, 0, 160, 120, px, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] qr(String content) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ seed and state helpers

    private JsonObject loadSeed() throws IOException {
        File f = new File(System.getProperty("suzhou.seed", "stubs/server/seed.json"));
        if (!f.isFile()) {
            try {
                File classes = new File(MuseumServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                f = new File(classes, "../../stubs/server/seed.json");
            } catch (Exception ignored) { }
        }
        String text = Files.readString(f.toPath());
        // {d+N} is the date N days from today, {y-N} the year N years back.
        Matcher m = Pattern.compile("\\{([dy])([+-]\\d+)?\\}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int k = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
            m.appendReplacement(sb, m.group(1).equals("d") ? today().plusDays(k).format(D) : String.valueOf(today().getYear() + k));
        }
        m.appendTail(sb);
        return JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    private LocalDate today() { return LocalDate.now(clock); }
    private LocalDateTime now() { return LocalDateTime.now(clock); }
    private String nowText() { return now().format(DT); }

    private static LocalDate date(String s) {
        try { return LocalDate.parse(s.trim().substring(0, 10), D); } catch (RuntimeException e) { return null; }
    }

    private static LocalDateTime time(String s) {
        try { return LocalDateTime.parse(s.trim().substring(0, 16), DT); } catch (RuntimeException e) {
            LocalDate d = date(s);
            return d == null ? null : d.atStartOfDay();
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** The first non-empty value among the keys, whatever their letter case. */
    private static String ci(JsonObject o, String... keys) {
        for (String k : keys)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !s(o, e.getKey()).isEmpty()) return s(o, e.getKey());
        return "";
    }

    private List<JsonObject> all(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private Stream<JsonObject> where(String table, String key, String value) {
        return all(table).stream().filter(o -> s(o, key).equals(value));
    }

    private JsonObject find(String table, String key, String value) {
        return value.isEmpty() ? null : where(table, key, value).findFirst().orElse(null);
    }

    private JsonObject add(String table, JsonObject o) {
        all(table);
        db.getAsJsonArray(table).add(o);
        return o;
    }

    private void remove(String table, JsonObject o) {
        JsonArray a = db.getAsJsonArray(table);
        for (int i = 0; i < a.size(); i++) if (a.get(i) == o) { a.remove(i); return; }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        return l;
    }

    private static String guid() { return UUID.randomUUID().toString(); }

    private int seq() {
        int k = n(db, "seq") + 1;
        db.addProperty("seq", k);
        return k;
    }

    private int count(String key) { return n(db.getAsJsonObject("counters"), key); }

    private void bump(String key) {
        if (!db.has("counters")) db.add("counters", new JsonObject());
        db.getAsJsonObject("counters").addProperty(key, count(key) + 1);
    }

    private static Reply ok(Object data, String msg) {
        JsonElement e = data instanceof JsonElement ? (JsonElement) data
                : data instanceof List ? array((List<JsonObject>) data) : new JsonPrimitive(String.valueOf(data));
        return new Reply(e, msg, false);
    }

    private static Reply fail(String msg) { return new Reply(null, msg, false); }

    private static Reply list(List<? extends JsonElement> l) { return l.isEmpty() ? fail("无数据") : ok(array(l), "查询成功"); }

    /** For lists the older screens hand straight to Gson: there an empty list is "[]", not 无数据. */
    private static Reply rows(Req r, List<? extends JsonElement> l) { return r.legacy && l.isEmpty() ? ok(new JsonArray(), "") : list(l); }

    private static Reply page(Req r, List<JsonObject> l) {
        int size = Math.max(1, r.num("pagesize", 10)), from = (Math.max(1, r.num("pageindex", 1)) - 1) * size;
        return from >= l.size() ? fail("无数据") : ok(array(l.subList(from, Math.min(l.size(), from + size))), "查询成功");
    }

    private static String html(JsonElement contents) {
        StringBuilder sb = new StringBuilder();
        if (contents != null && contents.isJsonArray())
            for (JsonElement e : contents.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                sb.append("img".equals(ci(o, "Type")) ? "<p><img src=\"" + ci(o, "Value") + "\"/></p>" : "<p>" + ci(o, "Value") + "</p>");
            }
        return sb.toString();
    }

    private static List<String> images(JsonElement contents) {
        List<String> l = new ArrayList<>();
        if (contents != null && contents.isJsonArray())
            for (JsonElement e : contents.getAsJsonArray()) if ("img".equals(ci(e.getAsJsonObject(), "Type"))) l.add(ci(e.getAsJsonObject(), "Value"));
        return l;
    }

    // ------------------------------------------------------------------ content: counts, favourites, comments

    private String table(String guid) {
        for (String t : CONTENT) if (find(t, "Guid", guid) != null) return t;
        return null;
    }

    private String title(JsonObject o) { return s(o, "Title") + s(o, "TempName") + (o.has("TempName") || o.has("Title") ? "" : s(o, "Name")); }

    private JsonObject favourite(String objGuid, String user) {
        return user.isEmpty() ? null : where("favorites", "ObjGuid", objGuid).filter(f -> s(f, "UserGuid").equals(user)).findFirst().orElse(null);
    }

    private JsonObject counts(String guid, String user) {
        JsonObject fav = favourite(guid, user);
        return obj("AllCommentCount", where("comments", "CommentID", guid).count(), "ShareCount", count("share:" + guid),
                "FavoriteGuid", fav == null ? "" : s(fav, "Guid"), "FavoriteCount", where("favorites", "ObjGuid", guid).count(),
                "ViewCount", count("view:" + guid));
    }

    private JsonObject counted(JsonObject o, String user) {
        JsonObject c = o.deepCopy();
        counts(s(o, "Guid"), user).entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        return c;
    }

    private JsonObject out(String table, JsonObject o, String user) {
        return table.equals("activities") ? act(o, user) : counted(o, user);
    }

    Reply refreshCount(Req r) {
        String g = r.get("objGuid", "guid");
        if (table(g) == null) return fail("无数据");
        bump("view:" + g);
        return ok(counts(g, r.get("userGuid")), "查询成功");
    }

    Reply refreshActity(Req r) { return refreshCount(r); }

    Reply sumShare(Req r) {
        String g = r.get("guid");
        if (table(g) == null) return fail("分享对象不存在");
        bump("share:" + g);
        return ok("true", "分享成功");
    }

    Reply addFav(Req r) {
        String g = r.get("objGuid"), u = r.get("userGuid");
        if (user(u) == null) return fail("请先登录");
        String t = table(g);
        if (t == null) return fail("收藏对象不存在");
        if (favourite(g, u) != null) return fail("重复收藏");
        JsonObject f = add("favorites", obj("Guid", guid(), "UserGuid", u, "ObjGuid", g, "Table", t, "Type", r.num("type", 0), "Time", nowText()));
        return ok(s(f, "Guid"), "收藏成功");
    }

    Reply deleteFav(Req r) {
        JsonObject f = find("favorites", "Guid", r.get("FavGuid"));
        if (f == null) return fail("取消收藏失败");
        remove("favorites", f);
        return ok("true", "取消收藏成功");
    }

    private Reply favourites(Req r, String table) {
        String u = r.get("userGuid");
        return page(r, where("favorites", "UserGuid", u).filter(f -> s(f, "Table").equals(table))
                .sorted(Comparator.comparing((JsonObject f) -> s(f, "Time")).reversed())
                .map(f -> find(table, "Guid", s(f, "ObjGuid"))).filter(o -> o != null).map(o -> out(table, o, u)).collect(Collectors.toList()));
    }

    Reply getFavoriteCollection(Req r) { return favourites(r, "collections"); }
    Reply getFavoriteTempDisplay(Req r) { return favourites(r, "tempShows"); }
    Reply getFavoriteActivity(Req r) { return favourites(r, "activities"); }

    Reply SaveComment(Req r) {
        String text = r.get("Comment"), g = r.get("ActivityGuid", "CommentID", "objGuid"), u = r.get("VisitorGuid", "userGuid");
        if (text.isEmpty()) return fail("评论内容不能为空");
        if (user(u) == null) return fail("请先登录");
        if (table(g) == null) return fail("评论对象不存在");
        add("comments", obj("Guid", guid(), "CommentID", g, "UserGuid", u, "Type", r.num("Type", 0), "Comment", text, "ReplayTime", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return ok("true", "评论成功");
    }

    private JsonObject comment(JsonObject c) {
        JsonObject u = user(s(c, "UserGuid"));
        String t = table(s(c, "CommentID"));
        return obj("Guid", s(c, "Guid"), "CommentName", t == null ? "" : title(find(t, "Guid", s(c, "CommentID"))), "LoginName", s(u, "userName"),
                "Type", n(c, "Type"), "ReplayTime", s(c, "ReplayTime"), "UserGuid", s(c, "UserGuid"), "CommentID", s(c, "CommentID"),
                "AvatarUrl", s(u, "avatarUrl"), "ReplayMsg", s(c, "Comment"), "Comment", s(c, "Comment"));
    }

    private Reply comments(Req r, Stream<JsonObject> l) {
        return page(r, l.sorted(Comparator.comparing((JsonObject c) -> s(c, "ReplayTime")).reversed()).map(this::comment).collect(Collectors.toList()));
    }

    Reply getCommentList(Req r) { return comments(r, where("comments", "CommentID", r.get("CommentID"))); }
    Reply getMyCommentList(Req r) { return comments(r, where("comments", "UserGuid", r.get("userGuid"))); }

    Reply DeleteComment(Req r) {
        int k = 0;
        for (String g : r.get("CommentGuid").split(",")) {
            JsonObject c = find("comments", "Guid", g.trim());
            if (c != null) { remove("comments", c); k++; }
        }
        return k == 0 ? fail("删除失败") : ok("true", "删除成功");
    }

    // ------------------------------------------------------------------ museum and visit bookings

    Reply getVersion(Req r) { return new Reply(db.get("version"), "", true); }

    Reply getMuseumInfo(Req r) {
        JsonObject m = db.getAsJsonObject("museum").deepCopy();
        if (r.legacy) m.addProperty("Contents", html(m.get("Contents")));
        return ok(m, "查询成功");
    }

    private List<String> slots() { return strings(db.getAsJsonObject("visit").get("slots")); }

    private List<LocalDate> openDays(int days) {
        List<LocalDate> l = new ArrayList<>();
        for (int i = 0; i < days; i++)
            if (today().plusDays(i).getDayOfWeek().getValue() != n(db.getAsJsonObject("visit"), "closedWeekday")) l.add(today().plusDays(i));
        return l;
    }

    private boolean started(LocalDate d, String slot) {
        return d.equals(today()) && !now().toLocalTime().isBefore(LocalTime.parse(slot.substring(0, 5)));
    }

    private int visitLeft(LocalDate d, String slot) {
        return n(db.getAsJsonObject("visit"), "capacity") - (int) where("visitOrders", "Date", d.format(D))
                .filter(o -> s(o, "Time").equals(slot) && n(o, "ReserveStatus") == 0).count();
    }

    Reply GetSelectDate(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (LocalDate d : openDays(n(db.getAsJsonObject("visit"), "days"))) {
            List<String> times = new ArrayList<>(), left = new ArrayList<>();
            for (String slot : slots())
                if (visitLeft(d, slot) > 0 && !started(d, slot)) { times.add(slot); left.add("" + visitLeft(d, slot)); }
            if (!times.isEmpty())
                l.add(obj("date", d.format(D), "day", WEEK[d.getDayOfWeek().getValue() % 7], "time", String.join(",", times),
                        "dateNumber", left.stream().mapToInt(Integer::parseInt).sum(), "timeNumber", String.join(",", left)));
        }
        return l.isEmpty() ? fail("预约已满") : ok(array(l), "查询成功");
    }

    private JsonObject visit(JsonObject o) {
        JsonObject c = o.deepCopy();
        int st = n(o, "ReserveStatus") == 0 && date(s(o, "Date")).isBefore(today()) ? 3 : n(o, "ReserveStatus");
        c.addProperty("ReserveStatus", st);
        c.addProperty("ReserveStatusName", new String[]{"预约成功", "已取消", "已参观", "已过期"}[st]);
        c.addProperty("QRCodeUrl", SEED_HOST + "/qr/" + s(o, "Number") + ".png");
        return c;
    }

    private Reply bookVisit(Req r, List<JsonObject> people) {
        JsonObject u = user(r.get("userGuid"));
        LocalDate d = date(r.get("date"));
        String slot = r.get("time");
        if (u == null) return fail("请先登录");
        if (d == null || !openDays(n(db.getAsJsonObject("visit"), "days")).contains(d) || !slots().contains(slot) || started(d, slot))
            return fail("所选日期或时段不可预约");
        if (people.isEmpty() || people.size() > 3) return fail("每次可预约1至3位参观者");
        Set<String> docs = new LinkedHashSet<>();
        for (JsonObject p : people) {
            String name = ci(p, "Name"), doc = ci(p, "DocumentNumber", "IDCardNum");
            if (name.isEmpty() || doc.isEmpty()) return fail("请填写参观者姓名和证件号码");
            if (!docs.add(doc) || where("visitOrders", "Date", d.format(D)).anyMatch(o -> s(o, "DocumentNumber").equals(doc) && n(o, "ReserveStatus") == 0))
                return fail((r.legacy ? "您" : name) + "已预约" + d.format(D) + "的参观"); // the older screens know 您已预约 and 该预约已满
        }
        if (visitLeft(d, slot) < people.size()) return fail(r.legacy ? "该预约已满" : "该时段预约已满");
        List<JsonObject> made = new ArrayList<>();
        for (JsonObject p : people)
            made.add(visit(add("visitOrders", obj("Guid", guid(), "UserGuid", s(u, "userGuid"), "Date", d.format(D), "Time", slot,
                    "ReserveDate", d.format(D) + " " + slot, "CteateTime", nowText(), "Name", ci(p, "Name"),
                    "DocumentNumber", ci(p, "DocumentNumber", "IDCardNum"), "Email", ci(p, "Email"), "PhoneNumber", ci(p, "PhoneNumber", "tel"),
                    "Number", "V" + d.format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%05d", seq()), "ReserveStatus", 0))));
        return r.legacy && people.size() == 1 ? ok(made.get(0), "预约成功") : ok(array(made), "预约成功");
    }

    Reply makePersonAppointment(Req r) {
        List<JsonObject> people = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("param")).getAsJsonArray()) people.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            return fail("参观者信息有误");
        }
        return bookVisit(r, people);
    }

    Reply makeMuseumAppointment(Req r) {
        return bookVisit(r, List.of(obj("Name", r.get("Name"), "DocumentNumber", r.get("IDCardNum"), "Email", r.get("email"), "PhoneNumber", r.get("tel"))));
    }

    Reply CancelMuseumAppointment(Req r) {
        JsonObject o = find("visitOrders", "Guid", r.get("guid"));
        if (o == null || n(visit(o), "ReserveStatus") != 0) return fail("预约取消失败");
        o.addProperty("ReserveStatus", 1);
        return ok("true", "预约已取消");
    }

    Reply getMuseumAppointmentRecordByGuid(Req r) {
        return rows(r, where("visitOrders", "UserGuid", r.get("guid")).sorted(Comparator.comparing((JsonObject o) -> s(o, "CteateTime")).reversed())
                .map(this::visit).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ activities and their bookings

    private boolean ended(JsonObject a) { return time(s(a, "EndTime")).isBefore(now()); }

    private int booked(String activity) {
        return (int) where("activityOrders", "ActivityGuid", activity).filter(o -> n(o, "ReserveStatus") == 0 || n(o, "ReserveStatus") == 4).count();
    }

    private boolean bookedBy(String activity, String user) {
        return where("activityOrders", "ActivityGuid", activity).anyMatch(o -> s(o, "UserGuid").equals(user) && (n(o, "ReserveStatus") == 0 || n(o, "ReserveStatus") == 4));
    }

    private JsonObject act(JsonObject a, String user) {
        JsonObject c = counted(a, user);
        int left = Math.max(0, n(a, "Capacity") - booked(s(a, "Guid"))), st;
        if (ended(a)) st = 6;
        else if (n(a, "IsAppoint") == 1) st = 1;
        else if (!user.isEmpty() && bookedBy(s(a, "Guid"), user)) st = 5;
        else if (now().isBefore(time(s(a, "MAppointStartTime")))) st = 2;
        else if (now().isAfter(time(s(a, "MAppointEndTime")))) st = 4;
        else st = left == 0 ? 3 : 0;
        c.addProperty("RemainingNumber", left);
        c.addProperty("Abstract", html(a.get("listAbstract")).replaceAll("<p><img[^>]*></p>", "").replace("</p><p>", "\n").replaceAll("</?p>", ""));
        c.addProperty("ActStatus", st);
        c.addProperty("ActStatusName", new String[]{"立即预约", "无需预约", "预约未开始", "预约已满", "预约已结束", "已预约", "活动已结束"}[st]);
        return c;
    }

    private Stream<JsonObject> activities(Comparator<JsonObject> order) {
        return all("activities").stream().sorted(order);
    }

    private static Comparator<JsonObject> by(String key) { return Comparator.comparing(o -> s(o, key)); }

    Reply getRecommendActivity(Req r) {
        String u = r.get("userGuid");
        return page(r, activities(by("StartTime")).filter(a -> n(a, "Recommend") == 1 && !ended(a)).map(a -> act(a, u)).collect(Collectors.toList()));
    }

    Reply getActivity(Req r) {
        String u = r.get("userGuid"), y = r.get("years"), m = r.get("month");
        int month = Arrays.asList(MONTHS).indexOf(m) + 1;
        int mm = month > 0 ? month : m.matches("\\d+") ? Integer.parseInt(m) : 0;
        return page(r, activities(r.legacy ? by("StartTime").reversed() : by("StartTime"))
                .filter(a -> (y.isEmpty() || s(a, "StartTime").startsWith(y)) && (mm == 0 || time(s(a, "StartTime")).getMonthValue() == mm))
                .map(a -> act(a, u)).collect(Collectors.toList()));
    }

    Reply getActivityDate(Req r) {
        return list(activities(by("StartTime").reversed()).map(a -> s(a, "StartTime").substring(0, 7)).distinct()
                .map(ym -> obj("year", ym.substring(0, 4), "month", MONTHS[Integer.parseInt(ym.substring(5, 7)) - 1])).collect(Collectors.toList()));
    }

    Reply getActivityByGuid(Req r) {
        JsonObject a = find("activities", "Guid", r.get("guid"));
        return a == null ? fail("无数据") : ok(act(a, r.get("userGuid")), "查询成功");
    }

    Reply GetStartTimeBySeries(Req r) {
        String series = r.get("Series");
        return list(activities(by("StartTime")).filter(a -> !series.isEmpty() && s(a, "Series").equals(series)).map(a -> act(a, "")).collect(Collectors.toList()));
    }

    private static double price(JsonObject a) {
        try { return Double.parseDouble(s(a, "Price").replaceAll("[^0-9.]", "")); } catch (NumberFormatException e) { return 0; }
    }

    private JsonObject order(JsonObject o) {
        JsonObject c = o.deepCopy();
        JsonObject a = find("activities", "Guid", s(o, "ActivityGuid"));
        int st = n(o, "ReserveStatus") == 0 && a != null && ended(a) ? 3 : n(o, "ReserveStatus");
        c.addProperty("ReserveStatus", st);
        c.addProperty("ReserveStatusName", new String[]{"预约成功", "已取消", "已参加", "已过期", "待支付"}[st]);
        c.addProperty("QRCodeUrl", SEED_HOST + "/qr/" + s(o, "Number") + ".png");
        return c;
    }

    private Reply bookActivity(Req r) {
        JsonObject u = user(r.get("userGuid")), a = find("activities", "Guid", r.get("id"));
        if (u == null) return fail("请先登录");
        if (a == null) return fail("系统错误：活动不存在");
        if (n(a, "IsAppoint") == 1) return fail("该活动无需预约");
        if (!s(a, "UserType").isEmpty() && !s(a, "UserType").equals(s(u, "type"))) return fail("该活动为" + s(a, "UserTypeName") + "专属");
        if (now().isBefore(time(s(a, "MAppointStartTime")))) return fail("预约尚未开始");
        if (now().isAfter(time(s(a, "MAppointEndTime")))) return fail("预约已结束");
        List<JsonObject> people = new ArrayList<>(List.of(obj("Name", r.get("Name"), "IDCard", r.get("IDCardNum"), "Phone", r.get("tel"), "Email", r.get("email"))));
        try {
            if (!r.get("familyVipInfo").isEmpty())
                for (JsonElement e : JsonParser.parseString(r.get("familyVipInfo")).getAsJsonArray()) people.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            return fail("系统错误：家庭成员信息有误");
        }
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject p : people) {
            String id = ci(p, "IDCard", "IDCardNum", "DocumentNumber");
            if (ci(p, "Name").isEmpty() || id.isEmpty()) return fail("请填写姓名和证件号码");
            if (!ids.add(id) || where("activityOrders", "ActivityGuid", s(a, "Guid")).anyMatch(o -> s(o, "DocumentNumber").equals(id) && (n(o, "ReserveStatus") == 0 || n(o, "ReserveStatus") == 4)))
                return fail("您已预约该活动");
        }
        if (bookedBy(s(a, "Guid"), s(u, "userGuid"))) return fail("您已预约该活动");
        if (n(a, "Capacity") - booked(s(a, "Guid")) < people.size()) return fail("该预约已满");
        boolean paid = price(a) > 0;
        String orderGuid = guid();
        List<JsonObject> made = new ArrayList<>();
        for (JsonObject p : people) {
            int k = seq();
            made.add(order(add("activityOrders", obj("ID", k, "Guid", guid(), "OrderGuid", orderGuid, "ActivityGuid", s(a, "Guid"), "UserGuid", s(u, "userGuid"),
                    "Name", s(a, "Name"), "DocumentNumber", ci(p, "IDCard", "IDCardNum", "DocumentNumber"), "UserName", ci(p, "Name"),
                    "Tel", ci(p, "Phone", "tel"), "Email", ci(p, "Email"), "SeatNumber", "", "NO", String.valueOf(k),
                    "Number", "A" + today().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%05d", k),
                    "StartTime", s(a, "StartTime"), "EndTime", s(a, "EndTime"), "PlaceName", s(a, "PlaceName"), "Cost", s(a, "Price"),
                    "CreateTime", nowText(), "sImgurl", s(a, "sImgurl"), "ReserveStatus", paid ? 4 : 0, "PayState", paid ? 3 : 0))));
        }
        if (!r.legacy) return ok(array(made), paid ? "预约成功，请在15分钟内完成支付" : "预约成功");
        JsonObject o = made.get(0);
        return ok(obj("AppointmentName", s(o, "Name"), "CteateTime", s(o, "CreateTime"), "IDCardNum", s(o, "DocumentNumber"), "UserName", s(o, "UserName"),
                "reservationGuid", s(o, "Guid"), "Number", s(o, "Number"), "StartTime", s(o, "StartTime"), "PlaceName", s(o, "PlaceName"),
                "Cost", s(o, "Cost"), "SeatNum", s(o, "SeatNumber")), "预约成功");
    }

    Reply makeAppointment(Req r) { return bookActivity(r); }
    Reply makeAppointmentNew(Req r) { return bookActivity(r); }

    Reply cancelMakeAppointment(Req r) {
        JsonObject o = find("activityOrders", "Guid", r.get("reservationGuid"));
        JsonObject a = o == null ? null : find("activities", "Guid", s(o, "ActivityGuid"));
        if (o == null || !(n(o, "ReserveStatus") == 0 || n(o, "ReserveStatus") == 4) || (a != null && time(s(a, "StartTime")).isBefore(now())))
            return fail("预约取消失败");
        o.addProperty("ReserveStatus", 1);
        return ok("true", "预约取消成功！");
    }

    Reply getMakeAppointmentRecordByGuid(Req r) {
        return rows(r, where("activityOrders", "UserGuid", r.get("guid")).sorted(Comparator.comparing((JsonObject o) -> s(o, "CreateTime")).reversed())
                .map(this::order).collect(Collectors.toList()));
    }

    Reply getActivityReservationByOrderGuid(Req r) {
        return list(where("activityOrders", "OrderGuid", r.get("guid")).map(this::order).collect(Collectors.toList()));
    }

    Reply getActReservationStatus(Req r) {
        JsonObject o = where("activityOrders", "OrderGuid", r.get("guid")).findFirst().orElse(find("activityOrders", "Guid", r.get("guid")));
        if (o == null) return fail("无数据");
        JsonObject c = order(o);
        return ok(obj("ReserveStatus", n(c, "ReserveStatus"), "ReserveStatusName", s(c, "ReserveStatusName"), "PayState", n(c, "PayState")), "查询成功");
    }

    /** A WeChat prepay order; nothing here ever pays it, so what it is for stays unpaid. */
    private JsonObject prepay(String orderGuid) {
        String id = "wx" + now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%08d", seq());
        add("prepays", obj("prepay_id", id, "OrderGuid", orderGuid, "Time", nowText()));
        // The fields follow WeChat Pay's unified-order reply, but nothing is sent to WeChat and
        // the reply has no sign field, which the real reply carries for the app to verify.
        return obj("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "appid", s(db, "wxAppId"),
                "mch_id", s(db, "mchId"), "nonce_str", Long.toHexString(random.nextLong()), "prepay_id", id, "trade_type", "APP");
    }

    Reply UnifiedOrderForActivity(Req r) {
        JsonObject o = where("activityOrders", "OrderGuid", r.get("activityOrderId")).filter(x -> s(x, "ActivityGuid").equals(r.get("activityId"))).findFirst().orElse(null);
        if (o == null) return fail("订单不存在");
        if (n(o, "ReserveStatus") != 4) return fail(n(o, "ReserveStatus") == 1 ? "订单已取消" : "该订单无需支付");
        return ok(prepay(s(o, "OrderGuid")), "下单成功");
    }

    Reply queryActivityListByType(Req r) {
        int size = Math.max(1, r.num("pageSize", 10)), pageNum = Math.max(1, r.num("pageNum", 1));
        List<JsonObject> l = activities(by("StartTime").reversed()).map(a -> act(a, "")).collect(Collectors.toList());
        List<JsonObject> recs = new ArrayList<>();
        for (JsonObject a : l.subList(Math.min(l.size(), (pageNum - 1) * size), Math.min(l.size(), pageNum * size)))
            recs.add(obj("activityId", s(a, "Guid"), "activityName", s(a, "Name"), "appThumb", s(a, "AppCoverImg"), "thumb", s(a, "sImgurl"),
                    "startTime", s(a, "StartTime"), "endTime", s(a, "EndTime"), "activityStatus", n(a, "ActStatus"), "activityType", s(a, "Series"),
                    "activityVenueName", s(a, "PlaceName"), "description", html(a.get("listAbstract")), "openGroup", s(a, "UserTypeName"),
                    "reserveStatus", n(a, "IsAppoint") == 1 ? 0 : 1, "reserveStartTime", s(a, "MAppointStartTime"), "reserveEndTime", s(a, "MAppointEndTime"),
                    "reserveNum", booked(s(a, "Guid")), "capacityNum", n(a, "Capacity"), "visitCount", count("view:" + s(a, "Guid")),
                    "cost", price(a), "linkUrl", s(a, "LinkUrl")));
        return ok(obj("total", l.size(), "current", pageNum, "size", size, "searchCount", true, "pages", (l.size() + size - 1) / size, "records", array(recs)), "success");
    }

    // ------------------------------------------------------------------ exhibitions, collections, exhibits

    private JsonObject oldShow(JsonObject t) {
        JsonObject c = t.deepCopy();
        c.addProperty("Abstract", html(t.get("listAbstract")));
        List<String> imgs = images(t.get("listAbstract"));
        if (imgs.isEmpty()) imgs.add(s(t, "AppCoverImg"));
        c.add("oImgurl", gson.toJsonTree(imgs));
        return c;
    }

    private Reply shows(Req r, Stream<JsonObject> l) {
        String u = r.get("userGuid");
        return page(r, l.sorted(by("strStartDate").reversed()).map(t -> r.legacy ? oldShow(t) : counted(t, u)).collect(Collectors.toList()));
    }

    Reply getTempDisplayYear(Req r) {
        return list(all("tempShows").stream().map(t -> s(t, "strStartDate").substring(0, 4)).distinct().sorted(Comparator.reverseOrder())
                .map(JsonPrimitive::new).collect(Collectors.toList()));
    }

    Reply getTempDisplay(Req r) { return shows(r, all("tempShows").stream().filter(t -> s(t, "strStartDate").startsWith(r.get("years")))); }

    Reply getRecommendTempDisplay(Req r) {
        return shows(r, all("tempShows").stream().filter(t -> n(t, "Recommend") == 1 && !date(s(t, "strEndDate")).isBefore(today())));
    }

    Reply getTempDisplayByGuid(Req r) {
        JsonObject t = find("tempShows", "Guid", r.get("guid"));
        return t == null ? fail("无数据") : ok(array(List.of(r.legacy ? oldShow(t) : counted(t, r.get("userGuid")))), "查询成功");
    }

    Reply getBaseDisplay(Req r) {
        return page(r, all("baseDisplays").stream().map(b -> {
            JsonObject c = b.deepCopy();
            if (r.legacy) c.addProperty("Abstract", html(b.get("listAbstract")));
            return c;
        }).collect(Collectors.toList()));
    }

    Reply getExhibitRoom(Req r) { return list(where("rooms", "DispPlaceNo", r.get("displayNo")).collect(Collectors.toList())); }

    Reply getDisplayExhibitByRoom(Req r) { return list(where("exhibits", "RoomGuid", r.get("roomGuid")).collect(Collectors.toList())); }

    private JsonObject oldExhibit(JsonObject e) {
        JsonObject c = e.deepCopy();
        c.add("oImgurl", gson.toJsonTree(List.of(s(e, "PictureUrlThumb300"))));
        return c;
    }

    Reply getDisplayExhibit(Req r) {
        Set<String> rooms = where("rooms", "DispPlaceNo", r.get("DispPlaceNo")).map(x -> s(x, "Guid")).collect(Collectors.toSet());
        return page(r, all("exhibits").stream().filter(e -> rooms.contains(s(e, "RoomGuid"))).map(this::oldExhibit).collect(Collectors.toList()));
    }

    /** By the exhibit's Guid, or by the minor of the beacon beside it (the beacon notification asks so). */
    Reply getDisplayExhibitByGuid(Req r) {
        JsonObject b = find("beacons", "minor", r.get("guid")), e = find("exhibits", "Guid", b == null ? r.get("guid") : s(b, "ExhibitGuid"));
        return e == null ? fail("无数据") : ok(oldExhibit(e), "查询成功");
    }

    Reply getDisplayExhibitByVoiceCode(Req r) {
        JsonObject e = find("exhibits", "VoiceCode", r.get("VoiceCode"));
        if (e == null) return fail("无数据");
        JsonArray content = new JsonArray();
        for (String para : s(e, "Description").split("\n")) content.add(obj("type", "txt", "value", para, "Type", "txt", "Value", para));
        return ok(obj("guid", s(e, "Guid"), "ruleName", s(e, "TemExhibName"), "coverImage", s(e, "PictureUrlThumb300"), "content", r.legacy ? new JsonPrimitive(s(e, "Description")) : content,
                "imageList", gson.toJsonTree(List.of(s(e, "PictureUrlThumb300"))), "voiceList", gson.toJsonTree(List.of(s(e, "AudioURL"))),
                "videoList", gson.toJsonTree(s(e, "videoURL").isEmpty() ? List.of() : List.of(s(e, "videoURL")))), "查询成功");
    }

    Reply GetExhibitByHallCode(Req r) {
        Set<String> rooms = where("rooms", "HallCode", r.get("hallCode")).map(x -> s(x, "Guid")).collect(Collectors.toSet());
        return list(all("exhibits").stream().filter(e -> rooms.contains(s(e, "RoomGuid")))
                .map(e -> obj("Name", s(e, "TemExhibName"), "TwoCode", s(e, "VoiceCode"), "Guid", s(e, "Guid"))).collect(Collectors.toList()));
    }

    private JsonObject oldCollection(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("Contents", html(c.get("listContents")));
        if (!s(c, "App3D").isEmpty()) o.addProperty("App3D", SEED_HOST + "/files/" + s(c, "Guid")); // the older screens fetch <App3D>_Android.unity3d
        return o;
    }

    Reply getCollectionByPage(Req r) {
        String ch = r.get("channelNo"), u = r.get("userGuid");
        return page(r, all("collections").stream().filter(c -> ch.isEmpty() || s(c, "channelNo").equals(ch))
                .map(c -> r.legacy ? oldCollection(c) : counted(c, u)).collect(Collectors.toList()));
    }

    Reply getCollectionByGuid(Req r) {
        JsonObject c = find("collections", "Guid", r.get("guid"));
        return c == null ? fail("无数据") : ok(counted(c, r.get("userGuid")), "查询成功");
    }

    Reply getCollection(Req r) {
        return list(all("collections").stream().filter(c -> n(c, "Recommend") == 1).limit(3).map(this::oldCollection).collect(Collectors.toList()));
    }

    Reply getSouvenir(Req r) { return rows(r, where("souvenirs", "CollectionGuid", r.get("guid")).collect(Collectors.toList())); }

    Reply GetHDPInfo(Req r) {
        List<JsonObject> l = new ArrayList<>();
        all("tempShows").stream().filter(t -> n(t, "Recommend") == 1 && !date(s(t, "strEndDate")).isBefore(today()))
                .forEach(t -> l.add(obj("Guid", s(t, "Guid"), "Name", s(t, "TempName"), "AppCoverImg", s(t, "AppCoverImg"), "Type", "3")));
        activities(by("StartTime")).filter(a -> n(a, "Recommend") == 1 && !ended(a))
                .forEach(a -> l.add(obj("Guid", s(a, "Guid"), "Name", s(a, "Name"), "AppCoverImg", s(a, "AppCoverImg"), "Type", "1")));
        return list(l);
    }

    Reply getSurvey(Req r) { return list(all("surveys")); }

    Reply SaveVisitCount(Req r) { bump("visit:" + r.get("MachineType")); return ok("true", ""); }
    Reply SaveModuleVisitCount(Req r) { bump("module:" + r.get("ModuleType")); return ok("true", ""); }
    Reply AddUserBehavior(Req r) { bump("behavior:" + r.get("Module") + ":" + r.get("BusinessGuid")); return ok("true", ""); }

    // ------------------------------------------------------------------ users, SMS codes, profile, push history

    private JsonObject user(String guid) { return find("users", "userGuid", guid); }

    private JsonObject vipOf(String userGuid) {
        return where("vips", "UserGuid", userGuid).reduce((a, b) -> b).orElse(null);
    }

    private String vipState(JsonObject v) {
        String st = s(v, "Status");
        if (st.equals("待支付") || st.equals("冻结")) return st;
        LocalDate exp = date(s(v, "ExpiryDate"));
        return exp == null || exp.isBefore(today().plusDays(30)) ? "待续费" : "正常";
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject c = u.deepCopy(), v = vipOf(s(u, "userGuid"));
        c.remove("password");
        String st = v == null ? "" : vipState(v);
        c.addProperty("IsVip", v == null ? 0 : st.equals("待支付") ? 3 : 1);
        c.addProperty("VipGuid", s(v, "VipGuid"));
        c.addProperty("VipStatus", st.isEmpty() ? "" : "DAM2100" + (1 + Arrays.asList("正常", "冻结", "待续费", "待支付").indexOf(st)));
        c.addProperty("VipStatusName", st);
        c.addProperty("VipLevel", s(v, "VipLevel"));
        c.addProperty("LevelName", s(find("vipLevels", "Code", s(v, "VipLevel")), "Name"));
        c.addProperty("ExpiryDate", s(v, "ExpiryDate"));
        c.addProperty("CardNumber", s(v, "CardNumber"));
        return c;
    }

    private JsonObject oldUser(JsonObject u) {
        JsonObject c = userOut(u);
        c.addProperty("sex", "男".equals(s(u, "sex")));
        c.addProperty("age", s(u, "age"));
        return c;
    }

    private Reply userReply(Req r, JsonObject u, String msg) { return ok(r.legacy ? oldUser(u) : userOut(u), msg); }

    Reply login(Req r) {
        String name = r.get("Name"), pw = r.get("password");
        JsonObject u = all("users").stream().filter(x -> !name.isEmpty() && (s(x, "userName").equals(name) || s(x, "tel").equals(name))).findFirst().orElse(null);
        if (u == null || !s(u, "password").equals(pw)) return fail("用户名或密码错误！");
        return userReply(r, u, "登录成功");
    }

    Reply checkAccountMunber(Req r) {
        JsonObject u = find("users", "openGuid", r.get("guid"));
        return u == null ? fail("该账号未注册") : userReply(r, u, "查询成功");
    }

    Reply getPersonalDataByGuid(Req r) {
        JsonObject u = user(r.get("userGuid"));
        return u == null ? fail("无数据") : userReply(r, u, "查询成功");
    }

    private Reply newUser(Req r, boolean withCode) {
        String name = r.get("Name"), pw = r.get("password"), phone = r.get("phoneNumber", "tel"), open = r.get("openGuid"), code = r.get("code");
        if (name.isEmpty() || pw.isEmpty()) return fail("用户名和密码不能为空");
        if (find("users", "userName", name) != null) return fail("该用户名已注册！");
        if (find("users", "openGuid", open) != null) return fail("该账号已注册");
        if (find("users", "tel", phone) != null) return fail("该手机号已注册");
        if (withCode && !code.isEmpty() && !code.equals(liveCodes.get(phone))) return fail("验证码错误");
        liveCodes.remove(phone);
        String g = guid();
        JsonObject u = add("users", obj("userID", g, "userGuid", g, "userName", name, "password", pw, "realName", "", "sex", "1".equals(r.get("sex")) ? "男" : "",
                "age", r.num("age", 0), "type", "DAM03001", "tags", "", "tel", phone, "qq", "", "email", "", "occupation", "", "avatarUrl", "",
                "VolunteerGuid", "", "ServiceJob", "", "VolGroup", "", "VolGroupName", "", "VolRole", "", "IsVolunteer", 0, "IsNarrato", 0,
                "userType", 1, "IDCardNum", r.get("IDCardNum"), "DocumentType", "DAM01001", "DocumentTypeName", "身份证", "openGuid", open));
        try { if (!r.get("photo").isEmpty()) avatar(u, r.get("photo")); } catch (IllegalArgumentException e) { u.addProperty("avatarUrl", ""); }
        return userReply(r, u, "注册成功");
    }

    Reply register(Req r) { return newUser(r, false); }
    Reply registerNew(Req r) { return newUser(r, true); }

    private String issueCode(String phone, String text) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(phone, code);
        sentTexts.put(phone, String.format(text, code));
        liveCodes.put(phone, code);
        return code;
    }

    Reply getRegisterCode(Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (find("users", "tel", phone) != null) return fail("该手机号已注册");
        issueCode(phone, "您的验证码为%s，欢迎注册苏州博物馆，10分钟内有效。");
        return ok("true", "验证码已发送");
    }

    Reply GetVerificationCode(Req r) {
        String phone = r.get("phone");
        if (find("users", "tel", phone) == null) return fail("该手机号不存在");
        issueCode(phone, "【示例文化中心】您的验证码为%s，您正在找回密码，10分钟内有效。");
        return ok("true", "验证码已发送");
    }

    Reply UpdatePassWord(Req r) {
        String phone = r.get("phone"), pw = r.get("password");
        JsonObject u = find("users", "tel", phone);
        if (u == null || pw.isEmpty() || !r.get("code").equals(liveCodes.get(phone))) return fail("验证码错误");
        liveCodes.remove(phone);
        u.addProperty("password", pw);
        return ok("true", "密码修改成功");
    }

    Reply modifyPassword(Req r) {
        JsonObject u = user(r.get("userGuid"));
        String msg = u == null ? "用户不存在" : !s(u, "password").equals(r.get("lastPassword")) ? "原密码错误"
                : r.get("newPassword").isEmpty() ? "新密码不能为空" : "密码修改成功";
        boolean done = msg.equals("密码修改成功");
        if (done) u.addProperty("password", r.get("newPassword"));
        return r.legacy ? ok(obj("flag", msg), msg) : done ? ok("true", msg) : fail(msg);
    }

    private static final List<String> EDITABLE = List.of("realName", "sex", "age", "tel", "qq", "email", "occupation", "IDCardNum", "DocumentType", "tags", "avatarUrl");

    Reply editPersonalData(Req r) {
        JsonObject u = user(r.get("userGuid"));
        String field = EDITABLE.stream().filter(f -> f.equalsIgnoreCase(r.get("fileName"))).findFirst().orElse(null);
        if (u == null || field == null) return fail("修改失败");
        if (field.equals("age")) u.addProperty(field, r.num("strValue", 0)); else u.addProperty(field, r.get("strValue"));
        return ok("true", "修改成功");
    }

    Reply modifyPersonalData(Req r) {
        JsonObject u = user(r.get("userGuid"));
        if (u == null) return fail("修改失败");
        for (String f : List.of("IDCardNum", "tel", "email", "realName", "occupation", "qq")) if (r.p.containsKey(f)) u.addProperty(f, r.get(f));
        if (r.p.containsKey("sex")) u.addProperty("sex", "1".equals(r.get("sex")) ? "男" : "女");
        if (r.p.containsKey("age")) u.addProperty("age", r.num("age", 0));
        return ok("true", "修改成功");
    }

    private void avatar(JsonObject u, String base64) {
        avatars.put(s(u, "userGuid"), Base64.getMimeDecoder().decode(base64));
        u.addProperty("avatarUrl", SEED_HOST + "/avatar/" + s(u, "userGuid") + ".jpg?v=" + seq());
    }

    Reply uploadAvatar(Req r) {
        JsonObject u = user(r.get("userGuid", "guid", "userID"));
        String img = r.get("photo", "avatar", "image", "img", "file");
        if (u == null || img.isEmpty()) return fail("上传失败");
        try { avatar(u, img); } catch (IllegalArgumentException e) { return fail("图片格式有误"); }
        return ok(s(u, "avatarUrl"), "上传成功");
    }

    Reply getHistoryByGuid(Req r) {
        String u = r.get("VisitorGuid");
        return rows(r, all("pushes").stream().filter(p -> s(p, "UserGuid").isEmpty() || s(p, "UserGuid").equals(u))
                .sorted(by("PushTime").reversed()).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ volunteers

    private JsonObject volunteer(String volunteerGuid) { return find("users", "VolunteerGuid", volunteerGuid); }

    private String dict(String value) { return s(find("dictionary", "DicValue", value), "DicName"); }

    private LocalDateTime at(JsonObject sch) { return time(s(sch, "Date") + " " + s(sch, "Hour") + ":" + s(sch, "Minute")); }

    /** Sign-in opens 08:30-11:30 for morning services and 12:30-16:30 for afternoon ones; sign-out closes at 12:30 or 17:30. */
    private LocalTime[] window(JsonObject sch) {
        boolean morning = at(sch).toLocalTime().isBefore(LocalTime.of(11, 31));
        return morning ? new LocalTime[]{LocalTime.of(8, 30), LocalTime.of(11, 30), LocalTime.of(12, 30)}
                : new LocalTime[]{LocalTime.of(12, 30), LocalTime.of(16, 30), LocalTime.of(17, 30)};
    }

    private boolean canSignIn(JsonObject sch) {
        LocalTime t = now().toLocalTime(), w[] = window(sch);
        return s(sch, "SignIn").isEmpty() && date(s(sch, "Date")).equals(today()) && !t.isBefore(w[0]) && !t.isAfter(w[1]);
    }

    private boolean canSignOut(JsonObject sch) {
        return !s(sch, "SignIn").isEmpty() && s(sch, "SignOut").isEmpty() && date(s(sch, "Date")).equals(today()) && !now().toLocalTime().isAfter(window(sch)[2]);
    }

    private boolean revocable(JsonObject sch) { return s(sch, "SignIn").isEmpty() && at(sch).isAfter(now()); }

    private JsonObject schedule(JsonObject sch) {
        JsonObject v = volunteer(s(sch, "VolunteerGuid"));
        LocalDate d = date(s(sch, "Date"));
        return obj("Guid", s(sch, "Guid"), "VolName", s(v, "realName"), "ServiceJobName", dict(s(sch, "ServiceJob")),
                "ScheduleDateFormat", at(sch).format(DT), "SignInFormat", s(sch, "SignIn"), "SignOutFormat", s(sch, "SignOut"),
                "btnName1", "撤销", "btnName2", s(sch, "SignIn").isEmpty() ? "签到" : "已签到", "btnName3", s(sch, "SignOut").isEmpty() ? "签退" : "已签退",
                "btnState1", revocable(sch), "btnState2", canSignIn(sch), "btnState3", canSignOut(sch), "Volunteer", s(sch, "VolunteerGuid"),
                "GroupName", s(find("volGroups", "Guid", s(v, "VolGroup")), "GroupName"), "DataType", d.equals(today()) ? "Now" : d.isAfter(today()) ? "Next" : "Past");
    }

    private Stream<JsonObject> schedules() {
        return all("schedules").stream().sorted(Comparator.comparing(this::at));
    }

    private List<String> hours(LocalDate d) {
        return Arrays.stream(s(db, "serviceHours").split(",")).filter(h -> !d.equals(today()) || Integer.parseInt(h) > now().getHour()).collect(Collectors.toList());
    }

    private Reply serviceDates() {
        List<JsonObject> l = new ArrayList<>();
        for (LocalDate d : openDays(7)) if (!hours(d).isEmpty()) l.add(obj("date", d.format(D), "time", String.join(",", hours(d))));
        return list(l);
    }

    Reply GetServiceDate(Req r) { return serviceDates(); }
    Reply GetServiceDateAll(Req r) { return serviceDates(); }

    Reply GetServiceDateForSearch(Req r) {
        Set<String> days = new java.util.TreeSet<>();
        schedules().map(x -> s(x, "Date")).filter(d -> !date(d).isBefore(today().minusDays(7))).forEach(days::add);
        openDays(7).forEach(d -> days.add(d.format(D)));
        return list(days.stream().map(JsonPrimitive::new).collect(Collectors.toList()));
    }

    Reply GetServiceRecordsByDay(Req r) { return list(schedules().filter(x -> s(x, "Date").equals(r.get("date"))).map(this::schedule).collect(Collectors.toList())); }

    Reply GetGroupServiceRecords(Req r) {
        return rows(r, schedules().filter(x -> s(volunteer(s(x, "VolunteerGuid")), "VolGroup").equals(r.get("VolGroupGuid")) && !date(s(x, "Date")).isBefore(today()))
                .map(this::schedule).collect(Collectors.toList()));
    }

    Reply GetMyServiceRecords(Req r) {
        JsonObject u = user(r.get("VisitorGuid"));
        String v = u == null ? "" : s(u, "VolunteerGuid");
        List<JsonObject> l = schedules().filter(x -> !v.isEmpty() && s(x, "VolunteerGuid").equals(v)).map(this::schedule).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return page(r, l);
    }

    Reply GetMyServiceRecordsByGuid(Req r) {
        JsonObject x = find("schedules", "Guid", r.get("guid"));
        return x == null ? fail("无数据") : ok(schedule(x), "查询成功");
    }

    Reply GetVolunteerGroup(Req r) { return list(all("volGroups")); }

    private Reply dictionary(String parent) {
        return list(where("dictionary", "ParentValue", parent).map(x -> obj("DicName", s(x, "DicName"), "DicValue", s(x, "DicValue"))).collect(Collectors.toList()));
    }

    Reply GetServiceJob(Req r) { return dictionary(r.get("DicValue")); }

    private boolean busy(String volunteerGuid, String date, String hour) {
        return where("schedules", "VolunteerGuid", volunteerGuid).anyMatch(x -> s(x, "Date").equals(date) && Integer.parseInt(s(x, "Hour")) == Integer.parseInt(hour));
    }

    Reply GetVolunteerByGroup(Req r) {
        String y = r.get("ScheduleTimeY"), h = r.get("ScheduleTimeH");
        return rows(r, where("users", "VolGroup", r.get("GroupGuid")).filter(u -> !s(u, "VolunteerGuid").isEmpty() && (!h.matches("\\d+") || !busy(s(u, "VolunteerGuid"), y, h)))
                .map(u -> obj("Guid", s(u, "VolunteerGuid"), "VolName", s(u, "realName"), "ServiceJob", s(u, "ServiceJob"))).collect(Collectors.toList()));
    }

    Reply AddVolunteerSchedule(Req r) {
        String y = r.get("ScheduleTimeY"), h = r.get("ScheduleTimeH"), m = r.get("ScheduleTimeM"), vg = r.get("VolunteerGuid"), job = r.get("ServiceJob");
        JsonObject v = volunteer(vg);
        LocalDate d = date(y);
        if (v == null) return fail("志愿者不存在");
        if (d == null || !openDays(7).contains(d) || !hours(d).stream().anyMatch(x -> h.matches("\\d+") && Integer.parseInt(x) == Integer.parseInt(h)))
            return fail("所选服务时间不可用");
        int mm = m.matches("\\d+") ? Integer.parseInt(m) : -1;
        if (mm < 0 || mm % 5 != 0 || mm > (h.endsWith("11") ? 0 : h.endsWith("15") ? 30 : 55)) return fail("所选服务时间不可用");
        if (find("dictionary", "DicValue", job) == null) return fail("服务岗位不存在");
        if (busy(vg, y, h)) return fail("该时段已有服务安排");
        String hh = String.format("%02d", Integer.parseInt(h)), min = String.format("%02d", mm);
        add("schedules", obj("Guid", guid(), "VolunteerGuid", vg, "Date", y, "Hour", hh, "Minute", min, "ServiceJob", job, "InfoFrom", r.num("InfoFrom", 1), "SignIn", "", "SignOut", ""));
        if (r.num("InfoFrom", 1) == 3)
            add("pushes", obj("Guid", guid(), "UserGuid", s(v, "userGuid"), "PushTime", nowText(), "PushType", 3, "ZTitle", "志愿服务调度通知",
                    "FTitle", "您已被安排" + y + " " + hh + ":" + min + "的" + dict(job), "LinkUrl", "", "ServiceTypeName", dict(job), "ScheduleDate", y + " " + hh + ":" + min));
        return ok("true", "添加服务成功");
    }

    Reply RevokeService(Req r) {
        JsonObject x = find("schedules", "Guid", r.get("guid"));
        if (x == null || !revocable(x)) return fail("该服务不能撤销");
        remove("schedules", x);
        return ok("true", "撤销成功");
    }

    private Reply sign(Req r, boolean in) {
        JsonObject x = find("schedules", "Guid", r.get("guid", "Guid", "ScheduleGuid", "id"));
        if (x == null) return fail("服务记录不存在");
        if (in ? !canSignIn(x) : !canSignOut(x)) return fail(in ? "当前不在签到时间内" : "当前不能签退");
        x.addProperty(in ? "SignIn" : "SignOut", nowText());
        return ok("true", in ? "签到成功" : "签退成功");
    }

    Reply SignIn(Req r) { return sign(r, true); }
    Reply SignOut(Req r) { return sign(r, false); }

    // ------------------------------------------------------------------ membership, family, audio-guide hire

    Reply getVipLevel(Req r) { return list(all("vipLevels").stream().map(l -> obj("Guid", s(l, "Guid"), "Name", s(l, "Name"), "Code", s(l, "Code"), "Remark", s(l, "Remark"))).collect(Collectors.toList())); }

    Reply getDictionary(Req r) { return dictionary(r.get("ParentValue")); }

    Reply GetDocumentType(Req r) { return list(where("dictionary", "ParentValue", "DAM01").map(x -> obj("text", s(x, "DicName"), "id", s(x, "DicValue"))).collect(Collectors.toList())); }

    private JsonObject payOrder(String kind, JsonObject vip, String level) {
        return add("payOrders", obj("OrderGuid", guid(), "Kind", kind, "VipGuid", s(vip, "VipGuid"), "VipLevel", level,
                "Amount", s(find("vipLevels", "Code", level), "Price"), "PayState", 3, "Time", nowText()));
    }

    Reply saveVipInfo(Req r) {
        JsonObject u = user(r.get("UserGuid")), level = find("vipLevels", "Code", r.get("VipLevel"));
        JsonObject way = where("dictionary", "ParentValue", "DAM20").filter(x -> s(x, "DicValue").equals(r.get("GetWay"))).findFirst().orElse(null);
        if (u == null) return fail("请先登录");
        if (level == null || way == null) return fail("会员等级或领取方式无效");
        if (r.get("Name").isEmpty() || r.get("MobilePhone").isEmpty() || r.get("IDCardNo").isEmpty()) return fail("请填写姓名、手机号码和证件号码");
        if (s(way, "DicValue").equals("DAM20001") && r.get("Email").isEmpty()) return fail("请填写电子邮箱");
        JsonObject v = vipOf(s(u, "userGuid"));
        if (v != null && !s(v, "Status").equals("待支付")) return fail("您已是会员");
        if (v == null) v = add("vips", obj("VipGuid", guid(), "UserGuid", s(u, "userGuid"), "CardNumber", String.format("SZ%08d", seq()), "ExpiryDate", "", "Status", "待支付"));
        for (String[] f : new String[][]{{"Name", "Name"}, {"Birthday", "Birthday"}, {"Phone", "MobilePhone"}, {"Email", "Email"}, {"Address", "Address"},
                {"ZIPCode", "ZipCode"}, {"GetWay", "GetWay"}, {"VipLevel", "VipLevel"}, {"Occupation", "Occupation"}, {"IDCard", "IDCardNo"}, {"DocumentType", "DocumentType"}})
            v.addProperty(f[0], r.get(f[1]));
        v.addProperty("Sex", r.num("Sex", 0));
        String vg = s(v, "VipGuid");
        JsonObject o = where("payOrders", "VipGuid", vg).filter(x -> s(x, "Kind").equals("join") && n(x, "PayState") != 1).findFirst().orElse(payOrder("join", v, r.get("VipLevel")));
        o.addProperty("VipLevel", r.get("VipLevel"));
        o.addProperty("Amount", s(level, "Price"));
        return ok(obj("VipGuid", vg, "OrderGuid", s(o, "OrderGuid")), "提交成功");
    }

    Reply UnifiedOrderForMember(Req r) {
        JsonObject o = find("payOrders", "OrderGuid", r.get("recordId"));
        if (o == null) return fail("订单不存在");
        if (n(o, "PayState") == 1) return fail("订单已支付");
        return ok(prepay(s(o, "OrderGuid")), "下单成功");
    }

    Reply renewVip(Req r) {
        JsonObject v = find("vips", "VipGuid", r.get("vipGuid"));
        if (v == null || !s(v, "CardNumber").equals(r.get("cardNumber"))) return fail("会员信息有误");
        if (s(v, "Status").equals("待支付")) return fail("请先完成入会支付");
        return ok(s(payOrder("renew", v, r.get("vipLevel").isEmpty() ? s(v, "VipLevel") : r.get("vipLevel")), "OrderGuid"), "续费订单已生成");
    }

    Reply getVipInfoByGuid(Req r) {
        JsonObject v = find("vips", "VipGuid", r.get("guid"));
        if (v == null) return fail("无数据");
        JsonObject c = v.deepCopy(), u = userOut(user(s(v, "UserGuid")));
        for (String f : List.of("VipStatus", "VipStatusName", "LevelName", "IsVip")) c.add(f, u.get(f));
        c.addProperty("GetWayName", dict(s(v, "GetWay")));
        c.addProperty("OrderGuid", s(where("payOrders", "VipGuid", s(v, "VipGuid")).filter(o -> n(o, "PayState") != 1).reduce((a, b) -> b).orElse(null), "OrderGuid"));
        return ok(c, "查询成功");
    }

    Reply getVipFreeCout(Req r) {
        JsonObject u = user(r.get("userid")), v = u == null ? null : vipOf(s(u, "userGuid"));
        if (v == null || s(v, "Status").equals("待支付")) return ok("0", "查询成功");
        int used = where("leases", "UserGuid", s(u, "userGuid")).filter(l -> n(l, "Status") != 1).mapToInt(l -> Math.max(1, n(l, "LeaseNum"))).sum();
        return ok(String.valueOf(Math.max(0, n(find("vipLevels", "Code", s(v, "VipLevel")), "FreeCount") - used)), "查询成功");
    }

    Reply getFamilyInfo(Req r) {
        JsonObject v = find("vips", "CardNumber", r.get("CardNumber"));
        List<JsonObject> l = new ArrayList<>();
        if (v != null) {
            l.add(obj("Guid", s(v, "VipGuid"), "Id", 0, "Name", s(v, "Name"), "Sex", n(v, "Sex"), "SexName", n(v, "Sex") == 1 ? "男" : "女", "IDCard", s(v, "IDCard"), "Phone", s(v, "Phone")));
            where("families", "VipGuid", s(v, "VipGuid")).forEach(l::add);
        }
        return ok(array(l), l.isEmpty() ? "无数据" : "查询成功");
    }

    Reply saveFamilyInfo(Req r) {
        JsonObject v = find("vips", "VipGuid", r.get("vipguid"));
        if (v == null || s(v, "Status").equals("待支付")) return fail("会员信息有误");
        if (!s(v, "VipLevel").equals("FamilyVIP")) return fail("仅家庭会员可绑定家庭成员");
        if (r.get("name").isEmpty() || r.get("idcard").isEmpty()) return fail("请填写姓名和证件号码");
        if (r.get("idcard").equals(s(v, "IDCard")) || where("families", "VipGuid", s(v, "VipGuid")).anyMatch(f -> s(f, "IDCard").equals(r.get("idcard"))))
            return fail("该成员已绑定");
        if (where("families", "VipGuid", s(v, "VipGuid")).count() >= n(find("vipLevels", "Code", "FamilyVIP"), "MaxFamily")) return fail("家庭成员已满，无法继续绑定");
        add("families", obj("Guid", guid(), "Id", seq(), "VipGuid", s(v, "VipGuid"), "Name", r.get("name"), "Sex", r.num("sex", 0), "SexName", r.num("sex", 0) == 1 ? "男" : "女",
                "IDCard", r.get("idcard"), "Phone", r.get("phone"), "DocumentType", r.get("documentType")));
        return ok("true", "绑定成功");
    }

    Reply getVipLeaseReservationListByIdCard(Req r) {
        return list(where("leases", "UserGuid", r.get("UserGuid")).sorted(by("VisitDate").reversed()).map(l -> {
            JsonObject c = l.deepCopy();
            c.addProperty("StatusDesc", new String[]{"已预约", "已取消", "已领取", "已归还"}[n(l, "Status")]);
            for (JsonElement e : c.getAsJsonArray("list")) e.getAsJsonObject().addProperty("StatusDesc", s(c, "StatusDesc"));
            return c;
        }).collect(Collectors.toList()));
    }

    Reply CancelLeaseReservationByGuid(Req r) {
        JsonObject l = find("leases", "Guid", r.get("guid"));
        if (l == null || n(l, "Status") != 0 || date(s(l, "VisitDate")).isBefore(today())) return fail("该预约不能取消");
        l.addProperty("Status", 1);
        return ok("true", "取消成功");
    }

    // ------------------------------------------------------------------ indoor map, routes, positions, treasure hunt

    Reply getRouteList(Req r) { return list(all("routes")); }

    private JsonObject node(String id) { return all("indoorNodes").stream().filter(x -> s(x, "id").equals(id)).findFirst().orElse(null); }

    private static double dist(JsonObject a, JsonObject b) {
        double dx = a.get("x").getAsDouble() - b.get("x").getAsDouble(), dy = a.get("y").getAsDouble() - b.get("y").getAsDouble();
        return Math.sqrt(dx * dx + dy * dy) + 10 * Math.abs(n(a, "floor") - n(b, "floor"));
    }

    /** A POI id (id type 1) or the node nearest to "x,y,floor" on that floor (id type 3). */
    private JsonObject point(String spec, String type) {
        if (!"3".equals(type)) return node(spec);
        String[] v = spec.split(",");
        if (v.length < 3) return null;
        try {
            JsonObject p = obj("x", Double.parseDouble(v[0]), "y", Double.parseDouble(v[1]), "floor", (int) Double.parseDouble(v[2]));
            return all("indoorNodes").stream().filter(x -> n(x, "floor") == n(p, "floor")).min(Comparator.comparingDouble(x -> dist(x, p))).orElse(null);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<JsonObject> shortest(JsonObject from, JsonObject to) {
        Map<String, Double> best = new HashMap<>();
        Map<String, String> prev = new HashMap<>();
        Set<String> done = new LinkedHashSet<>();
        best.put(s(from, "id"), 0.0);
        while (true) {
            String cur = best.entrySet().stream().filter(e -> !done.contains(e.getKey())).min(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
            if (cur == null) return null;
            if (cur.equals(s(to, "id"))) break;
            done.add(cur);
            for (JsonElement e : db.getAsJsonArray("indoorLinks")) {
                List<String> link = strings(e);
                String next = link.get(0).equals(cur) ? link.get(1) : link.get(1).equals(cur) ? link.get(0) : null;
                if (next == null || done.contains(next)) continue;
                double d = best.get(cur) + dist(node(cur), node(next));
                if (d < best.getOrDefault(next, Double.MAX_VALUE)) { best.put(next, d); prev.put(next, cur); }
            }
        }
        List<JsonObject> path = new ArrayList<>();
        for (String at = s(to, "id"); at != null; at = prev.get(at)) path.add(0, node(at));
        return path;
    }

    private synchronized String route(Req r) {
        // Any non-empty key passes this check, whereas the AMap web service answers
        // INVALID_USER_KEY for a key it has not issued, so tests cannot rely on this reply to
        // catch a wrong key.
        if (r.get("key").isEmpty()) return "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}";
        if (r.get("start").isEmpty() || r.get("stop").isEmpty()) return "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"infocode\":\"20000\"}";
        JsonObject a = point(r.get("start"), r.get("startidtype")), b = point(r.get("stop"), r.get("stopidtype"));
        List<JsonObject> path = a == null || b == null || a == b ? null : shortest(a, b);
        int status = !r.get("buildingid").equals(s(db, "buildingId")) ? 6 : a == null ? 3 : b == null ? 4 : a == b ? 8 : path == null ? 4 : 0;
        JsonObject o = obj("status", status, "buildingid", r.get("buildingid"), "start", s(a, "id"), "stop", s(b, "id"));
        if (status == 0) {
            double d = 0;
            for (int i = 1; i < path.size(); i++) d += dist(path.get(i - 1), path.get(i));
            o.addProperty("distance", Math.round(d * 10) / 10.0);
            o.add("path", array(path));
        }
        JsonObject res = new JsonObject();
        res.add("route", array(List.of(o)));
        return gson.toJson(res);
    }

    Reply GetBluetoothPosition(Req r) {
        JsonObject b = find("beacons", "minor", r.get("guid"));
        return b == null ? fail("无数据") : ok(b, "查询成功");
    }

    /** The device walks the seeded track one step per request; each position is kept for GetAppPositionReplay. */
    Reply GetAppCurrentPosition(Req r) {
        String mac = r.get("mac");
        JsonArray track = db.getAsJsonArray("track");
        List<JsonObject> seen = where("positions", "mac", mac).collect(Collectors.toList());
        JsonArray p = track.get(seen.size() % track.size()).getAsJsonArray();
        add("positions", obj("mac", mac, "point_x", p.get(0).getAsInt(), "point_y", p.get(1).getAsInt(), "time", nowText()));
        return ok(obj("point_x", p.get(0).getAsInt(), "point_y", p.get(1).getAsInt()), "查询成功");
    }

    Reply GetAppPositionReplay(Req r) {
        List<JsonObject> l = where("positions", "mac", r.get("mac")).collect(Collectors.toList());
        return l.isEmpty() ? fail("无法获取当前位置") : ok(array(l), "查询成功");
    }

    /** Six treasures a day for each device, the same six all day, under one game id. */
    Reply getTreatureExhibitByRandom(Req r) {
        String mac = r.get("mac"), day = today().format(D);
        JsonObject game = where("games", "mac", mac).filter(g -> s(g, "Date").equals(day)).findFirst()
                .orElseGet(() -> add("games", obj("GameGuid", guid(), "mac", mac, "Date", day, "Result", "")));
        List<JsonObject> pool = all("treasures");
        java.util.Collections.shuffle(pool, new Random((mac + day).hashCode()));
        return list(pool.stream().limit(6).map(t -> { JsonObject c = t.deepCopy(); c.addProperty("GameGuid", s(game, "GameGuid")); return c; }).collect(Collectors.toList()));
    }

    Reply UpdateTreatureExhibitResult(Req r) {
        JsonObject game = all("games").stream().filter(g -> s(g, "mac").equals(r.get("mac")) && (s(g, "GameGuid").equals(r.get("gameGuid")) || s(g, "Date").equals(today().format(D))))
                .reduce((a, b) -> b).orElse(null);
        if (game == null) return fail("false");
        try {
            JsonArray res = JsonParser.parseString(r.get("resultArray")).getAsJsonArray();
            game.add("Result", res);
            boolean all = res.size() == 6;
            for (JsonElement e : res) all &= "true".equals(ci(e.getAsJsonObject(), "isfind"));
            game.addProperty("Finished", all);
        } catch (RuntimeException e) {
            return fail("false");
        }
        return ok("true", "");
    }
}
