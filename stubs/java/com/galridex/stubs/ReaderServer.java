/*
 * Stand-in for the reader's backend server (the "readerapi" every ApiClient path goes to). It runs
 * on 127.0.0.1, answers from the data file stubs/server-data.json, keeps what the app changes
 * (library adds, progress, completion, viewed items, chat, bookmark deletions, chat reports,
 * password changes) in memory, checks the auth token, pages by limit/skip and computes the
 * time-based answers from the clock. Times in the data file are relative to the moment the server
 * starts (daysAgo, expiresInDays, startsInSeconds).
 */
package com.galridex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which merges the query string and the form body into one map
 * (the body wins when a key appears in both) and strips leading slashes from the raw path. answer
 * then matches the path by exact text, or by regex through is(), which leaves the captured groups
 * in the shared field g for the branch that matched. handle, library, otp and reports are
 * synchronized on the server, so g and the in-memory data are touched by one call at a time. Only
 * organization/settings/get and login work without a token. Any other path with a missing or
 * unknown authToken, or a userId that differs from the token's user, gets the plain text "Auth
 * token do not match" with status 200, which PagedListActivity.result turns into a return to
 * login. A Fail gives its status and a JSON message, and any other JSONException or
 * RuntimeException gives 500.
 */
public class ReaderServer {

