// Stand-in for the app's own backend (its API host and its account host), which can't be had here:
// a small working replacement on the JDK's com.sun.net.httpserver. It answers every path the app's
// Retrofit services call, in the envelope {"code":1,"msg":"","data":...} (code 10001 = logged out,
// 0 = any other failure, with the reason in msg). Weather, air, rain, reminders, feeds and notices
// come from stubs/server/data/weather.json (or the file named by -Dstandin.data); accounts, tokens,
// city lists, feedback, messages' read state and uploaded avatars live in memory. Verify codes are
// printed on the console in place of an SMS. Images are plain generated placeholder PNGs.
package com.oblefen.weather.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through one handler that parses query, form and multipart parameters, then
 * routes by path while holding the instance lock, so the in-memory maps and id counters are
 * touched by one request at a time. Weather answers are built from the loaded JSON for the
 * requested area, falling back from a district id to its city, and account operations find the
 * caller by the token parameter. Replies are nested LinkedHashMaps and lists serialized by one
 * Gson instance, or small HTML pages, PNG placeholders or stored uploads. start must run first;
 * stop ends both the listener and its worker threads.
 */
public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Page sizes passed to page() for the air ranking, the feed lists and the message lists.
     */
    private static final int RANK_PAGE = 10, FEED_PAGE = 5, MSG_PAGE = 10;
    /**
     * Weekday characters indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to index 0.
     */
    private static final String WEEK = "日一二三四五六";

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    /**
     * Keyed by each area's areaid string, in file order; route looks up districts here through
     * their city id.
     */
    private final Map<String, JsonObject> areas = new LinkedHashMap<>();
    /**
     * Built once in the constructor, newest first, and shared by every user; whether a user has
     * read a notice is kept in that user's read set.
     */
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();      // by phone number
    /**
     * A user can hold several live tokens, since each login adds one and logout removes only the
     * token it was sent.
     */
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();    // phone number -> last code sent
    private final Map<String, User> unions = new HashMap<>();     // "type:unionid" -> bound user
    private final Map<String, byte[]> uploads = new HashMap<>();  // path -> uploaded avatar
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Random random = new Random();
    private final long startedAt = System.currentTimeMillis();
    /**
     * Message ids start at 100 and share one counter across notices and private messages, so no
     * two messages have the same id.
     */
    private int nextUserId = 1, nextCityId = 1, nextMsgId = 100, nextUpload = 1;

    /**
     * Mutable account record; binds holds the bound third-party types (a TreeSet, so otherBind
     * lists them in ascending order) and read holds the ids of messages marked read.
     */
    private static final class User {
        int id, sex;
        long birthday;
        String phone, password, nickname, avatar = "";
        final Set<Integer> binds = new TreeSet<>(), read = new HashSet<>();
        final List<Map<String, Object>> cities = new ArrayList<>(), messages = new ArrayList<>();
    }

    /**
     * A finished response; handle sends an empty body with no content length.
     */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    // The data file: "kinds" maps a weather text to [weatherId, icon name]; each of "areas" has "now",
    // "air", "life", "hours" ([temperature, weather] from 00:00 to 23:00), "days" (15 x [day weather,
    // night weather, min, max, wind direction, wind power, aqi], today first), "alarm", "tips" and
    // "rain" ("mm": precipitation every 5 minutes for the next two hours).
    private StandInServer(int port) throws IOException {
        String file = System.getProperty("standin.data", "stubs/server/data/weather.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), UTF_8)).getAsJsonObject();
        // An area without areaid throws here; a later area with the same id replaces the earlier
        // one.
        for (JsonElement e : data.getAsJsonArray("areas")) areas.put(s(e.getAsJsonObject(), "areaid"), e.getAsJsonObject());
        JsonArray ns = data.getAsJsonArray("notices");
        for (int i = 0; i < ns.size(); i++) {
            JsonObject n = ns.get(i).getAsJsonObject();
            // Inserting at 0 puts the last notice first; notice i of n is dated n - i days before
            // start, so with 3 notices the first is 3 days old and the last 1 day old.
            notices.add(0, message(1, s(n, "title"), s(n, "intro"), startedAt - (ns.size() - i) * 86_400_000L));
        }
        // Listens on the loopback address only; backlog 0 lets the system pick its default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // Daemon threads never keep the JVM alive on their own; main has to block to keep the
        // server running.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) {
        // The checked IOException (unreadable data file, port in use) is rethrown unchecked so
        // callers need not declare it.
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        // A delay of 0 closes the listener at once without waiting for exchanges in progress.
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        // The port comes from the first argument, 8080 by default; a non-numeric argument throws
        // NumberFormatException.
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server at " + server.baseUrl()
                + "  (run the app with -Dweather.api=" + server.baseUrl() + " -Dweather.account=" + server.baseUrl() + ")");
        // Joining the current thread blocks forever, which holds the JVM open while the daemon
        // worker threads serve.
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + uri);
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            // Query parameters are read first, so a form or multipart field with the same name
            // overwrites them.
            form(uri.getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Multipart bodies are split into text fields in p and file parts in files; other
            // content types add nothing from the body.
            if (type != null && type.startsWith("multipart/")) multipart(type, body, p, files);
            else if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            // Links in replies use the host the client actually reached, so a client that connects
            // through another address still gets URLs it can open; baseUrl is used only when Host
            // is absent.
            String base = host == null ? baseUrl() : "http://" + host + "/";
            Reply r;
            // The maps, lists and counters are plain collections shared by all worker threads, so
            // routing holds the instance lock and runs one request at a time.
            synchronized (this) {
                r = route(uri.getPath(), p, files, base);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            // For HttpServer, -1 means no body, while a length of 0 would mean a chunked body.
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
        // The exact areaid is tried first; districts without their own entry use the fallback
        // below.
        JsonObject a = areas.get(p.get("areaid"));
        int id = num(p.get("areaid"), 0); // a district (city id + n) gets its city's weather
        // The fallback drops the last two digits and adds 1, e.g. 101020305 becomes 101020301; a
        // missing or non-numeric areaid gives id 0 and no fallback.
        if (a == null && id > 0) a = areas.get(String.valueOf(id - id % 100 + 1));
        // Null when no token is sent or it is unknown; endpoints that need a user then answer
        // loggedOut.
        User u = tokens.get(p.get("token"));
        // API paths are matched by what follows the 14-character prefix, while account and page
        // paths keep their leading slash, so the two groups of case labels never collide.
        String op = path.startsWith("/api/home/app/") ? path.substring(14) : path;
        switch (op) {
            // ---- weather, per area id
            case "index":
                return a == null ? noArea(p) : ok(home(a, base));
            case "lifeService": {
                if (a == null) return noArea(p);
                List<Object> list = new ArrayList<>();
                // Every configured service is listed whatever the area; the area only has to
                // exist.
                for (JsonElement e : data.getAsJsonArray("lifeServices")) {
                    JsonObject o = e.getAsJsonObject();
                    list.add(map("id", o.get("id"), "name", o.get("name"), "describe", o.get("describe"),
                            "cover", base + "static/life/service_" + s(o, "id") + ".png", "type", o.get("type"),
                            "link", base + "h5/life.html?id=" + s(o, "id")));
                }
                return ok(list);
            }
            case "getReminder":
                return a == null ? noArea(p) : ok(map("title", a.get("tips"), "link", base + "h5/tips.html?areaid=" + s(a, "areaid"), "type", 0));
            case "getRainfall": {
                if (a == null) return noArea(p);
                JsonObject rain = a.getAsJsonObject("rain");
                List<Object> mm = new ArrayList<>();
                JsonArray values = rain.getAsJsonArray("mm");
                // Each value is one 5-minute step, so index 3 is reported for minute 15.
                for (int i = 0; i < values.size(); i++) mm.add(map("minutes", i * 5, "precipitation", values.get(i)));
                String weather = s(a.getAsJsonObject("now"), "weather");
                // updateTime is in seconds, like the other timestamps this server sends.
                return ok(map("describe", rain.get("describe"), "updateTime", System.currentTimeMillis() / 1000,
                        "icon", icon(base, weather), "weather", weather, "data", mm));
            }
            case "getAqiOrder": {
                if (a == null) return noArea(p);
                // The ranking is rebuilt from the data file on each call, so positions stay the
                // same while the server runs.
                List<Map<String, Object>> rank = rank();
                Map<String, Object> mine = null;
                // The ranking rows hold areaid as a string, so it is compared with the area's
                // string id.
                for (Map<String, Object> r : rank) if (r.get("areaid").equals(s(a, "areaid"))) mine = r;
                JsonObject air = a.getAsJsonObject("air");
                int aqi = air.get("aqi").getAsInt();
                // nowtime is the current hour with minutes shown as 00; only the first ranking
                // page is embedded, later pages come from getAqiOrder_ajax.
                return ok(map("nowtime", format("yyyy-MM-dd HH:00", System.currentTimeMillis()),
                        "cityinfo", map("areaid", s(a, "areaid"), "city", a.get("city"), "rankid", mine.get("rankid"), "aqi", aqi),
                        "airinfo", map("air_aqi", aqi, "air_quality", aqiDes(aqi), "air_pm25", s(air, "pm25"), "air_pm10", s(air, "pm10"),
                                "air_so2", s(air, "so2"), "air_no2", s(air, "no2"), "air_o3", s(air, "o3"), "air_co", s(air, "co")),
                        "airlist", page(rank, 1, RANK_PAGE)));
            }
            case "getAqiOrder_ajax":
                // Pages are 1-based; a missing or non-numeric page means page 1, and a page past
                // the end gives an empty list.
                return ok(page(rank(), num(p.get("page"), 1), RANK_PAGE));
            case "getHotCity": {
                List<Object> list = new ArrayList<>();
                // Hot cities are all served areas, each with id -1 because none is an entry in a
                // user's list.
                for (JsonObject c : areas.values()) list.add(city(c.get("areaid").getAsInt(), s(c, "city"), -1));
                return ok(map("domestic", list, "international", new ArrayList<>()));
            }
            // ---- the user's cities
            case "getUserCityList": {
                if (u == null) return loggedOut();
                List<Object> list = new ArrayList<>();
                // Each stored city map is updated in place with today's min and max from days[0],
                // e.g. 12 and 20 give 12°/20°; an areaid missing from the data gets an empty
                // string, with no district fallback.
                for (Map<String, Object> c : u.cities) {
                    JsonObject ca = areas.get(String.valueOf(c.get("areaid")));
                    JsonArray d0 = ca == null ? null : ca.getAsJsonArray("days").get(0).getAsJsonArray();
                    c.put("temperature", d0 == null ? "" : d0.get(2).getAsString() + "°/" + d0.get(3).getAsString() + "°");
                    list.add(c);
                }
                return ok(list);
            }
            case "addUserCity": {
                if (u == null) return loggedOut();
                int areaid = num(p.get("areaid"), 0);
                // areaid must be a positive number and city non-empty.
                if (areaid <= 0 || empty(p.get("city"))) return fail("城市信息不完整");
                // Duplicates are found by areaid; stored ids are Integers from num, so equals
                // compares boxed ints.
                for (Map<String, Object> c : u.cities) if (c.get("areaid").equals(areaid)) return fail("该城市已添加");
                Map<String, Object> c = city(areaid, p.get("city"), nextCityId++);
                u.cities.add(c);
                // The new city's id is returned as a string.
                return ok(String.valueOf(c.get("id")));
            }
            case "delUserCity": {
                if (u == null) return loggedOut();
                for (Iterator<Map<String, Object>> it = u.cities.iterator(); it.hasNext(); ) {
                    // A missing or bad id becomes 0, which matches no stored city because city ids
                    // start at 1.
                    if (it.next().get("id").equals(num(p.get("id"), 0))) {
                        it.remove();
                        return ok("ok");
                    }
                }
                return fail("该城市不在列表中");
            }
            // ---- start-up, ads, version
            case "getLink":
                return ok(map("link", base + "h5/news.html"));
            case "getAd":   // 2 and 2: neither an own ad nor a union ad
                return ok(map("status", map("status", 2, "union_status", 2), "data", new ArrayList<>()));
            case "getStatus":
                return ok(map("status", 2));
            case "versionDetection": {
                JsonObject v = data.getAsJsonObject("version");
                // The download link points at this server's placeholder apk; the other fields come
                // straight from the data file.
                return ok(map("version_num", v.get("version_num"), "pack_add", base + "download/weather.apk",
                        "is_upgrade", v.get("is_upgrade"), "message", v.get("message")));
            }
            // ---- news feeds
            case "getFeedType":
                // Gson writes the JsonElement from the data file as it stands.
                return ok(data.get("feedTypes"));
            case "getFeedListByTypeId": {
                List<Map<String, Object>> list = new ArrayList<>();
                // typeid is compared as a string, so a numeric typeid in the data still matches
                // the request parameter.
                for (JsonObject f : feeds()) if (s(f, "typeid").equals(p.get("typeid"))) list.add(feed(f, base));
                return ok(page(list, num(p.get("pageno"), 1), FEED_PAGE));
            }
            case "getFeedDetail": {
                // Recommendations are up to four other feeds of the same type, in file order;
                // feeds() returns the same objects each time, so the identity check skips the
                // article itself.
                JsonObject f = feed(p.get("id"));
                if (f == null) return fail("文章不存在");
                List<Object> recommend = new ArrayList<>();
                for (JsonObject o : feeds()) {
                    if (recommend.size() < 4 && o != f && s(o, "typeid").equals(s(f, "typeid"))) recommend.add(feed(o, base));
                }
                Map<String, Object> bean = feed(f, base);
                // publishtime reuses the time feed() derives from the article's position in the
                // file.
                return ok(map("detail", map("content", content(f, base), "id", f.get("id"), "publishtime", bean.get("publishtime"),
                        "source", f.get("source"), "title", f.get("title")), "recommend", recommend));
            }
            // ---- messages and feedback
            case "getMessageSummary": {
                if (u == null) return loggedOut();
                // Category 1 counts unread notices and category 2 the user's own messages, both
                // against the same read-id set.
                return ok(new Object[]{map("id", 1, "name", "公告", "unread", unread(u, notices)),
                        map("id", 2, "name", "私信", "unread", unread(u, u.messages))});
            }
            case "getMessageList": {
                if (u == null) return loggedOut();
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : messages(u, p.get("type"))) {
                    // Stored messages keep relative paths; each reply works on a copy and prefixes
                    // the base of the host the client used.
                    Map<String, Object> copy = new LinkedHashMap<>(m);
                    copy.put("images", base + copy.get("images"));
                    copy.put("link", base + copy.get("link"));
                    list.add(copy);
                }
                // Accepts pageno or page, and pageno wins when both are sent.
                return ok(page(list, num(p.containsKey("pageno") ? p.get("pageno") : p.get("page"), 1), MSG_PAGE));
            }
            case "setAllMessageReaded": {
                if (u == null) return loggedOut();
                // Type 1 or 2 marks one category read and no type marks both; ids are unique
                // across categories, so one set covers them.
                for (Map<String, Object> m : messages(u, p.get("type"))) u.read.add((Integer) m.get("id"));
                return ok("ok");
            }
            case "setFeedBack": {
                // Feedback may be sent without a token, but a token that is sent must be valid.
                if (u == null && !empty(p.get("token"))) return loggedOut();
                if (empty(p.get("describe"))) return fail("请填写反馈内容");
                feedback.add(map("user", u == null ? 0 : u.id, "type", p.get("type"), "describe", p.get("describe"),
                        "time", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
                System.out.println("[stand-in] feedback #" + feedback.size() + " from user " + (u == null ? 0 : u.id) + ": " + p.get("describe"));
                // A logged-in sender gets a confirmation placed first in their private messages.
                if (u != null) u.messages.add(0, message(2, "反馈已收到", "感谢您的反馈，我们会尽快处理。", System.currentTimeMillis()));
                return ok("ok");
            }
            // ---- accounts (the account host)
            case "/User/send.html": {
                String phone = p.get("username");
                int type = num(p.get("type"), 1);
                // The phone must be 11 digits starting with 1.
                if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                // Types 2 and 3 need an existing account and type 4 a new number; any other type
                // sends to any valid number.
                if ((type == 2 || type == 3) && !users.containsKey(phone)) return fail("该手机号未注册");
                if (type == 4 && users.containsKey(phone)) return fail("该手机号已注册");
                // Six digits padded with zeros, e.g. 4217 becomes 004217; each send replaces the
                // previous code for that phone.
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[stand-in] SMS to " + phone + ": your verify code is " + code + " (type " + type + ")");
                return ok("ok");
            }
            case "/User/register.html": {
                String phone = p.get("username");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                if (users.containsKey(phone)) return fail("该手机号已注册");
                if (empty(p.get("password"))) return fail("请输入密码");
                // The code is checked last, so a form error does not use it up.
                if (!code(phone, p.get("verification_code"))) return fail("验证码错误");
                // Registration logs in at once and returns a token with the user.
                return ok(login(newUser(phone, p.get("password"))));
            }
            case "/User/login.html": {
                User found = users.get(p.get("username"));
                // An unknown phone and a wrong password give the same message.
                if (found == null || !found.password.equals(p.get("password"))) return fail("账号或密码错误");
                return ok(login(found));
            }
            case "/User/entrance.html": {
                String phone = p.get("username");
                User found = users.get(phone);
                // A matching code logs the phone in, creating an account with an empty password on
                // first use.
                if (phone != null && code(phone, p.get("verification_code"))) return ok(login(found != null ? found : newUser(phone, "")));
                // Otherwise the verification_code field is tried as the password; accounts created
                // by code alone have an empty password and are excluded.
                if (found != null && !found.password.isEmpty() && found.password.equals(p.get("verification_code"))) return ok(login(found));
                return fail("验证码错误");
            }
            case "/User/passwordReset.html": {
                User found = users.get(p.get("username"));
                if (found == null) return fail("该手机号未注册");
                if (empty(p.get("password"))) return fail("请输入密码");
                // The code must be for the account's own phone; tokens issued before the change
                // stay valid.
                if (!code(found.phone, p.get("verification_code"))) return fail("验证码错误");
                found.password = p.get("password");
                return ok("ok");
            }
            case "/User/logout.html":
                if (u == null) return loggedOut();
                // Only the token sent is dropped; other sessions of the same user remain.
                tokens.remove(p.get("token"));
                return ok("ok");
            case "/User/userInfo.html":
                if (u == null) return loggedOut();
                // Only fields present in the request change; sex keeps its old value when not a
                // number, while a non-numeric birthday throws and becomes a 500.
                if (p.containsKey("user_nickname")) u.nickname = p.get("user_nickname");
                if (p.containsKey("avatar")) u.avatar = p.get("avatar");
                if (p.containsKey("sex")) u.sex = num(p.get("sex"), u.sex);
                if (p.containsKey("birthday")) u.birthday = Long.parseLong(p.get("birthday"));
                return ok(user(u));
            case "/User/avatar.html": {
                if (u == null) return loggedOut();
                // The file part must be named avatar.
                byte[] image = files.get("avatar");
                if (image == null || image.length == 0) return fail("请选择头像图片");
                // Each upload gets a new path from the user id and a global counter, e.g.
                // upload/avatar/3_2.png; the account's avatar changes only when userInfo is sent
                // one.
                String at = "upload/avatar/" + u.id + "_" + nextUpload++ + ".png";
                // Stored with a leading slash to match uri.getPath() in the default branch.
                uploads.put("/" + at, image);
                return ok(map("avator", base + at, "avator_display", base + at));
            }
            case "/User/otherLogin.html": {
                // The binding key joins type and unionid, e.g. type 1 and unionid abc give 1:abc.
                String key = p.get("type") + ":" + p.get("unionid");
                // With is_test=1 only an existing binding is checked, and it logs in without a
                // code.
                if ("1".equals(p.get("is_test"))) return unions.containsKey(key) ? ok(login(unions.get(key))) : fail("该账号未绑定手机号");
                String phone = p.get("username");
                if (phone == null || !code(phone, p.get("verification_code"))) return fail("验证码错误");
                // Otherwise a phone and a valid code are needed; that phone's account is reused,
                // or created with the given password or an empty one.
                User found = users.containsKey(phone) ? users.get(phone) : newUser(phone, p.containsKey("password") ? p.get("password") : "");
                if (!empty(p.get("user_nickname"))) found.nickname = p.get("user_nickname");
                if (!empty(p.get("avatar"))) found.avatar = p.get("avatar");
                // sex is overwritten only when a number is sent.
                found.sex = num(p.get("sex"), found.sex);
                // Binds the key to this account, replacing any earlier binding of the same key.
                unions.put(key, found);
                found.binds.add(num(p.get("type"), 0));
                return ok(login(found));
            }
            case "/User/verification.html":
                if (u == null) return loggedOut();
                // The code must be for the account's own phone and is consumed on a match.
                if (!u.phone.equals(p.get("username"))) return fail("手机号与当前账号不符");
                return code(u.phone, p.get("verification_code")) ? ok("ok") : fail("验证码错误");
            case "/User/replace.html": {
                if (u == null) return loggedOut();
                String phone = p.get("username");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                if (users.containsKey(phone)) return fail("该手机号已注册");
                if (!code(phone, p.get("verification_code"))) return fail("验证码错误");
                // The account moves to the new phone key; tokens and bindings hold the User object
                // itself and keep working.
                users.remove(u.phone);
                u.phone = phone;
                users.put(phone, u);
                return ok("ok");
            }
            case "/User/bind.html": {
                if (u == null) return loggedOut();
                String key = p.get("type") + ":" + p.get("unionid");
                // Binding the same key to the same account again succeeds.
                if (unions.containsKey(key) && unions.get(key) != u) return fail("该账号已绑定其他手机号");
                unions.put(key, u);
                u.binds.add(num(p.get("type"), 0));
                return ok("ok");
            }
            case "/User/Untying.html":
                if (u == null) return loggedOut();
                // Removes every binding of that type held by this account, whatever the unionid.
                unions.entrySet().removeIf(e -> e.getValue() == u && e.getKey().startsWith(p.get("type") + ":"));
                u.binds.remove(num(p.get("type"), 0));
                return ok("ok");
            case "/User/cancel.html":
                if (u == null) return loggedOut();
                // After this, the user is gone from users, so allMessages no longer finds its
                // private messages.
                users.remove(u.phone);
                tokens.values().removeIf(t -> t == u);
                unions.values().removeIf(t -> t == u);
                return ok("ok");
            // ---- pages the responses link to
            case "/h5/alarm.html": {
                // Alarms come from the area, with the district fallback; position indexes that
                // list, and an unknown area or out-of-range index shows a no-alarm page.
                JsonArray alarms = a == null ? new JsonArray() : a.getAsJsonArray("alarm");
                int i = num(p.get("position"), 0);
                if (i < 0 || i >= alarms.size()) return html("气象预警", "<p>当前没有预警信息</p>");
                JsonObject o = alarms.get(i).getAsJsonObject();
                return html(s(o, "title"), "<p>" + esc(s(o, "des")) + "</p><p>" + esc(s(o, "stat")) + "</p>");
            }
            case "/h5/news.html": {
                StringBuilder sb = new StringBuilder();
                for (JsonObject f : feeds()) {
                    // Links are relative, so they resolve under /h5/ on this server.
                    sb.append("<p><a href=\"feed.html?id=").append(s(f, "id")).append("\">").append(esc(s(f, "title"))).append("</a></p>");
                }
                return html("今日资讯", sb.toString());
            }
            case "/h5/feed.html": {
                JsonObject f = feed(p.get("id"));
                return f == null ? notFound() : html(s(f, "title"), content(f, base));
            }
            case "/h5/life.html":
                for (JsonElement e : data.getAsJsonArray("lifeServices")) {
                    JsonObject o = e.getAsJsonObject();
                    if (s(o, "id").equals(p.get("id"))) return html(s(o, "name"), "<p>" + esc(s(o, "describe")) + "</p>");
                }
                return notFound();
            case "/h5/tips.html":
                return a == null ? notFound() : html(s(a, "city") + "天气提示", "<p>" + esc(s(a, "tips")) + "</p>");
            case "/h5/msg.html":
                // The id is looked up across notices and every user's messages, with no token, so
                // any message link opens.
                for (Map<String, Object> m : allMessages()) {
                    if (String.valueOf(m.get("id")).equals(p.get("id"))) return html((String) m.get("title"), "<p>" + esc((String) m.get("intro")) + "</p>");
                }
                return notFound();
            case "/download/weather.apk":
                return new Reply(200, "application/vnd.android.package-archive", "stand-in apk".getBytes(UTF_8));
            default:
                // Any /static/ path gets a generated placeholder; uploaded avatars are looked up
                // by their exact path.
                if (path.startsWith("/static/")) return new Reply(200, "image/png", png(path));
                if (uploads.containsKey(path)) return new Reply(200, "image/png", uploads.get(path));
                return notFound();
        }
    }

    // ------------------------------------------------------------------ weather

    private Map<String, Object> home(JsonObject a, String base) {
        JsonObject now = a.getAsJsonObject("now"), air = a.getAsJsonObject("air"), lifeData = a.getAsJsonObject("life");
        JsonArray days = a.getAsJsonArray("days"), hours = a.getAsJsonArray("hours");
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // ftime is the start of the current hour, sent in seconds.
        long ftime = c.getTimeInMillis();
        // The current temperature comes from the hour table, e.g. at 14:35 from hours[14][0], not
        // from now.
        String weather = s(now, "weather"), nowTemp = hours.get(hour).getAsJsonArray().get(0).getAsString();
        Map<String, Object> wind = map("direction", now.get("windDir"), "power", now.get("windPower"));
        Map<String, Object> life = new LinkedHashMap<>();
        // Each of the four life indices gets its value, its description and an icon URL.
        for (String k : new String[]{"uv", "gm", "co", "xc"}) {
            life.put(k, lifeData.get(k));
            life.put(k + "_des", lifeData.get(k + "_des"));
            life.put(k + "_img", base + "static/life/" + k + ".png");
        }
        int aqi = air.get("aqi").getAsInt();
        Map<String, Object> airOut = map("pm10", air.get("pm10"), "pm25", air.get("pm25"), "so2", air.get("so2"), "no2", air.get("no2"),
                "o3", air.get("o3"), "co", air.get("co"), "aqi", aqi, "aqi_des", aqiDes(aqi));
        JsonArray d0 = days.get(0).getAsJsonArray(), d1 = days.get(1).getAsJsonArray();
        // weatherId and skin come from the kinds entry for the current weather text, with kind's
        // fallback for unknown text.
        Map<String, Object> today = map("hour", String.format("%02d:00", hour), "weather", weather, "weatherId", kind(weather).get(0).getAsInt(),
                "img", icon(base, weather), "skin", kind(weather).get(1).getAsString(),
                "temperature", map("now", nowTemp, "min", d0.get(2).getAsString(), "max", d0.get(3).getAsString()),
                "humidity", now.get("humidity"), "wind", wind, "ftime", ftime / 1000, "visibility", now.get("visibility"),
                "pressure", now.get("pressure"), "life", life, "air", airOut, "sunrise", now.get("sunrise"), "sunset", now.get("sunset"));
        // Cloning the hour-truncated calendar and setting hour 0 of the next day gives tomorrow at
        // 00:00 local time.
        Calendar next = (Calendar) c.clone();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow takes weather, min, max, wind and aqi from days[1]; sunrise and sunset are
        // today's values.
        Map<String, Object> tomorrow = map("date", next.getTimeInMillis() / 1000, "areaid", a.get("areaid").getAsLong(),
                "cityname", a.get("city"), "weather_day", d1.get(0), "temp_min", d1.get(2).getAsString(), "temp_max", d1.get(3).getAsString(),
                "sunrise", now.get("sunrise"), "sunset", now.get("sunset"), "aqi", d1.get(6).getAsString(), "aqi_des", aqiDes(d1.get(6).getAsInt()),
                "wind_dir", d1.get(4), "img", icon(base, d1.get(0).getAsString()), "wind_power", d1.get(5));
        List<Object> hourly = new ArrayList<>();
        // 24 entries from the current hour, wrapping past midnight: at 22:00 the list runs 22, 23,
        // 00 and on to 21.
        for (int k = 0; k < 24; k++) {
            JsonArray h = hours.get((hour + k) % 24).getAsJsonArray();
            hourly.add(map("hour", String.format("%02d:00", (hour + k) % 24), "weather", h.get(1), "img", icon(base, h.get(1).getAsString()),
                    "temperature", h.get(0).getAsString(), "wind", wind));
        }
        List<Object> fifteen = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // Steps one calendar day per entry from today; the first two are labelled today and
        // tomorrow, the rest by weekday.
        for (int i = 0; i < days.size(); i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            JsonArray d = days.get(i).getAsJsonArray();
            String week = i == 0 ? "今天" : i == 1 ? "明天" : "周" + WEEK.charAt(day.get(Calendar.DAY_OF_WEEK) - 1);
            fifteen.add(map("date", format("MM/dd", day.getTimeInMillis()), "week", week,
                    "weather", map("day", d.get(0), "day_img", icon(base, d.get(0).getAsString()), "night", d.get(1), "night_img", icon(base, d.get(1).getAsString())),
                    "temperature", map("now", i == 0 ? nowTemp : "", "min", d.get(2).getAsString(), "max", d.get(3).getAsString()),
                    "wind", map("direction", d.get(4), "power", d.get(5)), "aqi", d.get(6).getAsString()));
        }
        return map("areaid", a.get("areaid"), "province", a.get("province"), "city", a.get("city"), "region", a.get("region"),
                "today", today, "tomorrow", tomorrow, "hour", hourly, "fifteen", fifteen, "alarm", a.get("alarm"));
    }

    /** The national ranking, best air first: the served areas and the ranking-only cities. */
    private List<Map<String, Object>> rank() {
        List<Map<String, Object>> rank = new ArrayList<>();
        for (JsonObject c : areas.values()) rank.add(map("rankid", 0, "areaid", s(c, "areaid"), "city", s(c, "city"), "air_aqi", c.getAsJsonObject("air").get("aqi").getAsInt()));
        for (JsonElement e : data.getAsJsonArray("rankOnly")) {
            JsonArray r = e.getAsJsonArray();
            rank.add(map("rankid", 0, "areaid", r.get(0).getAsString(), "city", r.get(1).getAsString(), "air_aqi", r.get(2).getAsInt()));
        }
        // Ascending AQI puts better air first; the sort is stable, so equal AQIs keep served areas
        // ahead of ranking-only cities.
        rank.sort((x, y) -> (Integer) x.get("air_aqi") - (Integer) y.get("air_aqi"));
        // Ranks are 1-based positions after sorting.
        for (int i = 0; i < rank.size(); i++) rank.get(i).put("rankid", i + 1);
        return rank;
    }

    private JsonArray kind(String weather) {
        JsonArray k = data.getAsJsonObject("kinds").getAsJsonArray(weather);
        // Weather text missing from kinds uses the 多云 entry.
        return k != null ? k : data.getAsJsonObject("kinds").getAsJsonArray("多云");
    }

    /**
     * The icon name is the kind's second element, e.g. an entry [1, "sun"] gives
     * static/weather_icon/sun.png.
     */
    private String icon(String base, String weather) { return base + "static/weather_icon/" + kind(weather).get(1).getAsString() + ".png"; }

    private static String aqiDes(int aqi) {
        // Six bands with inclusive upper bounds 50, 100, 150, 200 and 300; e.g. 100 falls in the
        // second band and 101 in the third.
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染" : aqi <= 300 ? "重度污染" : "严重污染";
    }

    // ------------------------------------------------------------------ feeds, messages, accounts

    private List<JsonObject> feeds() {
        // A new list each call, holding the same JsonObject instances from the data.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("feeds")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject feed(String id) {
        // Linear search by id string; null when no feed matches or id is null.
        for (JsonObject f : feeds()) if (s(f, "id").equals(id)) return f;
        return null;
    }

    private Map<String, Object> feed(JsonObject f, String base) {
        List<String> images = new ArrayList<>();
        // One URL per picture, numbered from 1, e.g. feed 7 with 2 pics gives 7_1.png and 7_2.png.
        for (int i = 1; i <= f.get("pics").getAsInt(); i++) images.add(base + "static/feed/" + s(f, "id") + "_" + i + ".png");
        // Each position in the file moves the publish time two hours before server start, so the
        // third feed is 4 hours older than start.
        long published = startedAt - feeds().indexOf(f) * 7_200_000L;
        return map("description", f.get("text"), "id", f.get("id").getAsLong(), "images", images,
                "publishtime", format("yyyy-MM-dd HH:mm", published), "source", f.get("source"), "title", f.get("title"), "typeid", f.get("typeid"));
    }

    private String content(JsonObject f, String base) {
        // The escaped text, then each picture in its own full-width paragraph.
        StringBuilder sb = new StringBuilder("<p>").append(esc(s(f, "text"))).append("</p>");
        for (Object image : (List<?>) feed(f, base).get("images")) sb.append("<p><img src=\"").append(image).append("\" width=\"100%\"/></p>");
        return sb.toString();
    }

    private Map<String, Object> message(int type, String title, String intro, long time) {
        // images and link are stored relative; getMessageList adds the base per request.
        int id = nextMsgId++;
        return map("id", id, "type", type, "images", "static/msg/" + id + ".png", "intro", intro, "link", "h5/msg.html?id=" + id,
                "send_time", format("yyyy-MM-dd HH:mm", time), "title", title);
    }

    private List<Map<String, Object>> messages(User u, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        // A null type gives both categories, notices first; a value other than 1 or 2 gives an
        // empty list.
        if (type == null || "1".equals(type)) list.addAll(notices);
        if (type == null || "2".equals(type)) list.addAll(u.messages);
        return list;
    }

    private List<Map<String, Object>> allMessages() {
        List<Map<String, Object>> list = new ArrayList<>(notices);
        // The message page has no token to narrow by, so every user's messages are searched.
        for (User u : users.values()) list.addAll(u.messages);
        return list;
    }

    private static int unread(User u, List<Map<String, Object>> list) {
        int n = 0;
        // Ids are stored as Integer, so contains matches them in the Set<Integer>.
        for (Map<String, Object> m : list) if (!u.read.contains(m.get("id"))) n++;
        return n;
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        // The default nickname ends with the last four digits of the phone, e.g. 5678 for
        // 13800005678.
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.messages.add(message(2, "欢迎使用", "注册成功，登录后添加的城市会保存在您的账号里。", System.currentTimeMillis()));
        // The account is registered under its phone at once.
        users.put(phone, u);
        return u;
    }

    /** True when code is the last one sent to phone; a code is used up once it matches. */
    private boolean code(String phone, String code) {
        // A wrong code leaves the stored one in place, so it can be tried again.
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private Map<String, Object> login(User u) {
        // A random UUID without its dashes: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return map("token", token, "user", user(u));
    }

    private static Map<String, Object> user(User u) {
        try {   // the app URL-decodes the nickname when it caches the user
            // otherBind is a new list of the bound types; the nickname is sent UTF-8 URL-encoded,
            // so a space becomes +.
            return map("id", u.id, "sex", u.sex, "birthday", u.birthday, "user_nickname", URLEncoder.encode(u.nickname, "UTF-8"),
                    "avatar", u.avatar, "mobile", u.phone, "user_status", 1, "otherBind", new ArrayList<>(u.binds));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Object> city(int areaid, String name, int id) {
        // Every city starts with an empty temperature, which getUserCityList fills.
        return map("areaid", areaid, "city", name, "district", "", "isLocationData", false, "temperature", "", "id", id);
    }

    // ------------------------------------------------------------------ replies and helpers

    private static Reply ok(Object data) { return json(map("code", 1, "msg", "", "data", data)); }
    private static Reply fail(String msg) { return json(map("code", 0, "msg", msg, "data", null)); }
    private static Reply loggedOut() { return json(map("code", 10001, "msg", "登录已失效，请重新登录", "data", null)); }
    private static Reply noArea(Map<String, String> p) { return fail("未知的地区：" + p.get("areaid")); }
    /**
     * Every JSON reply is HTTP 200; success or failure is told only by code in the envelope.
     */
    private static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8)); }

    /**
     * The title is escaped here, but the body goes in as given, so callers escape their own text.
     */
    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8)); }

    private static <T> List<T> page(List<T> list, int page, int size) {
        // Page 1 starts at item 0 and page 2 of size 10 at item 10; a page of 0 or below starts at
        // 0, and a start past the end gives an empty list.
        int from = Math.max(0, (page - 1) * size);
        // The copy detaches the page from the source list.
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /**
     * Arguments alternate key and value, keys must be Strings, and insertion order is kept so JSON
     * fields come out in the order written.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String s(JsonObject o, String key) { return o.get(key).getAsString(); }

    private static int num(String s, int otherwise) {
        try {
            // Any unparsable value, null included, gives the default.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }
    /**
     * A new SimpleDateFormat per call, in the JVM's default time zone.
     */
    private static String format(String pattern, long time) { return new SimpleDateFormat(pattern).format(new Date(time)); }
    /**
     * Ampersands go first, so the entities added after are not escaped again.
     */
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream and 0 only for an empty buffer, so > 0 ends the loop at
        // end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (empty(s)) return;
        try {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                // A pair with no = gets an empty value; a later duplicate key replaces an earlier
                // one.
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The leading ; or space keeps filename="..." from matching as name.
     */
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static void multipart(String type, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
        // The boundary value from the Content-Type, quotes stripped, prefixed with -- as it
        // appears in the body.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split
        // unchanged.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            // The preamble and the closing -- have no blank line after a header and are skipped.
            if (h < 0) continue;
            Matcher m = PART_NAME.matcher(part.substring(0, h));
            if (!m.find()) continue;
            // Drops the CRLF that precedes the next boundary.
            byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
            // Parts with a filename go to files as raw bytes; other parts become UTF-8 text
            // fields.
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), content);
            else p.put(m.group(1), new String(content, UTF_8));
        }
    }

    /** A plain 48x48 placeholder: a colour from the path; weather, widget and life icons are round. */
    private static byte[] png(String path) {
        // Each channel is 0x40 ORed with hash bits masked by 0xbf, so it lies between 0x40 and
        // 0xff, and the same path always gives the same colour.
        int size = 48, rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        boolean round = path.contains("icon") || path.contains("widget") || path.contains("/life/");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            // Each scanline starts with filter byte 0 (none), followed by RGBA pixels.
            raw.write(0);
            for (int x = 0; x < size; x++) {
                // Offset of the pixel centre from the image centre; round icons keep pixels within
                // radius 24 opaque and make the corners transparent.
                double dx = x - size / 2.0 + 0.5, dy = y - size / 2.0 + 0.5;
                // write(int) keeps the low 8 bits, giving the red, green and blue bytes in turn.
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
                raw.write(!round || dx * dx + dy * dy <= size * size / 4.0 ? 255 : 0);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that IDAT data requires.
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The fixed 8-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        // IHDR: width, height, bit depth 8, colour type 6 (RGBA), then default compression,
        // default filter and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 6, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * A PNG chunk is length, type, data and a CRC-32 over type and data, not over the length.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
