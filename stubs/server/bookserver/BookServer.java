// Stand-in for the book server (a server that can't be had here): answers the app's API paths on 127.0.0.1 from a store seeded from store.json; the app reaches it through the JVM proxy settings.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The stand-in book server. {@link #start()} starts one on an ephemeral loopback port and points
 * http.proxyHost/http.proxyPort at it, so the app's requests to its own host names (plain http)
 * arrive here with their full URL, and https.proxyHost/https.proxyPort at its https side (TlsTunnel);
 * {@link #stop()} stops it and clears the proxy settings.
 * Routes go by path (and by host where two hosts share a path); unknown paths get HTTP 404.
 * Replies use the client's envelopes: Result {status,message,returnJSON,extendInfo,isLogin,isSuccess},
 * ResponseModel {status,code,msg,data,sign}, or plain text.
 */
public class BookServer {

    private static BookServer running;

    private final HttpServer http;

    /** The https side (TlsTunnel), for the hosts the app calls over https. */
    private final TlsTunnel tls;

    private final Gson gson = new GsonBuilder().serializeNulls().create();

    /** The store: the seed from store.json, changed by the posts the server gets. */
    private final JsonObject store;

    /** Sent SMS codes by phone, and when / how often a code was sent to it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, Integer> smsCount = new HashMap<>();

    private final Random random = new Random();

    private long nextId = 900000;

    private BookServer() throws IOException {
        InputStream in = BookServer.class.getResourceAsStream("store.json");
        if (in == null) {
            throw new IOException("store.json not found next to BookServer");
        }
        try {
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http.createContext("/", handler);
        tls = new TlsTunnel(handler);
    }

    /** Starts a server with a fresh store and routes the JVM's http and https requests to it through the proxy settings. */
    public static synchronized BookServer start() throws IOException {
        stop();
        BookServer server = new BookServer();
        server.http.start();
        server.tls.start();
        running = server;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tls.getPort()));
        return server;
    }

    /** Stops the running server, if any, and clears the proxy settings. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.tls.stop();
            running = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Sets a user's gold balance (tests only; nothing in the app calls this). */
    public synchronized void setBalance(String userId, float gold) {
        JsonObject user = findUser(userId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        user.addProperty("androidGoldNum", gold);
    }

    /** Disables or enables a user's account (tests only): its signed-in calls then answer code 3001. */
    public synchronized void setDisabled(String userId, boolean disabled) {
        findUser(userId).addProperty("disabled", disabled);
    }

    /** Sets one of the app configs the server gives (tests only). */
    public synchronized void setAppConfig(String key, String value) {
        obj("appConfigs").addProperty(key, value);
    }

    /** The read logs uploaded so far, each {uuid, readLogs: [{readTime, tmpTotalTime}]} (tests only). */
    public synchronized JsonArray getReadLogs() {
        return list("readLogs").deepCopy();
    }

    /** The SMS code last sent to a phone (the SMS itself can't reach a test), or null. */
    public synchronized String getVerifyCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The store's entry under the name as JSON text, e.g. the page-view counts (tests only), or "null". */
    public synchronized String stored(String name) {
        return String.valueOf(store.get(name));
    }

    // ---------------------------------------------------------------- plumbing

    /** One request: host (without port), port, path, method and the parameters (query, form, JSON or multipart), keys case-insensitive. */
    static class Req {
        String host;
        int port;
        String path;
        String method;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new HashMap<>();

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int intParam(String key, int def) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        float floatParam(String key, float def) {
            try {
                return Float.parseFloat(param(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean isGet() {
            return "GET".equalsIgnoreCase(method);
        }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (this) {
                reply = route(req);
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain; charset=utf-8", "not found: " + req.host + req.path);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        URI uri = ex.getRequestURI();
        req.method = ex.getRequestMethod();
        req.path = uri.getPath();
        if (uri.getHost() != null) {
            req.host = uri.getHost();
            req.port = uri.getPort();
        } else {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host;
            int colon = host.indexOf(':');
            req.host = colon < 0 ? host : host.substring(0, colon);
            req.port = colon < 0 ? -1 : Integer.parseInt(host.substring(colon + 1));
        }
        req.host = req.host.toLowerCase();
        readForm(uri.getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else if (text.trim().startsWith("{")) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                readForm(text, req.params);
            }
        }
        return req;
    }

    private static void readForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts become parameters, file parts are kept by field name. */
    private static void readMultipart(byte[] body, String boundary, Req req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- envelopes

    private static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text);
    }

    private Reply json(JsonElement json) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(json));
    }

    /** Result envelope of the older API. */
    private Reply result(String status, String message, Object returnJSON, Map<String, String> extendInfo) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("returnJSON", toJson(returnJSON));
        o.add("extendInfo", toJson(extendInfo));
        return json(o);
    }

    private Reply ok(Object returnJSON) {
        return result("1", "success", returnJSON, null);
    }

    /**
     * ResponseModel envelope of the port-4430 API. A read (GET) answered with status 200 carries the
     * sign of its data; when the client sends that sign back, the reply is 304 without data.
     */
    private Reply rm(Req req, int status, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        JsonElement d = toJson(data);
        String sign = null;
        if (status == 200 && req.isGet() && !d.isJsonNull()) {
            sign = md5(gson.toJson(d));
            if (sign.equals(req.param("sign"))) {
                status = 304;
                d = JsonNull.INSTANCE;
            }
        }
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", d);
        o.addProperty("sign", sign);
        return json(o);
    }

    private Reply rmOk(Req req, Object data) {
        return rm(req, 200, 0, "ok", data);
    }

    /** A refused request: status 201 with the reason (the client throws it as the message). */
    private Reply rmRefused(Req req, String msg) {
        return rm(req, 201, 0, msg, null);
    }

    private JsonElement toJson(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        return gson.toJsonTree(o);
    }

    // ---------------------------------------------------------------- store helpers

    private JsonArray list(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    private JsonObject obj(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonObject());
        }
        return store.getAsJsonObject(name);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static float number(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0f : e.getAsFloat();
    }

    private JsonObject find(String listName, String key, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (JsonElement e : list(listName)) {
            if (value.equalsIgnoreCase(string(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findUser(String userId) {
        return find("users", "userID", userId);
    }

    /** A user by id, phone, or third-party open id. */
    private JsonObject findAccount(String name) {
        JsonObject u = findUser(name);
        if (u == null) {
            u = find("users", "phone", name);
        }
        if (u == null) {
            u = find("users", "openId", name);
        }
        return u;
    }

    private JsonObject newUser(String nickName) {
        JsonObject u = new JsonObject();
        u.addProperty("userID", String.valueOf(nextId++));
        u.addProperty("nickName", nickName);
        u.addProperty("androidGoldNum", 0f);
        u.addProperty("coupon", 0);
        u.addProperty("isLogin", "true");
        u.addProperty("bigTagType", 0);
        list("users").add(u);
        return u;
    }

    /** The fields of com.pelverix.model.User. */
    private static JsonObject userModel(JsonObject u) {
        return pick(u, "userID", "nickName", "androidGoldNum", "coupon", "platform", "isLogin");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    /** A copy without the given keys. */
    private static JsonObject drop(JsonObject from, String... keys) {
        JsonObject o = from.deepCopy();
        for (String k : keys) {
            o.remove(k);
        }
        return o;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isPhone(String s) {
        return s.matches("\\d{6,15}");
    }

    // ---------------------------------------------------------------- routes

    /** A 1x1 PNG served for every cover. */
    private static final byte[] COVER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static final String LEGACY = "/GoodBooks/iOSServices/";

    private Reply route(Req req) throws Exception {
        String path = req.path;
        if (req.port == 4430) {
            return routeApi4430(req, path);
        }
        if (req.host.endsWith("bookstore.example")) {
            return routeBookstore(req, path);
        }
        if (!req.host.equals("www.pagestream.example") && !req.host.equals("test.pagestream.example")) {
            return routeFiles(req, path);
        }
        if (path.startsWith(LEGACY) && path.endsWith(".aspx")) {
            return routeLegacy(req, path.substring(LEGACY.length(), path.length() - 5));
        }
        switch (path) {
            case "/CN/RegisterForAjax.aspx":
                return registerForAjax(req);
            case "/Api/User/PayVip":
                return payVip(req);
            case "/Api/User/GetUserVip":
                return getUserVip(req);
            case "/Api/Statistics/AddTagPageView":
                return addPageView(req, "tagPageViews", req.param("tagId"));
            case "/Api/Statistics/AddBookPageView":
                return addPageView(req, "bookPageViews", req.param("bookId"));
            case "/Api/Statistics/UploadReadLog":
                return uploadReadLog(req);
            case "/WebApi/User/FindUserCategoryBooks":
                return findUserCategoryBooks(req);
            case "/WebApi/User/FindUserCategories":
                return findUserCategories(req);
            case "/WebApi/User/SaveUserCategory":
                return saveUserCategory(req);
            case "/WebApi/User/FindSignDetails":
                return findSignDetails(req);
            case "/WebApi/User/Sign":
                return sign(req, today());
            case "/WebApi/User/RepairSign":
                return sign(req, req.param("RepairDate"));
            case "/WebApi/User/FindSignLuckyDetail":
                return findSignLuckyDetail(req);
            case "/WebApi/User/FindCouponList":
                return findCouponList(req);
            case "/WebApi/User/FindCouponItemList":
                return findCouponItemList(req);
            case "/WebApi/Order/CreateVipWechatOrder":
                return createVipWechatOrder(req);
            case "/Api/Config/GetUrlInfo":
                return ok(obj("urlInfo"));
            case "/Api/Book/GetBooksByIds":
                return getBooksByIds(req);
            case "/Api/User/GetUserBooks":
                return getUserBooks(req);
            case "/Api/User/AddFavorite":
                return favorite(req, true);
            case "/Api/User/RemoveFavorite":
                return favorite(req, false);
            case "/Api/Book/GetBookReviews":
                return getBookReviews(req);
            case "/Api/Book/GetBookTags":
                return getBookTags(req);
            case "/Api/Search/SearchBookTags":
                return searchBookTags(req);
            case "/Api/Search/SearchBookName":
                return searchBookName(req);
            case "/Api/Search/SearchBooks":
                return searchBooks(req);
            case "/Api/Book/GetEverybodyWatching":
                return getEverybodyWatching(req);
            case "/Api/Book/GetTagBooks":
                return getTagBooks(req);
            case "/Api/Book/GetCategoryBooks":
                return getCategoryBooks(req);
            case "/Api/Book/GetDetailComments":
                return getDetailComments(req);
            case "/Api/Book/GetBookItem":
                return getBookItem(req);
            case "/Api/Book/GetSeriesBooks":
                return listBooks(find("series", "id", req.param("seriesId")), req.intParam("page", 1));
            case "/Api/Book/GetSeriesList":
                return getSeriesList(req);
            case "/Api/Rank/GetRankBooks":
            case "/Api/Rank/GetServiceBooks":
                return listBooks(find("ranks", "id", req.param("rankId")), req.intParam("page", 1));
            case "/Api/Store/GetHotCards":
                return getHotCards(req);
            case "/Api/Vip/GetVipBooks":
                return getVipBooks(req);
            case "/Api/Vip/GetVipCards":
                return getVipCards(req);
            case "/Api/Book/GetFreeChapterCount":
                return getFreeChapterCount(req);
            case "/Api/Chapter/GetChapterList":
                return getChapterList(req);
            case "/Api/Chapter/GetChapterContent":
                return getChapterContent(req);
            case "/Api/Chapter/GetChapterPreview":
                return getChapterPreview(req);
            case "/Api/Chapter/BuyChapters":
                return buyChapters(req);
            case "/Api/Buy/BuyBookChapters":
                return buyBookChapters(req);
            case "/Api/Buy/BuyWholeBook":
                return buyWholeBook(req, req.param("userId").length() > 0 ? req.param("userId") : req.param("userName"));
            case "/Api/Buy/BuyBook":
                return buyWholeBook(req, req.param("userName"));
            case "/Api/Comment/GetCommentReplies":
                return getCommentReplies(req);
            case "/Api/Comment/GetPostReply":
                return getPostReply(req);
            case "/Api/Comment/GetPostList":
                return getPostList(req);
            case "/Api/Comment/GetBookComments":
                return getBookComments(req);
            case "/Api/Book/GetBookRewards":
                return getBookRewards(req);
            case "/Api/Buy/RewardBook":
                return rewardBook(req);
            default:
                return null;
        }
    }

    /** The ASP.NET services under /GoodBooks/iOSServices/, by service name. */
    private Reply routeLegacy(Req req, String name) throws Exception {
        switch (name) {
            case "RegisterForOpenID":
                return registerForOpenId(req);
            case "ValidateUser":
                return validateUser(req);
            case "RegisterByTel":
                return registerByTel(req);
            case "ValidCodeByDaHan":
                return validateCode(req, req.param("phone"));
            case "ValidateCodeByShareSDK":
                return validateCode(req, req.param("zone") + req.param("phone"));
            case "Searchhotkeys":
                return json(list("searchHotKeys"));
            default:
                return null;
        }
    }

    /** The /u/ calls that need a valid signed-in user (___uid__); others answer code 3001. */
    private static final java.util.Set<String> USER_CALLS = new java.util.HashSet<>(java.util.Arrays.asList(
            "/u/UpdateDeviceToken", "/u/GetMessageList", "/u/CreateDiscuss", "/u/CreateDiscussReply",
            "/u/PraiseDiscuss", "/u/GetMonthPrefer", "/u/UpdatePerfId", "/u/GetBalance", "/u/Exchange",
            "/u/GetWechatPublic"));

    /** The /u/ calls a device without a signed-in user may make: its preference is kept per device (did). */
    private static final java.util.Set<String> GUEST_CALLS = new java.util.HashSet<>(java.util.Arrays.asList(
            "/u/GetMonthPrefer", "/u/UpdatePerfId"));

    /** The signed-in user of a request, or for a guest the record of its device. */
    private JsonObject userOrDevice(Req req, String userId) {
        if (userId.length() > 0) {
            return findUser(userId);
        }
        JsonObject devices = obj("devices");
        if (req.param("did").length() > 0 && !devices.has(req.param("did"))) {
            devices.add(req.param("did"), new JsonObject());
        }
        return req.param("did").length() > 0 ? devices.getAsJsonObject(req.param("did")) : null;
    }

    /** The port-4430 API: /c/ content reads, /u/ the signed-in user's calls, /w/ reports. */
    private Reply routeApi4430(Req req, String path) throws Exception {
        if (USER_CALLS.contains(path) && (!GUEST_CALLS.contains(path) || req.param("___uid__").length() > 0)) {
            JsonObject user = findUser(req.param("___uid__"));
            if (user == null || user.has("disabled") && user.get("disabled").getAsBoolean()) {
                return rm(req, 200, 3001, "invalid user", null);
            }
        }
        switch (path) {
            case "/u/Login":
                return login(req);
            case "/u/SendVerifyCode":
                return sendVerifyCode(req);
            case "/u/UpdateDeviceToken":
                return updateDeviceToken(req);
            case "/w/UploadDgMessage":
                return uploadDgMessage(req);
            case "/c/GetAppWidgetConfig":
                return rmOk(req, obj("appWidgetConfig"));
            case "/c/GetAppConfigs":
                return rmOk(req, one("configDetail", obj("appConfigs")));
            case "/c/GetOpenScreens":
                return rmOk(req, one("screens", list("openScreens")));
            case "/c/GetFontList":
                return rmOk(req, one("fonts", list("fonts")));
            case "/c/GetDialogActivities":
                return rmOk(req, one("activities", list("dialogActivities")));
            case "/c/GetMessageList":
                return rmOk(req, one("msgs", list("messages")));
            case "/u/GetMessageList":
                return rmOk(req, one("msgs", userList(req, "messages")));
            case "/c/GetRecommendContent":
                return getRecommendContent(req);
            case "/c/GetFoundConfigs":
                return rmOk(req, obj("foundConfigs"));
            case "/c/GetIrcGeneralInfo":
                return rmOk(req, obj("ircGeneralInfo"));
            case "/c/GetShareUrl":
                return rmOk(req, one("url", new JsonPrimitive("http://s.pagestream.example/" + md5(req.param("url")).substring(0, 8))));
            case "/c/GetBookJs":
                return getBookJs(req);
            case "/c/GetChapterDiscuss":
                return getChapterDiscuss(req);
            case "/c/GetUserHomePage":
                return getUserHomePage(req);
            case "/c/GetUserDynamics":
                return getUserDynamics(req);
            case "/c/GetChapterDiscussReply":
                return getChapterDiscussReply(req);
            case "/u/CreateDiscuss":
                return createDiscuss(req);
            case "/u/CreateDiscussReply":
                return createDiscussReply(req);
            case "/u/PraiseDiscuss":
                return praiseDiscuss(req);
            case "/u/GetMonthPrefer":
                return rmOk(req, one("bigTagType", userOrDevice(req, req.param("___uid__")).get("bigTagType")));
            case "/u/UpdatePerfId":
                return updatePerfId(req);
            case "/u/GetBalance":
                return rmOk(req, pick(findUser(req.param("___uid__")), "userID", "androidGoldNum", "coupon"));
            case "/u/Exchange":
                return exchange(req);
            case "/u/GetRechargeConfig":
                return rmOk(req, obj("rechargeConfig"));
            case "/u/GetWechatPublic":
                return rmOk(req, one("hasTaked", new JsonPrimitive(findUser(req.param("___uid__")).has("wechatPublicTaken"))));
            default:
                return null;
        }
    }

    /** bookstore.example (carrier SMS pay) and tbook.bookstore.example (WeChat web pay). */
    private Reply routeBookstore(Req req, String path) {
        switch (path) {
            case "/SmsForBaiDu/payRequestByZW.aspx":
                return smsPayRequest(req);
            case "/SmsForBaiDu/ValidateCodeByZW.aspx":
                return smsPayValidate(req);
            case "/webapi/order/OtherPayByWechat":
                return otherPayByWechat(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    /** Plain-text reply: "success", "error:..." or "yzm error". */
    private Reply registerForAjax(Req req) {
        String name = req.param("username");
        if (name.length() == 0 || req.param("password").length() == 0) {
            return text("error:用户名和密码不能为空");
        }
        if (req.param("yzm").length() == 0) {
            return text("yzm error");
        }
        if (findAccount(name) != null) {
            return text("error:用户名已存在");
        }
        JsonObject u = newUser(req.param("nickname").length() > 0 ? req.param("nickname") : name);
        u.addProperty("userID", name);
        u.addProperty("passWord", req.param("password"));
        u.addProperty("email", req.param("email"));
        return text("success");
    }

    /** Plain-text reply: the id of the account made for (or already holding) the open id. */
    private Reply registerForOpenId(Req req) {
        String openId = req.param("username");
        if (openId.length() == 0) {
            return text("error");
        }
        JsonObject u = find("users", "openId", openId);
        if (u == null) {
            u = newUser(req.param("nickname"));
            u.addProperty("openId", openId);
            u.addProperty("iconUrl", req.param("iconurl"));
            u.addProperty("bigTagType", req.intParam("perfID", 0));
        }
        return text(string(u, "userID"));
    }

    /** Result&lt;User&gt; of a third-party account, by system user id. */
    private Reply validateUser(Req req) {
        JsonObject u = findUser(req.param("BookStore_uID"));
        if (u == null) {
            return result("0", "无效的用户名", null, null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("message", "success");
        o.add("returnJSON", userModel(u));
        o.add("extendInfo", JsonNull.INSTANCE);
        o.addProperty("isLogin", "true");
        o.addProperty("isSuccess", "false");
        return json(o);
    }

    /** ResponseModel&lt;TempUserData&gt;: resultType 1 ok, 3 unknown name, 4 wrong password. */
    private Reply login(Req req) {
        JsonObject data = new JsonObject();
        String name = req.param("___uid__");
        JsonObject u = name.length() == 0 ? null : findAccount(name);
        if (u == null) {
            data.addProperty("resultType", 3);
        } else if (u.has("passWord") && !string(u, "passWord").equals(req.param("PassWord"))) {
            data.addProperty("resultType", 4);
        } else if (u.has("disabled") && u.get("disabled").getAsBoolean()) {
            data.addProperty("resultType", 2);
        } else {
            u.addProperty("isLogin", "true");
            data.addProperty("resultType", 1);
            data.add("user", pick(u, "userID", "nickName", "androidGoldNum", "coupon", "isLogin", "bigTagType"));
        }
        return rmOk(req, data);
    }

    /** ResponseModel&lt;VerifyResult&gt;: 0 sent, 1 bad number, 2 daily limit (5), 3 asked again within 60 s. */
    private Reply sendVerifyCode(Req req) {
        String tel = req.param("tel");
        JsonObject data = new JsonObject();
        long now = System.currentTimeMillis();
        Integer count = smsCount.get(tel);
        Long last = smsSentAt.get(tel);
        if (!isPhone(tel)) {
            data.addProperty("resultType", 1);
        } else if (count != null && count >= 5) {
            data.addProperty("resultType", 2);
        } else if (last != null && now - last < 60000L) {
            data.addProperty("resultType", 3);
        } else {
            // A real verify-code service sends this code to the phone by SMS. This stub sends
            // nothing: it only keeps the code in smsCodes, where registerByTel, validateCode and
            // getVerifyCode read it.
            smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
            smsSentAt.put(tel, now);
            smsCount.put(tel, count == null ? 1 : count + 1);
            data.addProperty("resultType", 0);
        }
        return rmOk(req, data);
    }

    /** Plain text: "success", "telexists" or "yzm error". */
    private Reply registerByTel(Req req) {
        String tel = req.param("tel");
        if (find("users", "phone", tel) != null) {
            return text("telexists");
        }
        String code = smsCodes.get(tel);
        if (code == null || !code.equals(req.param("yzm"))) {
            return text("yzm error");
        }
        smsCodes.remove(tel);
        JsonObject u = newUser("");
        u.addProperty("phone", tel);
        u.addProperty("passWord", req.param("password"));
        return text("success");
    }

    /**
     * Result&lt;String&gt; checking an SMS code: "1" right code (extendInfo phone), "4" right code for a
     * phone that has an account (extendInfo userID, nickName), "2" no account when isValid is "1"
     * (the code is for an existing account), "3" wrong code, "99" missing parameters.
     */
    private Reply validateCode(Req req, String phoneKey) {
        String phone = req.param("phone");
        if (phone.length() == 0 || req.param("code").length() == 0) {
            return result("99", "params is Exception!", null, null);
        }
        String code = smsCodes.get(phoneKey);
        if (code == null) {
            code = smsCodes.get(phone);
        }
        JsonObject u = find("users", "phone", phone);
        if ("1".equals(req.param("isValid")) && u == null) {
            return result("2", "未找到该用户", null, null);
        }
        if (code == null || !code.equals(req.param("code"))) {
            return result("3", "验证码错误", null, null);
        }
        if (u != null) {
            return result("4", "success", "", map("userID", string(u, "userID"), "nickName", string(u, "nickName"), "phone", phone));
        }
        return result("1", "success", "", map("phone", phone));
    }

    private Reply updateDeviceToken(Req req) {
        JsonObject user = findUser(req.param("___uid__"));
        user.addProperty("pushOn", "1".equals(req.param("switch")));
        user.addProperty("favTag", req.param("favTag"));
        return rmOk(req, null);
    }

    // ---------------------------------------------------------------- payments

    /** Result&lt;VipInfo&gt;: spends the gold on 30 days of VIP per 100 gold, if the balance covers it. */
    private Reply payVip(Req req) {
        JsonObject u = findUser(req.param("userId"));
        int gold = req.intParam("gold", -1);
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        if (gold <= 0) {
            return result("99", "params is Exception!", null, null);
        }
        float balance = number(u, "androidGoldNum");
        if (balance < gold) {
            return result("2", "余额不足", null, null);
        }
        u.addProperty("androidGoldNum", balance - gold);
        long now = System.currentTimeMillis();
        long from = isVip(u) ? u.get("vipExpire").getAsLong() : now;
        u.addProperty("vipExpire", from + gold / 100L * 30L * 24 * 3600 * 1000);
        return ok(vipInfo(u));
    }

    /** The fields of com.pelverix.model.VipInfo; vipFreeTime is the VIP time left in seconds. */
    private static JsonObject vipInfo(JsonObject u) {
        long left = isVip(u) ? (u.get("vipExpire").getAsLong() - System.currentTimeMillis()) / 1000 : 0;
        JsonObject v = new JsonObject();
        v.addProperty("userID", string(u, "userID"));
        v.addProperty("vipFreeTime", left);
        v.add("gold", u.get("androidGoldNum"));
        return v;
    }

    private Reply getUserVip(Req req) {
        JsonObject u = findUser(req.param("userId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        JsonObject extra = new JsonObject();
        extra.add("vipInfo", vipInfo(u));
        return ok(extra);
    }

    /** Carrier SMS pay: the order is made (status "0"), it stays unpaid until the carrier confirms. */
    private Reply smsPayRequest(Req req) {
        if (findUser(req.param("userID")) == null || req.intParam("payMoney", 0) <= 0) {
            return result("1", "下单失败", null, null);
        }
        String orderId = "SMS" + (nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userID", req.param("userID"));
        order.addProperty("payMoney", req.intParam("payMoney", 0));
        order.addProperty("goldNum", req.intParam("goldNum", 0));
        order.addProperty("status", "unpaid");
        list("orders").add(order);
        return result("0", "success", "", map("order_id", orderId, "service_code", "10660000",
                "sms_content", "PAY" + orderId));
    }

    /** No carrier confirmation ever reaches the stand-in: the order is unpaid. */
    private Reply smsPayValidate(Req req) {
        JsonObject order = find("orders", "orderId", req.param("orderID"));
        if (order == null) {
            return result("1", "订单不存在", null, null);
        }
        return result("2", "订单未支付", null, null);
    }

    /** WeChat web pay for a score purchase: no payment can be made here, status 0 (not paid). */
    private Reply otherPayByWechat(Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", "未支付");
        o.addProperty("data", "");
        return json(o);
    }

    // ---------------------------------------------------------------- statistics

    private Reply addPageView(Req req, String counter, String id) {
        if (id.length() == 0) {
            return result("0", "params is Exception!", null, null);
        }
        JsonObject views = obj(counter);
        views.addProperty(id, (views.has(id) ? views.get(id).getAsInt() : 0) + 1);
        return ok("");
    }

    private Reply uploadDgMessage(Req req) {
        JsonObject m = new JsonObject();
        m.addProperty("imei", req.param("Imei"));
        m.addProperty("itemId", req.param("ItemId"));
        m.addProperty("type", req.param("Type"));
        m.addProperty("num", req.intParam("Num", 1));
        m.addProperty("actionDetail", req.param("ActionDetail"));
        list("dgMessages").add(m);
        return rmOk(req, null);
    }

    // ---------------------------------------------------------------- user categories

    /** Result&lt;List&lt;Book&gt;&gt;: the books of the categories the user saved. */
    private Reply findUserCategoryBooks(Req req) {
        JsonObject u = findUser(req.param("userId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        JsonArray cats = u.has("categoryIds") ? u.getAsJsonArray("categoryIds") : new JsonArray();
        JsonArray books = new JsonArray();
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (contains(cats, string(b, "categoryId"))) {
                books.add(bookModel(b));
            }
        }
        return ok(books);
    }

    private Reply findUserCategories(Req req) {
        JsonObject u = findUser(req.param("userId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        return ok(u.has("categoryIds") ? u.get("categoryIds") : new JsonArray());
    }

    /** {"isSuccess":bool}; CategoryIds is a comma-separated list of category ids. */
    private Reply saveUserCategory(Req req) {
        JsonObject u = findUser(req.param("userId"));
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("isSuccess", false);
            return json(o);
        }
        JsonArray ids = new JsonArray();
        for (String id : req.param("CategoryIds").split(",")) {
            if (id.trim().length() > 0 && isCategory(id.trim())) {
                ids.add(id.trim());
            }
        }
        u.add("categoryIds", ids);
        o.addProperty("isSuccess", true);
        return json(o);
    }

    /** Whether a (small) category with this id is in the store. */
    private boolean isCategory(String id) {
        for (JsonElement big : list("categories")) {
            if (findIn(array(big.getAsJsonObject(), "cats"), "id", id) != null) {
                return true;
            }
        }
        return false;
    }

    /** A book as com.pelverix.model.Book has it (without the store's chapters). */
    private static JsonObject bookModel(JsonObject b) {
        return drop(b, "chapters", "categoryId", "content");
    }

    // ---------------------------------------------------------------- books

    private static final int PAGE_SIZE = 20;

    /** One page (from 1; 0 counts as the first) of a list. */
    private static JsonArray page(JsonArray all, int page) {
        JsonArray out = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private JsonObject findBook(String bookId) {
        return find("books", "bookID", bookId);
    }

    private JsonArray booksOf(JsonArray ids) {
        JsonArray books = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject b = findBook(id.getAsString());
            if (b != null) {
                books.add(bookModel(b));
            }
        }
        return books;
    }

    /** A list of a user's own (store key "name" on the user), for the /u/ calls. */
    private JsonArray userList(Req req, String name) {
        JsonObject u = findUser(req.param("___uid__"));
        if (!u.has(name)) {
            u.add(name, new JsonArray());
        }
        return u.getAsJsonArray(name);
    }

    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) {
            o.add(name, new JsonArray());
        }
        return o.getAsJsonArray(name);
    }

    private Reply getBooksByIds(Req req) {
        JsonArray ids = new JsonArray();
        for (String id : req.param("bookIds").split(":::")) {
            ids.add(id.trim());
        }
        return ok(booksOf(ids));
    }

    /**
     * The store front's cards for a reading preference: those of that channel and those without one,
     * in store order, their book ids given as the books.
     */
    private Reply getHotCards(Req req) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : list("hotCards")) {
            JsonObject card = e.getAsJsonObject();
            if (card.has("channel") && !string(card, "channel").equals(req.param("channel"))) {
                continue;
            }
            JsonObject out = drop(card, "channel", "bookIds");
            if (card.has("bookIds")) {
                out.add("books", booksOf(card.getAsJsonArray("bookIds")));
            }
            cards.add(out);
        }
        return ok(cards);
    }

    /** The user's cloud shelf (the books added as favourites). */
    private Reply getUserBooks(Req req) {
        JsonObject u = findAccount(req.param("userId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        if (!passwordMatches(u, req.param("password"))) {
            return result("0", "密码错误", null, null);
        }
        return ok(page(booksOf(array(u, "favorites")), req.intParam("page", 1)));
    }

    /** A user with a password needs it given right; an empty password is a signed-in device's call. */
    private static boolean passwordMatches(JsonObject u, String password) {
        return password.length() == 0 || !u.has("passWord") || string(u, "passWord").equals(password);
    }

    private Reply favorite(Req req, boolean add) {
        JsonObject u = findAccount(req.param("userId"));
        JsonObject b = findBook(req.param("bookId"));
        if (u == null || b == null || !passwordMatches(u, req.param("password"))) {
            return result("0", "操作失败", null, null);
        }
        JsonArray favorites = array(u, "favorites");
        boolean has = contains(favorites, req.param("bookId"));
        if (add && !has) {
            favorites.add(req.param("bookId"));
        } else if (!add && has) {
            favorites.remove(new JsonPrimitive(req.param("bookId")));
        }
        return ok("");
    }

    private static JsonArray tagsOf(JsonObject b) {
        JsonArray tags = new JsonArray();
        for (String t : string(b, "tags").split(",")) {
            if (t.trim().length() > 0) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagID", md5(t.trim()).substring(0, 6));
                tag.addProperty("tagName", t.trim());
                tags.add(tag);
            }
        }
        return tags;
    }

    private Reply getBookTags(Req req) {
        JsonObject b = findBook(req.param("bookId"));
        if (b == null) {
            return result("0", "书籍不存在", null, null);
        }
        return ok(tagsOf(b));
    }

    /** The tags of the books whose title contains the keyword. */
    private Reply searchBookTags(Req req) {
        JsonArray tags = new JsonArray();
        String keyword = req.param("keyword");
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (keyword.length() > 0 && (string(b, "bookTitle").contains(keyword) || keyword.contains(string(b, "bookTitle")))) {
                for (JsonElement t : tagsOf(b)) {
                    if (!tags.contains(t)) {
                        tags.add(t);
                    }
                }
            }
        }
        return ok(tags);
    }

    /** The titles of the books whose title or author contains the keyword (the suggestions while typing). */
    private Reply searchBookName(Req req) {
        JsonArray names = new JsonArray();
        String keyword = req.param("keyword");
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (keyword.length() > 0 && (string(b, "bookTitle").contains(keyword) || string(b, "bookAuthor").contains(keyword))) {
                names.add(string(b, "bookTitle"));
            }
        }
        return ok(names);
    }

    /** A page of the books whose title, author or tags contain the keyword. */
    private Reply searchBooks(Req req) {
        JsonArray books = new JsonArray();
        String keyword = req.param("keyword");
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (keyword.length() > 0 && (string(b, "bookTitle").contains(keyword) || string(b, "bookAuthor").contains(keyword)
                    || string(b, "tags").contains(keyword))) {
                books.add(bookModel(b));
            }
        }
        return ok(page(books, req.intParam("page", 1)));
    }

    /** A book as com.pelverix.model.bookdetail.BookItem has it. */
    private static JsonObject bookItem(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", string(b, "bookID"));
        o.addProperty("title", string(b, "bookTitle"));
        o.addProperty("author", string(b, "bookAuthor"));
        o.addProperty("desc", string(b, "bookDesc"));
        o.addProperty("img", string(b, "bookCoverURL"));
        JsonArray tags = new JsonArray();
        for (String t : string(b, "tags").split(",")) {
            tags.add(t);
        }
        o.add("tags", tags);
        JsonArray cats = new JsonArray();
        cats.add(string(b, "categoryName"));
        o.add("categories", cats);
        return o;
    }

    /** The other books, those of the same category first. */
    private Reply getEverybodyWatching(Req req) {
        // what everybody reads does not depend on the book: a book the store does not know gets the whole list
        JsonObject book = findBook(req.param("bookId"));
        JsonArray same = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b != book) {
                (book != null && string(b, "categoryId").equals(string(book, "categoryId")) ? same : others).add(bookItem(b));
            }
        }
        same.addAll(others);
        return ok(same);
    }

    /** A page of the books that carry the tag (its id as getBookTags gives it), as book items. */
    private Reply getTagBooks(Req req) {
        JsonArray items = new JsonArray();
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement t : tagsOf(b)) {
                if (string(t.getAsJsonObject(), "tagID").equals(req.param("tagId"))) {
                    items.add(bookItem(b));
                    break;
                }
            }
        }
        return ok(page(items, req.intParam("page", 1)));
    }

    /** A page of the books of a category. */
    private Reply getCategoryBooks(Req req) {
        JsonArray books = new JsonArray();
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (string(b, "categoryId").equals(req.param("categoryId"))) {
                books.add(bookModel(b));
            }
        }
        return ok(page(books, req.intParam("page", 1)));
    }

    /** com.pelverix.model.Comments of a book, newest first: URL-encoded text, a dated time, rating 0..10. */
    private Reply getDetailComments(Req req) throws Exception {
        JsonArray items = new JsonArray();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement e : sortedDesc(list("comments"), "dateMills")) {
            JsonObject c = e.getAsJsonObject();
            if (req.param("bookId").equals(string(c, "bookId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("bookCommentsByUserID", string(c.getAsJsonObject("user"), "id"));
                o.addProperty("bookComments", java.net.URLEncoder.encode(string(c, "content"), "UTF-8"));
                o.addProperty("bookCommentsDate", fmt.format(new Date(c.get("dateMills").getAsLong())));
                o.addProperty("bookRating", (int) number(c, "rank") * 2);
                items.add(o);
            }
        }
        return ok(items);
    }

    /** BookItemResult: the book items from the position on (ids in store order). */
    private Reply getBookItem(Req req) {
        JsonArray items = new JsonArray();
        int position = Math.max(req.intParam("position", 0), 0);
        JsonArray books = list("books");
        for (int i = position; i < books.size(); i++) {
            items.add(bookItem(books.get(i).getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("bookId", req.param("bookId"));
        o.add("books", items);
        return ok(o);
    }

    /** A page of the books of a store list (series or rank) with "bookIds". */
    private Reply listBooks(JsonObject holder, int page) {
        if (holder == null) {
            return result("0", "列表不存在", null, null);
        }
        return ok(page(booksOf(holder.getAsJsonArray("bookIds")), page));
    }

    /** A page of the series as Specials {seriesID, seriesName, imageUrl, createUserID}. */
    private Reply getSeriesList(Req req) {
        JsonArray specials = new JsonArray();
        for (JsonElement e : list("series")) {
            JsonObject sr = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("seriesID", string(sr, "id"));
            o.addProperty("seriesName", string(sr, "title"));
            o.addProperty("imageUrl", "/series/" + string(sr, "id") + ".jpg");
            o.addProperty("createUserID", string(sr, "creator"));
            specials.add(o);
        }
        return ok(page(specials, req.intParam("page", 1)));
    }

    /** BookItemResult: the VIP books (as book items) of the category named by the token, of every category without one. */
    private Reply getVipBooks(Req req) {
        JsonArray items = new JsonArray();
        int size = req.intParam("pageSize", PAGE_SIZE);
        String category = req.param("token");
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("vip").getAsBoolean() && items.size() < size
                    && (category.isEmpty() || category.equals(string(b, "categoryId")))) {
                items.add(bookItem(b));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("reqType", req.param("reqType"));
        o.add("books", items);
        return ok(o);
    }

    private Reply getVipCards(Req req) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : list("vipCards")) {
            if (req.param("vipType").equals(string(e.getAsJsonObject(), "vipType"))) {
                cards.add(e);
            }
        }
        return ok(cards);
    }

    // ---------------------------------------------------------------- chapters and purchases

    private JsonArray chapters(JsonObject book) {
        return array(book, "chapters");
    }

    /** A chapter as com.pelverix.model.OnLineChapterInfo has it. */
    private static JsonObject chapterInfo(JsonObject book, JsonObject c) {
        JsonObject o = pick(c, "id", "name", "coin", "type", "order");
        o.addProperty("bookId", string(book, "bookID"));
        return o;
    }

    private Reply getFreeChapterCount(Req req) {
        JsonObject book = findBook(req.param("bookId"));
        if (book == null) {
            return result("0", "书籍不存在", null, null);
        }
        int free = 0;
        for (JsonElement c : chapters(book)) {
            if (chapterPrice(book, c.getAsJsonObject()) == 0) {
                free++;
            }
        }
        return ok(free);
    }

    private Reply getChapterList(Req req) {
        JsonObject book = findBook(req.param("bookId"));
        if (book == null || chapters(book).size() == 0) {
            return result("0", "书籍不存在", null, null);
        }
        JsonArray out = new JsonArray();
        for (JsonElement c : chapters(book)) {
            out.add(chapterInfo(book, c.getAsJsonObject()));
        }
        return ok(out);
    }

    /** A chapter's price in gold: 0 in a free book, the book's discount price, else its own coin. */
    private static int chapterPrice(JsonObject book, JsonObject c) {
        if (book.get("free").getAsBoolean() || c.get("coin").getAsInt() <= 0) {
            return 0;
        }
        int discount = book.get("discountGoldNum").getAsInt();
        return discount > 0 ? discount : c.get("coin").getAsInt();
    }

    /** A whole book's price as the app reckons it (R2cActivity): its score times 100, 80% of that for a VIP. */
    private static int wholeBookPrice(JsonObject book, JsonObject u) {
        if (book.get("free").getAsBoolean()) {
            return 0;
        }
        int price = Math.round(number(book, "bookScore") * 100.0F);
        return u != null && isVip(u) ? Math.round(price * 0.8F) : price;
    }

    private static boolean isVip(JsonObject u) {
        return u.has("vipExpire") && u.get("vipExpire").getAsLong() > System.currentTimeMillis();
    }

    /** Whether the user may read the chapter: free, bought (alone or with the book), or a VIP book for a VIP. */
    private boolean mayRead(JsonObject u, JsonObject book, JsonObject c) {
        if (chapterPrice(book, c) == 0) {
            return true;
        }
        if (u == null) {
            return false;
        }
        String bookId = string(book, "bookID");
        return contains(array(u, "boughtBooks"), bookId)
                || contains(array(u, "boughtChapters"), bookId + ":" + string(c, "id"))
                || book.get("vip").getAsBoolean() && isVip(u);
    }

    private static JsonObject chapterContent(JsonObject c) {
        return pick(c, "id", "content");
    }

    private Reply getChapterContent(Req req) {
        JsonObject book = findBook(req.param("bookId"));
        JsonObject c = book == null ? null : findIn(chapters(book), "id", req.param("chapterId"));
        if (c == null) {
            return result("0", "章节不存在", null, null);
        }
        if (!mayRead(findAccount(req.param("userId")), book, c)) {
            return result("3", "章节未购买", null, null);
        }
        return ok(chapterContent(c));
    }

    /** The opening of a chapter's text (at most 100 characters), free to read before buying. */
    private Reply getChapterPreview(Req req) {
        for (JsonElement b : list("books")) {
            JsonObject c = findIn(chapters(b.getAsJsonObject()), "id", req.param("chapterId"));
            if (c != null) {
                String text = string(c, "content");
                return ok(text.length() > 100 ? text.substring(0, 100) : text);
            }
        }
        return result("0", "章节不存在", null, null);
    }

    private static JsonObject findIn(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value.equals(string(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Takes the price from the user's gold first, then coupons; returns {gold, coupons} paid, or
     * null (nothing taken) when the balance does not cover it.
     */
    private static int[] charge(JsonObject u, int price) {
        float gold = number(u, "androidGoldNum");
        int coupon = (int) number(u, "coupon");
        if (gold + coupon < price) {
            return null;
        }
        int fromGold = (int) Math.min(Math.floor(gold), price);
        int fromCoupon = price - fromGold;
        if (fromCoupon > coupon) {
            return null;
        }
        u.addProperty("androidGoldNum", gold - fromGold);
        u.addProperty("coupon", coupon - fromCoupon);
        return new int[]{fromGold, fromCoupon};
    }

    /**
     * OnLineBuyResult: buys the listed chapters (all unread ones with buyAll, for the whole book's
     * price) that the user may not read yet, if the balance covers them (else status "2"), and returns their text with
     * the gold and coupons paid as buyCoin. vipFree is the client's claim; the stored VIP counts.
     */
    private Reply buyChapters(Req req) {
        JsonObject u = findAccount(req.param("userId"));
        JsonObject book = findBook(req.param("bookId"));
        if (u == null || book == null) {
            return result("0", "参数错误", null, null);
        }
        JsonArray wanted = new JsonArray();
        if ("true".equals(req.param("buyAll"))) {
            wanted = chapters(book);
        } else {
            for (String id : req.param("chapterIds").split(",")) {
                JsonObject c = findIn(chapters(book), "id", id.trim());
                if (c == null) {
                    return result("0", "章节不存在:" + id, null, null);
                }
                wanted.add(c);
            }
        }
        int price = 0;
        JsonArray toBuy = new JsonArray();
        for (JsonElement e : wanted) {
            if (!mayRead(u, book, e.getAsJsonObject())) {
                toBuy.add(e);
                price += chapterPrice(book, e.getAsJsonObject());
            }
        }
        if ("true".equals(req.param("buyAll")) && toBuy.size() > 0) {
            price = wholeBookPrice(book, u);
        }
        int[] paid = charge(u, price);
        if (paid == null) {
            return result("2", "余额不足", null, null);
        }
        JsonArray contents = new JsonArray();
        for (JsonElement e : toBuy) {
            array(u, "boughtChapters").add(string(book, "bookID") + ":" + string(e.getAsJsonObject(), "id"));
        }
        for (JsonElement e : wanted) {
            contents.add(chapterContent(e.getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.add("contentlist", contents);
        o.addProperty("buyCoin", paid[0] + paid[1]);
        return ok(o);
    }

    /** BuyChapterResult: buys every chapter of the book not bought yet for the whole book's price; buyCoin gold, buyCoupon coupons paid. */
    private Reply buyBookChapters(Req req) {
        JsonObject u = findAccount(req.param("userId"));
        JsonObject book = findBook(req.param("bookId"));
        if (u == null || book == null) {
            return result("0", "参数错误", null, null);
        }
        JsonArray toBuy = new JsonArray();
        for (JsonElement e : chapters(book)) {
            if (!mayRead(u, book, e.getAsJsonObject())) {
                toBuy.add(e);
            }
        }
        int[] paid = charge(u, toBuy.size() > 0 ? wholeBookPrice(book, u) : 0);
        if (paid == null) {
            return result("2", "余额不足", null, null);
        }
        for (JsonElement e : toBuy) {
            array(u, "boughtChapters").add(string(book, "bookID") + ":" + string(e.getAsJsonObject(), "id"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("buyCoin", paid[0]);
        o.addProperty("buyCoupon", paid[1]);
        return ok(o);
    }

    /** Buys a whole book at the app's price (wholeBookPrice); status "2" when the balance is short. */
    private Reply buyWholeBook(Req req, String userId) {
        JsonObject u = findAccount(userId);
        JsonObject book = findBook(req.param("bookId"));
        if (u == null || book == null) {
            return result("0", "参数错误", null, null);
        }
        String bookId = string(book, "bookID");
        if (contains(array(u, "boughtBooks"), bookId)) {
            return ok("");
        }
        if (charge(u, wholeBookPrice(book, u)) == null) {
            return result("2", "余额不足", null, null);
        }
        array(u, "boughtBooks").add(bookId);
        return ok("");
    }

    /** A VIP order for WeChat pay: made, never paid here (the payment would come from WeChat). */
    private Reply createVipWechatOrder(Req req) {
        if (findAccount(req.param("UserId")) == null || req.floatParam("PayMoney", 0) <= 0) {
            return result("0", "订单创建失败", null, null);
        }
        String tradeNo = "WX" + (nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", tradeNo);
        order.addProperty("userID", req.param("UserId"));
        order.addProperty("payMoney", req.floatParam("PayMoney", 0));
        order.addProperty("dayCount", req.intParam("DayCount", 0));
        order.addProperty("status", "unpaid");
        list("orders").add(order);
        // WeChat Pay issues a real prepay id from its own order call. This stub derives the id
        // locally from the MD5 of the trade number, so WeChat Pay does not know the id, and no
        // payment made with it can confirm the order.
        return ok(map("PrepayId", "wx" + md5(tradeNo).substring(0, 24), "OutTradeNo", tradeNo));
    }

    private Reply uploadReadLog(Req req) {
        if (req.param("uuid").length() == 0 || !req.param("readLogs").startsWith("[")) {
            return result("0", "params is Exception!", null, null);
        }
        JsonObject log = new JsonObject();
        log.addProperty("uuid", req.param("uuid"));
        log.add("readLogs", JsonParser.parseString(req.param("readLogs")));
        list("readLogs").add(log);
        return ok("");
    }

    // ---------------------------------------------------------------- comments

    /** A book's comment, or one of the selected reviews (书评书荐), which are comments too. */
    private JsonObject findComment(String id) {
        JsonObject c = find("comments", "commentId", id);
        return c != null ? c : find("reviews", "commentId", id);
    }

    /** CommentReplyNew: a page of the replies to a book comment or review. */
    private Reply getCommentReplies(Req req) {
        JsonObject comment = findComment(req.param("commentId"));
        if (comment == null) {
            return result("0", "评论不存在", null, null);
        }
        JsonArray all = array(comment, "replies");
        JsonObject o = new JsonObject();
        o.addProperty("replyCount", all.size());
        o.addProperty("praiseCount", (int) number(comment, "rank"));
        o.add("replies", page(all, req.intParam("page", 1)));
        o.addProperty("end", Math.max(req.intParam("page", 1), 1) * PAGE_SIZE >= all.size());
        return ok(o);
    }

    /** BookPostReply: a page of the replies to the club post whose id the app sends (as bookId). */
    private Reply getPostReply(Req req) {
        JsonArray all = postReplies(req.param("bookId"));
        JsonObject post = find("clubPosts", "postId", req.param("bookId"));
        JsonObject o = new JsonObject();
        o.addProperty("replyCount", all.size());
        o.addProperty("praiseCount", (int) number(post, "praiseCount"));
        o.add("replies", page(all, req.intParam("page", 1)));
        o.addProperty("end", Math.max(req.intParam("page", 1), 1) * PAGE_SIZE >= all.size());
        return ok(o);
    }

    /** A copy of the list sorted by the number under key, largest first. */
    private static JsonArray sortedDesc(JsonArray all, final String key) {
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement e : all) {
            items.add(e.getAsJsonObject());
        }
        items.sort(new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(number(b, key), number(a, key));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o);
        }
        return out;
    }

    /** The replies to a club post, without the post's id. */
    private JsonArray postReplies(String postId) {
        JsonArray all = new JsonArray();
        for (JsonElement e : list("posts")) {
            if (postId.equals(string(e.getAsJsonObject(), "postId"))) {
                all.add(drop(e.getAsJsonObject(), "postId"));
            }
        }
        return all;
    }

    /** BookReviewInfo: a page of the selected reviews, each with its writer, its book and its reply count. */
    private Reply getBookReviews(Req req) {
        JsonArray all = new JsonArray();
        for (JsonElement e : list("reviews")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject item = drop(r, "bookId", "userId", "replies");
            item.add("user", userItem(findUser(string(r, "userId"))));
            item.add("book", bookItem(findBook(string(r, "bookId"))));
            item.addProperty("reply", array(r, "replies").size());
            all.add(item);
        }
        return ok(page(all, req.intParam("page", 1)));
    }

    /** BookPost: a page of the book club's posts, newest first or (order "hot") most replied first. */
    private Reply getPostList(Req req) {
        JsonArray posts = new JsonArray();
        for (JsonElement e : list("clubPosts")) {
            JsonObject post = e.getAsJsonObject().deepCopy();
            post.addProperty("replyCount", postReplies(string(post, "postId")).size());
            posts.add(post);
        }
        JsonArray all = sortedDesc(posts, "hot".equals(req.param("order")) ? "replyCount" : "dateMills");
        JsonObject o = new JsonObject();
        o.add("posts", page(all, req.intParam("page", 1)));
        o.addProperty("end", Math.max(req.intParam("page", 1), 1) * PAGE_SIZE >= all.size());
        return ok(o);
    }

    /** BookCommentNew: a page of a book's comments, newest first or (order "hot") most liked first. */
    private Reply getBookComments(Req req) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (req.param("bookId").equals(string(c, "bookId"))) {
                mine.add(commentItem(c));
            }
        }
        JsonArray all = sortedDesc(mine, "hot".equals(req.param("order")) ? "rank" : "dateMills");
        JsonObject o = new JsonObject();
        o.add("comments", page(all, req.intParam("page", 1)));
        o.addProperty("end", Math.max(req.intParam("page", 1), 1) * PAGE_SIZE >= all.size());
        return ok(o);
    }

    /** A book's comment as BookCommentItem has it: with its book and its reply count. */
    private JsonObject commentItem(JsonObject c) {
        JsonObject item = drop(c, "bookId", "replies", "praisedBy");
        item.addProperty("reply", array(c, "replies").size());
        item.add("book", bookItem(findBook(string(c, "bookId"))));
        return item;
    }

    /** PersonHomePageResult: the user a home page is about. */
    private Reply getUserHomePage(Req req) {
        JsonObject u = findUser(req.param("Id"));
        if (u == null) {
            return rmRefused(req, "用户不存在");
        }
        return rmOk(req, one("user", userItem(u)));
    }

    /** PersonHomePageListResult: a page of what the user wrote (his comments on books), newest first. */
    private Reply getUserDynamics(Req req) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (req.param("Id").equals(string(c.getAsJsonObject("user"), "id"))) {
                mine.add(commentItem(c));
            }
        }
        JsonArray all = sortedDesc(mine, "dateMills");
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("dynamics", slice(all, req.intParam("PageIndex", 1), req.intParam("PageSize", PAGE_SIZE)));
        return rmOk(req, data);
    }

    /**
     * BookRewards: a page of the readers who rewarded a book with the gold each gave in all, most
     * first; count is the number of readers, num the gold of all of them.
     */
    private Reply getBookRewards(Req req) {
        Map<String, Integer> goldByUser = new LinkedHashMap<>();
        int num = 0;
        for (JsonElement e : list("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (req.param("bookId").equals(string(r, "bookId"))) {
                int gold = (int) number(r, "gold");
                Integer had = goldByUser.get(string(r, "userId"));
                goldByUser.put(string(r, "userId"), (had == null ? 0 : had) + gold);
                num += gold;
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Integer> entry : goldByUser.entrySet()) {
            JsonObject u = findUser(entry.getKey());
            JsonObject row = new JsonObject();
            row.add("user", userItem(u != null ? u : one("userID", new JsonPrimitive(entry.getKey()))));
            row.addProperty("gold", entry.getValue());
            rows.add(row);
        }
        JsonArray all = sortedDesc(rows, "gold");
        JsonObject o = new JsonObject();
        o.add("rewards", page(all, req.intParam("page", 1)));
        o.addProperty("end", Math.max(req.intParam("page", 1), 1) * PAGE_SIZE >= all.size());
        o.addProperty("count", goldByUser.size());
        o.addProperty("num", num);
        return ok(o);
    }

    /** A reader gives a book gold (not coupons); status "2" when his gold does not cover it. */
    private Reply rewardBook(Req req) {
        JsonObject u = findAccount(req.param("userId"));
        JsonObject book = findBook(req.param("bookId"));
        int gold = req.intParam("gold", 0);
        if (u == null || book == null || gold <= 0) {
            return result("0", "参数错误", null, null);
        }
        float balance = number(u, "androidGoldNum");
        if (balance < gold) {
            return result("2", "余额不足", null, null);
        }
        u.addProperty("androidGoldNum", balance - gold);
        JsonObject reward = new JsonObject();
        reward.addProperty("bookId", string(book, "bookID"));
        reward.addProperty("userId", string(u, "userID"));
        reward.addProperty("gold", gold);
        list("rewards").add(reward);
        return ok("");
    }

    private static JsonObject userItem(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", string(u, "userID"));
        o.addProperty("nick", string(u, "nickName"));
        o.addProperty("icon", string(u, "iconUrl"));
        return o;
    }

    /** ChapterDiscussData: a page of a chapter's discussions, newest first. */
    private Reply getChapterDiscuss(Req req) {
        JsonArray all = new JsonArray();
        JsonArray discusses = list("chapterDiscusses");
        for (int i = discusses.size() - 1; i >= 0; i--) {
            JsonObject d = discusses.get(i).getAsJsonObject();
            if (req.param("ChapterId").equals(string(d, "chapterId"))) {
                JsonObject o = drop(d, "replies");
                o.addProperty("replyCount", array(d, "replies").size());
                all.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("discusses", slice(all, req.intParam("PageIndex", 1), req.intParam("PageSize", PAGE_SIZE)));
        return rmOk(req, data);
    }

    private static JsonArray slice(JsonArray all, int pageIndex, int pageSize) {
        JsonArray out = new JsonArray();
        int from = (Math.max(pageIndex, 1) - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** ChapterReply: a page of the replies to one discussion. */
    private Reply getChapterDiscussReply(Req req) {
        JsonObject d = find("chapterDiscusses", "id", req.param("Id"));
        if (d == null) {
            return rmRefused(req, "评论不存在");
        }
        JsonObject data = new JsonObject();
        JsonObject discuss = drop(d, "replies", "praisedBy");
        discuss.addProperty("replyCount", array(d, "replies").size());
        data.add("discuss", discuss);
        data.addProperty("total", array(d, "replies").size());
        data.add("replies", slice(array(d, "replies"), req.intParam("PageIndex", 1), req.intParam("PageSize", PAGE_SIZE)));
        return rmOk(req, data);
    }

    private Reply createDiscuss(Req req) {
        if (req.param("ChapterId").length() == 0 || req.param("Content").length() == 0) {
            return rmRefused(req, "评论内容不能为空");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(nextId++));
        d.addProperty("chapterId", req.param("ChapterId"));
        d.add("user", userItem(findUser(req.param("___uid__"))));
        d.addProperty("content", req.param("Content"));
        d.addProperty("praiseCount", 0);
        d.addProperty("dateMills", System.currentTimeMillis());
        d.add("replies", new JsonArray());
        list("chapterDiscusses").add(d);
        return rmOk(req, null);
    }

    /** The discussion with this id: a chapter discussion, a club post or a book's comment or review. */
    private JsonObject findDiscussion(String id) {
        JsonObject d = find("chapterDiscusses", "id", id);
        if (d == null) {
            d = find("clubPosts", "postId", id);
        }
        return d != null ? d : findComment(id);
    }

    /**
     * A reply to a discussion, or (ReplyId not 0) to one of a chapter discussion's replies, written the way that
     * kind of discussion lists its replies.
     */
    private Reply createDiscussReply(Req req) {
        JsonObject d = findDiscussion(req.param("DiscussId"));
        if (d == null || req.param("Content").length() == 0) {
            return rmRefused(req, d == null ? "评论不存在" : "回复内容不能为空");
        }
        JsonObject r = new JsonObject();
        JsonObject user = userItem(findUser(req.param("___uid__")));
        if (d.has("postId")) {
            r.addProperty("postId", string(d, "postId"));
            r.add("user", user);
            r.add("floorUser", d.get("user"));
            r.addProperty("addTimeMills", System.currentTimeMillis());
            r.addProperty("intro", req.param("Content"));
            list("posts").add(r);
            return rmOk(req, null);
        }
        if (d.has("commentId")) {
            r.add("user", user);
            r.add("floorUser", d.has("user") ? d.get("user") : userItem(findUser(string(d, "userId"))));
        } else {
            JsonObject floor = "0".equals(req.param("ReplyId")) ? null : findIn(array(d, "replies"), "id", req.param("ReplyId"));
            r.addProperty("id", String.valueOf(nextId++));
            r.add("replyUser", user);
            r.add("followUser", floor == null ? d.get("user") : floor.get("replyUser"));
        }
        r.addProperty("content", req.param("Content"));
        r.addProperty("dateMills", System.currentTimeMillis());
        array(d, "replies").add(r);
        return rmOk(req, null);
    }

    /** One praise per user and discussion; a book's comment counts its praises as rank. */
    private Reply praiseDiscuss(Req req) {
        JsonObject d = findDiscussion(req.param("DiscussId"));
        if (d == null) {
            return rmRefused(req, "评论不存在");
        }
        if (contains(array(d, "praisedBy"), req.param("___uid__"))) {
            return rmRefused(req, "已经赞过了");
        }
        array(d, "praisedBy").add(req.param("___uid__"));
        String count = d.has("commentId") ? "rank" : "praiseCount";
        d.addProperty(count, (int) number(d, count) + 1);
        return rmOk(req, null);
    }

    // ---------------------------------------------------------------- user settings, sign-in, codes

    private Reply updatePerfId(Req req) {
        JsonObject u = userOrDevice(req, req.param("UserId").length() > 0 ? req.param("UserId") : req.param("___uid__"));
        if (u == null || req.intParam("PerfId", -1) < 0) {
            return rmRefused(req, "参数错误");
        }
        u.addProperty("bigTagType", req.intParam("PerfId", 0));
        return rmOk(req, null);
    }

    /** A redeem code from the store: once per code; the gold / coupons go to the user. */
    private Reply exchange(Req req) {
        JsonObject code = find("exchangeCodes", "code", req.param("Code"));
        if (code == null) {
            return rmRefused(req, "兑换码无效");
        }
        if (code.has("usedBy")) {
            return rmRefused(req, "兑换码已使用");
        }
        JsonObject u = findUser(req.param("___uid__"));
        code.addProperty("usedBy", string(u, "userID"));
        u.addProperty("androidGoldNum", number(u, "androidGoldNum") + number(code, "gold"));
        u.addProperty("coupon", (int) number(u, "coupon") + (int) number(code, "coupon"));
        addCouponItem(u, today(), "兑换码", (int) number(code, "coupon"));
        return rmOk(req, pick(code, "gold", "coupon"));
    }

    private Reply getBookJs(Req req) {
        JsonObject book = findBook(req.param("BookId"));
        if (book == null) {
            return rmRefused(req, "书籍不存在");
        }
        return rmOk(req, one("url", new JsonPrimitive("http://d.pagestream.example/WebResource/js/" + string(book, "bookID") + ".js")));
    }

    /** PunchWeek: the days signed in (yyyy-MM-dd) and whether today is one. */
    private Reply findSignDetails(Req req) {
        JsonObject u = findUser(req.param("userID"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        JsonObject week = new JsonObject();
        week.add("signDays", array(u, "signDays"));
        week.addProperty("todaySigned", contains(array(u, "signDays"), today()));
        week.addProperty("repairPrice", isVip(u) ? 0 : (int) number(store, "signRepairPrice"));
        return ok(week);
    }

    /** LstRecommendBook: the recommended books as BookItems. */
    private Reply getRecommendContent(Req req) {
        JsonArray books = new JsonArray();
        for (JsonElement id : list("recommendBooks")) {
            books.add(bookItem(findBook(id.getAsString())));
        }
        return rmOk(req, one("books", books));
    }

    /**
     * Signs in for a day (today, or a missed day of the last week, free for a VIP, else for signRepairPrice
     * gold): once per day, 10 coupons each. Coupon: the coupons won and the user's coupons after.
     */
    private Reply sign(Req req, String day) throws Exception {
        JsonObject u = findUser(req.param("userID"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        if (!day.equals(today())) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            long age = System.currentTimeMillis() - fmt.parse(day).getTime();
            if (age <= 0 || age > 7L * 24 * 3600 * 1000) {
                return result("0", "只能补签最近7天", null, null);
            }
        }
        if (contains(array(u, "signDays"), day)) {
            return result("0", "已经签到过了", null, null);
        }
        if (!day.equals(today()) && !isVip(u)) {
            int price = (int) number(store, "signRepairPrice");
            if (number(u, "androidGoldNum") < price) {
                return result("0", "余额不足", null, null);
            }
            u.addProperty("androidGoldNum", number(u, "androidGoldNum") - price);
        }
        array(u, "signDays").add(day);
        u.addProperty("coupon", (int) number(u, "coupon") + 10);
        addCouponItem(u, day, "签到", 10);
        JsonObject c = new JsonObject();
        c.addProperty("couponNum", 10);
        c.addProperty("total", (int) number(u, "coupon"));
        return ok(c);
    }

    /**
     * PunchPrize: the prize for the last 7 days all signed in, drawn once (coupons, given to the user) and then
     * the same until 7 days have passed since the draw.
     */
    private Reply findSignLuckyDetail(Req req) {
        JsonObject u = findUser(req.param("userID"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        boolean allSigned = true;
        for (int i = 0; i < 7; i++) {
            String d = fmt.format(day.getTime());
            if (u.has("signPrize") && d.equals(string(u.getAsJsonObject("signPrize"), "day"))) {
                return ok(pick(u.getAsJsonObject("signPrize"), "prizeName"));
            }
            allSigned &= contains(array(u, "signDays"), d);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (!allSigned) {
            return result("0", "签满7天才能抽奖", null, null);
        }
        int coupon = new int[]{20, 50, 100}[random.nextInt(3)];
        JsonObject prize = new JsonObject();
        prize.addProperty("day", today());
        prize.addProperty("prizeName", coupon + "代金券");
        u.add("signPrize", prize);
        u.addProperty("coupon", (int) number(u, "coupon") + coupon);
        addCouponItem(u, today(), "签到抽奖", coupon);
        return ok(pick(prize, "prizeName"));
    }

    /** Records coupons the user got (VouchersDetailInfo {date, title, amount}). */
    private static void addCouponItem(JsonObject u, String day, String title, int amount) {
        if (amount > 0) {
            JsonObject item = new JsonObject();
            item.addProperty("date", day);
            item.addProperty("title", title);
            item.addProperty("amount", amount);
            array(u, "couponItems").add(item);
        }
    }

    /** The months (yyyy-MM) in which the user got coupons, newest first. */
    private Reply findCouponList(Req req) {
        JsonObject u = findUser(req.param("UserId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        java.util.TreeSet<String> months = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (JsonElement e : array(u, "couponItems")) {
            months.add(string(e.getAsJsonObject(), "date").substring(0, 7));
        }
        return ok(months);
    }

    /** The coupons the user got in a month (Date yyyy-MM). */
    private Reply findCouponItemList(Req req) {
        JsonObject u = findUser(req.param("UserId"));
        if (u == null) {
            return result("0", "无效的用户", null, null);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : array(u, "couponItems")) {
            if (req.param("Date").length() > 0 && string(e.getAsJsonObject(), "date").startsWith(req.param("Date"))) {
                items.add(e);
            }
        }
        return ok(items);
    }

    // ---------------------------------------------------------------- files (covers, book files)

    /**
     * d1/d/... .pagestream.example: /GoodBooks/cover/&lt;id&gt;.jpg covers, /GoodBooks/book/&lt;id&gt;.txt book files and
     * /WebResource/... images.
     */
    private Reply routeFiles(Req req, String path) {
        if (req.host.endsWith(".pagestream.example") && path.startsWith("/WebResource/")) {
            // the splash and pop-up images the store names
            String image = path.substring("/WebResource".length());
            for (String listName : new String[]{"openScreens", "dialogActivities"}) {
                for (JsonElement e : list(listName)) {
                    if (image.equals(string(e.getAsJsonObject(), "imageUrl"))) {
                        return new Reply(200, "image/png", COVER_PNG);
                    }
                }
            }
            return null;
        }
        if (!req.host.endsWith(".pagestream.example") || !path.startsWith("/GoodBooks/")) {
            return null;
        }
        String rest = path.substring("/GoodBooks".length());
        for (JsonElement e : list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (rest.equals(string(b, "bookCoverURL"))) {
                return new Reply(200, "image/png", COVER_PNG);
            }
            if (rest.equals(string(b, "bookURL")) && rest.endsWith(".txt")) {
                StringBuilder sb = new StringBuilder();
                for (JsonElement c : chapters(b)) {
                    sb.append(string(c.getAsJsonObject(), "name")).append("\n").append(string(c.getAsJsonObject(), "content")).append("\n\n");
                }
                return text(sb.toString());
            }
            if (rest.equals(string(b, "bookURL")) && rest.endsWith(".epub")) {
                return new Reply(200, "application/epub+zip", epub(b));
            }
        }
        return null;
    }

    /** An EPUB of the book's chapters: the package file names title and author, each chapter is an XHTML page. */
    private byte[] epub(JsonObject book) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zipEntry(zip, "mimetype", "application/epub+zip");
            zipEntry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            int n = 0;
            for (JsonElement e : chapters(book)) {
                JsonObject c = e.getAsJsonObject();
                n++;
                manifest.append("<item id=\"c").append(n).append("\" href=\"c").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(n).append("\"/>");
                zipEntry(zip, "OEBPS/c" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + xml(string(c, "name")) + "</title></head><body><h1>" + xml(string(c, "name")) + "</h1><p>" + xml(string(c, "content")) + "</p></body></html>");
            }
            zipEntry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(string(book, "bookTitle")) + "</dc:title><dc:creator>"
                    + xml(string(book, "bookAuthor")) + "</dc:creator></metadata><manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void zipEntry(java.util.zip.ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