    private static final String AUTH_FAILED = "Auth token do not match";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] ENCODED = {"zoomJoinUrl", "zoomPassword", "sdkkey", "sdksecret"};
    private static final String[] PUBLIC_USER_KEYS = {"_id", "fname", "lname", "email", "phone", "referCode",
            "referCodeDeepLink", "profilePicVersion", "countryCode"};

    private final HttpServer http;
    private final JSONObject data;
    private final long started = System.currentTimeMillis();
    private String[] g;

    private ReaderServer(int port, String json) throws IOException, JSONException {
        data = new JSONObject(json);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port (0 = any free port) with stubs/server-data.json from the working directory. */
    public static ReaderServer start(int port) {
        try {
            return start(port, new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ReaderServer start(int port, String json) {
        try {
            return new ReaderServer(port, json);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The library of a user as the server keeps it (no path returns it to the app). */
    public synchronized JSONArray library(String userId) {
        JSONObject user = find(data.optJSONArray("users"), "_id", userId);
        return user == null ? null : arr(user, "library");
    }

    /** The last password-change code "sent" to a user (printed, never returned to the app). */
    public synchronized String otp(String userId) {
        return find(data.optJSONArray("users"), "_id", userId).optString("otp");
    }

    /** The reports kept on a chat's messages (no path returns them to the app). */
    public synchronized JSONArray reports(String itemId) {
        return arr(data.optJSONObject("chats").optJSONObject(itemId), "reports");
    }

    public static void main(String[] args) {
        ReaderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            // The raw text, since URI.getPath reads "//user/get" as host "user" and path "/get".
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*$", "").replaceFirst("^/+", "");
            body = String.valueOf(answer(path, q));
        } catch (Fail f) {
            status = f.status;
            body = "{\"message\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private boolean is(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return false;
        g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return true;
    }

    private Object answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals("organization/settings/get")) {
            JSONObject org = find(data.getJSONArray("orgs"), "_id", q.get("orgId"));
            if (org == null) throw new Fail(404, "Organization not found");
            return org;
        }
        if (path.equals("login")) return login(q);
        String token = q.getOrDefault("authToken", "");
        JSONObject user = token.isEmpty() ? null : find(data.getJSONArray("users"), "authToken", token);
        String userId = q.getOrDefault("userId", "");
        if (user == null || (!userId.isEmpty() && !userId.equals(user.getString("_id")))) return AUTH_FAILED;

        if (path.equals("user/get")) {
            JSONObject found = find(data.getJSONArray("users"), "email", q.get("email"));
            if (found == null) throw new Fail(404, "User not found");
            JSONObject out = new JSONObject();
            for (String key : PUBLIC_USER_KEYS) out.put(key, found.opt(key));
            return out;
        }
        if (path.equals("users/password/otp/send")) {
            // No SMS or mail here: the code is printed and kept for otp(userId). Three codes per change.
            if (user.optInt("otpCount") >= 3) throw new Fail(403, "No more codes can be sent");
            user.put("otp", String.valueOf(1000 + (int) (Math.random() * 9000))).put("otpCount", user.optInt("otpCount") + 1);
            System.out.println("OTP for " + user.getString("email") + ": " + user.getString("otp"));
            return new JSONObject().put("message", "A code was sent");
        }
        if (path.equals("users/password/change")) {
            if (!q.getOrDefault("otp", "").equals(user.optString("otp", null))) throw new Fail(400, "Wrong code");
            user.put("password", q.get("password")).put("otpCount", 0).remove("otp");
            return new JSONObject().put("message", "Password changed");
        }
        if (is(path, "bs/users/add(Video|Book|Assessment|Course|Package)")) return addToLibrary(user, q);
        if (path.equals("bs/product/get")) {
            JSONObject products = data.getJSONObject("products");
            JSONArray ids = products.names();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject p = products.getJSONObject(ids.getString(i));
                if (p.optString("webUrl").equals(q.get("webUrl"))) return new JSONObject(p.toString()).put("_id", ids.getString(i));
            }
            throw new Fail(404, "No such product");
        }
        if (path.equals("users/transactions/get")) return list(transactions(user), q);
        if (path.equals("users/wallet/transactions/get")) return list(wallet(user, "true".equals(q.get("expiring"))), q);
        if (path.equals("notifications/get")) {
            List<JSONObject> out = new ArrayList<>();
            JSONArray all = arr(user, "notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = dated(all.getJSONObject(i));
                if (!n.has("_id")) n.put("_id", "n" + (i + 1));
                for (String key : new String[]{"subLink", "customImage"}) if (!n.has(key)) n.put(key, "");
                if (!n.has("courseType")) n.put("courseType", "normal");
                out.add(n);
            }
            return list(newestFirst(out), q);
        }
        if (is(path, "v1/courses/([^/]+)/items/get")) {
            List<JSONObject> out = new ArrayList<>();
            JSONArray items = course(g[1]).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) out.add(item(user, items.getJSONObject(i)));
            return list(out, q);
        }
        if (is(path, "courses/([^/]+)/bookmarks/get")) {
            List<JSONObject> out = new ArrayList<>();
            JSONArray all = arr(user, "bookmarks");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (b.getString("courseId").equals(g[1])) out.add(dated(b).put("itemTitle", item(g[1], b.getString("itemId")).getString("title")));
            }
            return list(newestFirst(out), q);
        }
        if (is(path, "courses/([^/]+)/bookmarks/([^/]+)/delete")) {
            JSONArray all = arr(user, "bookmarks");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("_id").equals(g[2])) {
                    all.remove(i);
                    return new JSONObject().put("status", "success");
                }
            }
            throw new Fail(404, "No such bookmark");
        }
        if (is(path, "courses/([^/]+)/(startdiscussion|replydiscussion)/([^/]+)/get")) {
            item(g[1], g[3]);
            mark(user, "viewed", g[3]);
            return new JSONObject().put("viewed", true);
        }
        if (is(path, "v1/courses/([^/]+)/articles/([^/]+)/get")) return article(item(g[1], g[2]));
        if (is(path, "courses/([^/]+)/files/([^/]+)/download")) {
            JSONObject it = item(g[1], g[2]);
            if (!it.getString("type").equals("file")) throw new Fail(404, "Not a file item");
            return it.optString("fileContent");
        }
        if (is(path, "activities/organization/([^/]+)")) {
            List<JSONObject> out = new ArrayList<>();
            JSONArray all = arr(data, "discussions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                if (matches(d, "courseId", q) && matches(d, "courseItemId", q)) out.add(dated(d));
            }
            return list(newestFirst(out), q).put("total", out.size());
        }
        if (is(path, "courses/([^/]+)/videos/([^/]+)/completed")) {
            item(g[1], g[2]);
            mark(user, "completed", g[2]);
            return new JSONObject().put("status", "success");
        }
        if (is(path, "courses/([^/]+)/time/update")) {
            String itemId = q.getOrDefault("itemId", "");
            item(g[1], itemId);
            if (!user.has("time")) user.put("time", new JSONObject());
            JSONObject time = user.getJSONObject("time");
            time.put(itemId, time.optLong(itemId, 0) + Long.parseLong(q.getOrDefault("time", "0")));
            return new JSONObject().put("status", "success").put("time", time.getLong(itemId));
        }
        if (is(path, "v1/courses/([^/]+)/liveclasses/([^/]+)/get")) return liveClass(user, item(g[1], g[2]));
        if (is(path, "chat/([^/]+)/messages/get")) {
            JSONObject chat = chat(g[1]);
            List<JSONObject> out = new ArrayList<>();
            JSONArray messages = arr(chat, "messages");
            for (int i = 0; i < messages.length(); i++) out.add(dated(messages.getJSONObject(i)));
            return list(out, q).put("blocked", contains(arr(chat, "blocked"), user.getString("_id")))
                    .put("chatEnabled", chat.optBoolean("chatEnabled", true));
        }
        if (is(path, "chat/([^/]+)/messages/add")) {
            JSONObject chat = chat(g[1]);
            if (contains(arr(chat, "blocked"), user.getString("_id")) || !chat.optBoolean("chatEnabled", true)) {
                throw new Fail(403, "You can not post in this chat");
            }
            arr(chat, "messages").put(new JSONObject().put("name", q.getOrDefault("name", user.optString("fname")))
                    .put("message", q.getOrDefault("message", "")).put("userId", user.getString("_id"))
                    .put("time", System.currentTimeMillis()));
            return new JSONObject().put("status", "success");
        }
        if (is(path, "chat/([^/]+)/messages/report")) {
            arr(chat(g[1]), "reports").put(new JSONObject().put("message", q.getOrDefault("message", ""))
                    .put("report", q.getOrDefault("report", "")).put("userId", user.getString("_id")));
            return new JSONObject().put("status", "success");
        }
        throw new Fail(404, "No such path: " + path);
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        boolean sso = "SSOTOKEN".equals(q.get("group"));
        JSONObject user = find(data.getJSONArray("users"), sso ? "ssoToken" : "email", q.get("email"));
        if (user == null || (!sso && !user.getString("password").equals(q.get("password")))) {
            throw new Fail(401, "Invalid email or password");
        }
        if (user.optString("authToken").isEmpty()) user.put("authToken", UUID.randomUUID().toString());
        return new JSONObject().put("_id", user.getString("orgId")).put("userId", user.getString("_id"))
                .put("authToken", user.getString("authToken")).put("userEmail", user.getString("email"));
    }

    private JSONObject addToLibrary(JSONObject user, Map<String, String> q) throws JSONException {
        String type = g[1].toLowerCase();
        String id = q.get(type + "Id");
        JSONObject product = id == null ? null : data.getJSONObject("products").optJSONObject(id);
        if (product == null || !product.getString("type").equals(type)) throw new Fail(404, "No such " + type);
        boolean bought = product.getDouble("price") == 0;
        JSONArray transactions = arr(user, "transactions");
        for (int i = 0; i < transactions.length(); i++) bought |= contains(transactions.getJSONObject(i).getJSONArray("items"), id);
        if (!bought) throw new Fail(403, "This " + type + " is not bought");
        JSONObject entry = new JSONObject().put("type", type).put("id", id);
        for (String key : new String[]{"country", "pid", "vid", "affiliateCode"}) {
            if (q.containsKey(key)) entry.put(key, q.get(key));
        }
        JSONArray library = arr(user, "library");
        for (int i = 0; i < library.length(); i++) {
            if (library.getJSONObject(i).getString("id").equals(id)) library.remove(i--);
        }
        library.put(entry);
        return new JSONObject().put("status", "success");
    }

    private List<JSONObject> transactions(JSONObject user) throws JSONException {
        String currency = find(data.getJSONArray("orgs"), "_id", user.getString("orgId")).optString("currencyCode");
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = arr(user, "transactions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = dated(all.getJSONObject(i));
            JSONArray ids = t.getJSONArray("items");
            JSONArray items = new JSONArray();
            double total = -t.optDouble("promoDiscount", 0);
            for (int j = 0; j < ids.length(); j++) {
                JSONObject p = data.getJSONObject("products").getJSONObject(ids.getString(j));
                JSONObject item = new JSONObject(p.toString()).put("id", ids.getString(j)).put("quantity", "1")
                        .put("discount", p.getDouble("mrp") - p.getDouble("price"));
                total += p.getDouble("price");
                items.put(item);
            }
            out.add(t.put("items", items).put("TXNAMOUNT", total).put("currencyCode", currency));
        }
        return newestFirst(out);
    }

    /** Wallet entries with the closing balance after each, newest first; expiring: unexpired credits only. */
    private List<JSONObject> wallet(JSONObject user, boolean expiring) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray entries = arr(user, "wallet");
        for (int i = 0; i < entries.length(); i++) all.add(dated(entries.getJSONObject(i)));
        all.sort((a, b) -> Long.compare(at(a), at(b)));
        double balance = 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : all) {
            balance += w.getDouble("amount");
            w.put("balance", balance);
            boolean unexpired = w.has("expiryDate") && at(w, "expiryDate") > System.currentTimeMillis();
            if (!expiring || (w.getDouble("amount") > 0 && unexpired)) out.add(0, w);
        }
        return out;
    }

    private JSONObject item(JSONObject user, JSONObject it) throws JSONException {
        JSONObject o = new JSONObject(it.toString());
        o.remove("startsInSeconds");
        o.remove("durationSeconds");
        o.remove("description");
        o.remove("fileContent");
        String id = it.getString("_id");
        o.put("completed", contains(arr(user, "completed"), id)).put("viewed", contains(arr(user, "viewed"), id));
        for (String key : new String[]{"postInstruction", "postId", "commentId"}) o.put(key, it.optString(key));
        for (String key : ENCODED) {
            // A browser class's password is shown as it is; only the SDK path decodes it.
            if (o.has(key) && !(key.equals("zoomPassword") && o.optString("liveType").equals("zoom"))) {
                o.put(key, encode(o.getString(key)));
            }
        }
        if (it.has("startsInSeconds") && !it.getString("type").equals("file")) {
            long now = System.currentTimeMillis(), start = start(it), end = end(it);
            o.put("isLive", now >= start && now < end);
            if (it.getString("type").equals("liveclass")) {
                o.put("secondsTillLive", Math.max(0, (start - now + 999) / 1000)).put("streamEnded", now >= end)
                        .put("startDate", new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(start)));
            }
        }
        return o;
    }

    private JSONObject liveClass(JSONObject user, JSONObject it) throws JSONException {
        if (!it.getString("type").equals("liveclass")) throw new Fail(404, "Not a live class");
        JSONObject o = item(user, it);
        JSONObject resource = new JSONObject().put("galridex:type", o.optString("liveType"));
        for (String key : new String[]{"isLive", "streamEnded", "preClassMessage", "postClassMessage", "zoomJoinUrl",
                "zoomMeetingId", "zoomPassword"}) {
            resource.put("galridex:" + key, o.opt(key));
        }
        return new JSONObject().put("secondsTillLive", o.get("secondsTillLive")).put("sdkkey", o.opt("sdkkey"))
                .put("sdksecret", o.opt("sdksecret")).put("galridex:resource", resource);
    }

    private JSONObject article(JSONObject it) throws JSONException {
        if (!it.getString("type").equals("file")) throw new Fail(404, "Not a file item");
        JSONObject o = new JSONObject().put("galridex:fileDescription", it.optString("description"));
        if (!it.has("startsInSeconds")) return o.put("galridex:availability", "always");
        long now = System.currentTimeMillis();
        return o.put("galridex:availability", "timebased").put("galridex:startTime", start(it))
                .put("galridex:endTime", end(it)).put("galridex:isAvailable", now >= start(it) && now < end(it));
    }

    private JSONObject course(String courseId) throws JSONException {
        JSONObject course = data.getJSONObject("courses").optJSONObject(courseId);
        if (course == null) throw new Fail(404, "No such course");
        return course;
    }

    private JSONObject item(String courseId, String itemId) throws JSONException {
        JSONObject it = find(course(courseId).getJSONArray("items"), "_id", itemId);
        if (it == null) throw new Fail(404, "No such item");
        return it;
    }

    private JSONObject chat(String itemId) throws JSONException {
        JSONObject chat = data.getJSONObject("chats").optJSONObject(itemId);
        if (chat == null) throw new Fail(404, "No chat for this item");
        return chat;
    }

    private long start(JSONObject it) {
        return started + it.optLong("startsInSeconds") * 1000;
    }

    private long end(JSONObject it) {
        return start(it) + it.optLong("durationSeconds") * 1000;
    }

    /** A copy with createdDate (and expiryDate) as {"$date": ISO text} from the relative times in the data. */
    private JSONObject dated(JSONObject src) throws JSONException {
        JSONObject o = new JSONObject(src.toString());
        long created = o.has("time") ? o.getLong("time") : started - (long) (o.optDouble("daysAgo", 0) * DAY);
        o.put("createdDate", date(created));
        if (o.has("expiresInDays")) o.put("expiryDate", date(started + (long) (o.getDouble("expiresInDays") * DAY)));
        o.remove("daysAgo");
        o.remove("expiresInDays");
        o.remove("time");
        return o;
    }

    private static JSONObject date(long millis) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("$date", format.format(new Date(millis)));
    }

    private static long at(JSONObject o) {
        return at(o, "createdDate");
    }

    private static long at(JSONObject o, String key) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(o.getJSONObject(key).getString("$date")).getTime();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> Long.compare(at(b), at(a)));
        return list;
    }

    /** {"data": [...]} holding the skip/limit slice of all. */
    private static JSONObject list(List<JSONObject> all, Map<String, String> q) throws JSONException {
        int skip = Math.max(0, Integer.parseInt(q.getOrDefault("skip", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        JSONArray page = new JSONArray();
        for (int i = skip; i < all.size() && page.length() < limit; i++) page.put(all.get(i));
        return new JSONObject().put("data", page);
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    private static boolean matches(JSONObject o, String key, Map<String, String> q) {
        return !q.containsKey(key) || q.get(key).equals(o.optString(key));
    }

    private static void mark(JSONObject user, String key, String id) {
        if (!contains(arr(user, key), id)) arr(user, key).put(id);
    }

    /** The array under key, created empty when the data file leaves it out. */
    private static JSONArray arr(JSONObject o, String key) {
        if (o.optJSONArray(key) == null) {
            try {
                o.put(key, new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return o.optJSONArray(key);
    }

    private static String encode(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }
}
