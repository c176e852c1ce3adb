/*
 * Stand-in for the app's backend server, which can't be had: one in-memory HTTP server for every
 * url the app calls (the /api paths of HttpConstants and the full urls on other hosts, reached
 * through the renting.server setting), the Qiniu form upload (POST / with token, key and file) with
 * the uploaded files served back, and the update file named by /tools/versionInfo. State starts
 * from seed.json (system property stubbackend.seed, default stubs/backend/seed.json) and lives in
 * memory. Every /api answer is {"ret", "msg", "data"}, data shaped as the app's beans read it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubBackend implements HttpHandler {

    /** Upload credentials: tokens are signed with SECRET_KEY and accepted only if the signature holds. */
    static final String ACCESS_KEY = "stub-access-key", SECRET_KEY = "stub-secret-key", BUCKET = "renting";
    /** Form fields that /house/add and /house/update store as they come. */
    private static final String[] HOUSE_FIELDS = {"rentTypeId", "timeTypeId", "floor", "cityId", "districtId", "address",
            "bedroom", "bathroom", "area", "rent", "deposit", "longitude", "latitude"};
    /** Application states; the two views (applicant, owner) map them to the numbers the app reads. */
    private static final String PENDING = "pending", REJECTED = "rejected", CONFIRMED = "confirmed",
            REFUND_ASKED = "refundAsked", REFUNDED = "refunded";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), houses = new LinkedHashMap<>(),
            applies = new LinkedHashMap<>(), articleApplies = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final JsonArray reports = new JsonArray(), evaluations = new JsonArray();
    private long lastId = 30000;

    // per request (requests are served one at a time)
    private Map<String, String> p;
    private boolean en;
    private String origin;

    private StubBackend(int port) throws IOException {
        String path = System.getProperty("stubbackend.seed", "stubs/backend/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("id").getAsString(), fillUser(user));
        }
        for (JsonElement h : seed.getAsJsonArray("houses")) {
            houses.put(h.getAsJsonObject().get("id").getAsString(), h.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The auth code last issued for a phone (what the SMS would have said), or null. */
    public synchronized String authCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.port());
        Thread.currentThread().join();
    }

    /** Signals a refused request: ret false with the message named by key. */
    private static class Fail extends RuntimeException {
        final String key, detail;

        Fail(String key, String detail) {
            this.key = key;
            this.detail = detail;
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            origin = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/api/")) {
                p = form(query);
                if (ctype != null && ctype.startsWith("application/json") && body.length > 0) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else {
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                en = "2".equals(p.get("lang"));
                JsonObject reply = new JsonObject();
                try {
                    JsonElement data = gson.toJsonTree(api(path.substring(4)));
                    reply.addProperty("ret", true);
                    reply.addProperty("msg", text("ok"));
                    reply.add("data", loc(data));
                } catch (Fail f) {
                    reply.addProperty("ret", false);
                    reply.addProperty("msg", text(f.key) + (f.detail == null ? "" : ": " + f.detail));
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/") && ctype != null && ctype.startsWith("multipart/form-data")) {
                upload(ex, body, ctype);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, fileTypes.get(path.substring(7)), files.get(path.substring(7)));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.equals("/download/" + seed.getAsJsonObject("version").get("file").getAsString())) {
                byte[] apk = new byte[seed.getAsJsonObject("version").get("size").getAsInt()];
                new Random(seed.getAsJsonObject("version").get("version").getAsInt()).nextBytes(apk);
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/index/")) {
                p = form(query);
                en = "2".equals(p.get("lang"));
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json", "{\"error\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- API

    private Object api(String path) {
        JsonObject u, h, a;
        switch (path) {
            // accounts
            case "/tools/authCode": {
                String phone = req("phone"), type = req("type");
                if ("1".equals(type) && byPhone(phone) != null) throw new Fail("phoneTaken", null);
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(phone, code);
                // a JSON string: the app reads it back through a map's toString, where digits become an int
                return obj("authCode", code);
            }
            case "/user/register": {
                String phone = req("phone");
                if (byPhone(phone) != null) throw new Fail("phoneTaken", null);
                String password = req("password"), name = req("name");
                useCode(phone, req("authCode"));
                u = new JsonObject();
                u.addProperty("id", newId());
                u.addProperty("phone", phone);
                u.addProperty("prefix", prefixOf(p.get("phonePrefixId")));
                u.addProperty("password", password);
                u.addProperty("name", name);
                u.addProperty("avatar", opt("avatar", ""));
                u.addProperty("gender", opt("gender", "1"));
                u.addProperty("unionid", opt("unionId", opt("unionid", "")));
                u.addProperty("lang", en ? "2" : "1");
                users.put(u.get("id").getAsString(), fillUser(u));
                return session(u);
            }
            case "/user/login":
                u = byPhone(req("account"));
                if (u == null || !u.get("password").getAsString().equals(req("password"))) throw new Fail("badLogin", null);
                return session(u);
            case "/user/retrievePwd":
                u = byPhone(req("phone"));
                if (u == null) throw new Fail("noUser", null);
                String pwd = req("pwd");
                useCode(u.get("phone").getAsString(), req("code"));
                u.addProperty("password", pwd);
                return null;
            case "/user/updatePwd":
                u = me();
                if (!u.get("password").getAsString().equals(req("old"))) throw new Fail("badOldPwd", null);
                u.addProperty("password", req("new"));
                return null;
            case "/user/bindingPhone": {
                u = me();
                String phone = req("phone");
                if (!u.get("phone").getAsString().equals(p.get("yphone"))) throw new Fail("badOldPhone", null);
                if (byPhone(phone) != null) throw new Fail("phoneTaken", null);
                // the old phone's code is checked when one was issued to it
                if (codes.containsKey(p.get("yphone"))) useCode(p.get("yphone"), req("ycode"));
                useCode(phone, req("code"));
                u.addProperty("phone", phone);
                u.addProperty("prefix", prefixOf(p.get("phonePrefixId")));
                return null;
            }
            case "/user/updateEmail":
                if (!req("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("badMail", null);
                me().addProperty("mail", p.get("mail"));
                return null;
            case "/user/getPhonePrefixList":
                return seed.get("prefixes");
            case "/user/getUserInfo":
                u = me();
                return obj("id", u.get("id"), "name", u.get("name"), "avatar", u.get("avatar"), "introduce", u.get("introduce"),
                        "mail", u.get("mail"), "phone", u.get("phone"), "gender", u.get("gender"));
            case "/user/getUserDetail": {
                u = me();
                List<String> missing = new ArrayList<>();
                for (String k : new String[]{"avatar", "introduce", "mail"}) {
                    if (u.get(k).getAsString().isEmpty()) missing.add(k);
                }
                int notComplete = "1".equals(u.get("releaseState").getAsString()) ? 1 : 0;
                for (JsonObject house : houses.values()) {
                    if (house.get("userId").equals(u.get("id")) && house.get("status").getAsInt() != 4) notComplete++;
                }
                return obj("dataText", String.join(",", missing), "myReleaseNotComplete", notComplete);
            }
            case "/user/getUserIMInfo":
                u = users.get(req("userId"));
                if (u == null) throw new Fail("noUser", null);
                return obj("id", u.get("id"), "name", u.get("name"), "avatar", u.get("avatar"));
            case "/user/houseSort": {
                // the count of the user's open houses
                u = me();
                int open = 0;
                for (JsonObject house : houses.values()) {
                    if (house.get("userId").equals(u.get("id")) && house.get("houseStatus").getAsInt() == 2) open++;
                }
                return obj("count", open);
            }
            case "/user/houseReleaseState":
                me().addProperty("releaseState", oneOf("state", "1", "2"));
                return null;
            case "/user/operationChangeLang":
                oneOf("lang", "1", "2");
                if (users.containsKey(p.get("userId"))) users.get(p.get("userId")).addProperty("lang", p.get("lang"));
                return null;
            case "/user/operationReport": {
                u = me();
                String other = req("otherId");
                if (!users.containsKey(other) || other.equals(u.get("id").getAsString())) throw new Fail("noUser", null);
                reports.add(obj("userId", u.get("id"), "otherId", other, "content", req("content"), "create", now("yyyy-MM-dd HH:mm")));
                return null;
            }
            // money
            case "/user/getMyFund":
            case "/user/getRecordList":
                u = me();
                List<JsonElement> records = list(u.getAsJsonArray("records"));
                Collections.reverse(records);
                return obj("balance", u.get("balance"), "list", page(records, "pageSize"));
            case "/user/getCard":
                u = me();
                return obj("bankCard", u.get("bankCard"), "alipay", u.get("alipay"));
            case "/user/addCard": {
                u = me();
                String type = oneOf("type", "1", "2");
                JsonObject card = obj("id", newId(), "account", req("account"), "name", req("name"));
                if ("1".equals(type)) card.addProperty("bank", req("bank"));
                useCode(u.get("phone").getAsString(), req("code"));
                u.add("1".equals(type) ? "bankCard" : "alipay", card);
                return null;
            }
            case "/user/operationWithdrawals": {
                u = me();
                String cardId = req("cardId");
                if (!cardId.equals(idOf(u.get("bankCard"))) && !cardId.equals(idOf(u.get("alipay")))) throw new Fail("notFound", "cardId");
                double amount = number("amount");
                if (amount <= 0) throw new Fail("badAmount", null);
                if (amount > u.get("balance").getAsDouble()) throw new Fail("lowBalance", null);
                addMoney(u, -amount, text("withdrawal"));
                return null;
            }
            case "/user/getCoupon":
                return me().get("coupons");
            // home
            case "/home/index": {
                JsonArray citys = new JsonArray(), explore = new JsonArray();
                for (JsonElement c : seed.getAsJsonArray("cities")) {
                    citys.add(obj("id", c.getAsJsonObject().get("id"), "city", c.getAsJsonObject().get("name")));
                }
                for (JsonElement e : seed.getAsJsonArray("explore")) {
                    JsonArray articles = new JsonArray();
                    for (JsonElement art : e.getAsJsonObject().getAsJsonArray("articles")) {
                        if (articles.size() < seed.get("homeArticles").getAsInt()) articles.add(article(art.getAsJsonObject()));
                    }
                    explore.add(obj("id", e.getAsJsonObject().get("id"), "type", e.getAsJsonObject().get("type"), "article", articles));
                }
                return obj("bgImg", seed.get("bgImg"), "citys", citys, "explore", explore);
            }
            case "/home/more": {
                JsonObject section = find(seed.getAsJsonArray("explore"), "id", req("exploreId"));
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement art : section.getAsJsonArray("articles")) {
                    all.add(article(art.getAsJsonObject()));
                }
                return page(all, "morePageSize");
            }
            case "/home/getTicketInfo":
                return ticket(req("articleId"));
            case "/home/operationApply": {
                u = me();
                JsonObject t = ticket(req("articleId"));
                double number = number("number");
                if (number < 1 || number > t.get("number").getAsInt() || number != Math.floor(number)) throw new Fail("badInput", "number");
                long time = parseTime(req("time"), "yyyy-M-d H:m");
                if (time < parseTime(t.get("startTime").getAsString(), "yyyy-MM-dd HH:mm")
                        || time > parseTime(t.get("endTime").getAsString(), "yyyy-MM-dd HH:mm")) throw new Fail("badTime", null);
                a = obj("id", newId(), "articleId", p.get("articleId"), "userId", u.get("id"), "time", p.get("time"),
                        "number", (int) number, "total", money(t.get("price").getAsDouble() * number), "paid", false);
                articleApplies.put(a.get("id").getAsString(), a);
                t.addProperty("number", t.get("number").getAsInt() - (int) number);
                return obj("articleApplyId", a.get("id"), "total", a.get("total"));
            }
            case "/home/getBottomInfo":
                return find(seed.getAsJsonArray("bottomInfo"), "id", req("id"));
            // tools
            case "/tools/versionInfo": {
                JsonObject v = seed.getAsJsonObject("version");
                return obj("android", obj("version", v.get("version"), "must", v.get("must"), "downloadUrl", "/download/" + v.get("file").getAsString()));
            }
            case "/tools/getToken": {
                double num = number("num");
                if (num < 0 || num > 100) throw new Fail("badInput", "num");
                JsonArray tokens = new JsonArray();
                for (int i = 0; i < num; i++) {
                    tokens.add(upToken());
                }
                return obj("uptoken", tokens);
            }
            case "/tools/getCharge":
                return charge(me());
            // houses
            case "/house/getHouseConfig": {
                JsonArray tags = new JsonArray(), city = new JsonArray(), facilitys = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("houseTags")) {
                    tags.add(t);
                }
                for (JsonElement c : seed.getAsJsonArray("cities")) {
                    JsonObject co = c.getAsJsonObject();
                    city.add(obj("id", co.get("id"), "name", co.get("name"), "item", co.get("districts"), "subway", co.get("subways")));
                }
                for (JsonElement f : seed.getAsJsonArray("facilities")) {
                    JsonObject fo = f.getAsJsonObject().deepCopy();
                    fo.addProperty("isSelected", 0);
                    facilitys.add(fo);
                }
                return obj("type", seed.get("rentTypes"), "time", seed.get("timeTypes"), "houseTag", tags, "city", city, "facilitys", facilitys);
            }
            case "/house/add":
                // status: 2 not verified, 3 verifying (after submitAuthInfo), 4 verified; houseStatus: 2 open, 1 closed
                h = obj("userId", me().get("id"), "create", now("yyyy-MM-dd"), "status", 2, "houseStatus", 2, "authPay", "0");
                saveHouse(h);
                h.addProperty("id", newId());
                houses.put(h.get("id").getAsString(), h);
                return obj("id", h.get("id"));
            case "/house/update":
                saveHouse(myHouse("houseId"));
                return null;
            case "/house/getMyHouseRelease": {
                u = me();
                List<JsonElement> mine = new ArrayList<>();
                for (JsonObject house : houses.values()) {
                    if (house.get("userId").equals(u.get("id"))) mine.add(0, releaseView(house));
                }
                return obj("list", page(mine, "pageSize"));
            }
            case "/house/getUserIsRelease":
                u = me();
                for (JsonObject house : houses.values()) {
                    if (house.get("userId").equals(u.get("id"))) return true;
                }
                return false;
            case "/house/operationOpen":
            case "/house/operationClose":
                h = myHouse("houseId");
                if (!isOperation(h)) throw new Fail("houseBusy", null);
                h.addProperty("houseStatus", path.endsWith("Open") ? 2 : 1);
                return null;
            case "/house/delete":
                h = myHouse("houseId");
                if (!isOperationDelete(h)) throw new Fail("houseBusy", null);
                houses.remove(h.get("id").getAsString());
                return null;
            case "/house/submitAuthInfo": {
                h = myHouse("houseId");
                if (h.get("status").getAsInt() != 2) throw new Fail("notAllowed", null);
                JsonArray imgs = new JsonArray();
                for (String s : req("dataImgs").split(",")) {
                    if (!s.isEmpty() && !s.equals("null")) imgs.add(s);
                }
                if (imgs.size() == 0) throw new Fail("missing", "dataImgs");
                h.addProperty("authImg", req("img"));
                h.add("authDataImgs", imgs);
                h.addProperty("status", 3);
                return seed.get("authFee").getAsString();
            }
            case "/house/getHouseInfo":
                h = houses.get(req("id"));
                if (h == null) throw new Fail("notFound", "id");
                return "1".equals(p.get("isUpdate")) ? editView(myHouse("id")) : obj("id", h.get("id"), "tags", h.get("tags"), "imgs", h.get("imgs"),
                        "rent", h.get("rent"), "address", h.get("address"), "userId", h.get("userId"));
            case "/house/shareLog": {
                h = houses.get(req("houseId"));
                if (h == null) throw new Fail("notFound", "houseId");
                String key = "shares" + oneOf("type", "1", "2", "3", "4");
                h.addProperty(key, h.has(key) ? h.get(key).getAsInt() + 1 : 1);
                return obj("houseId", h.get("id"), "shares", h.get(key));
            }
            // applications
            case "/house/operationApply": {
                u = me();
                h = houses.get(req("houseId"));
                if (h == null || h.get("houseStatus").getAsInt() != 2) throw new Fail("notFound", "houseId");
                if (h.get("userId").equals(u.get("id"))) throw new Fail("ownHouse", null);
                long in = parseTime(req("occupyTime"), "yyyy-MM-dd"), out = parseTime(req("quitTime"), "yyyy-MM-dd");
                if (out <= in) throw new Fail("badInput", "quitTime");
                for (JsonObject other : applies.values()) {
                    if (other.get("houseId").equals(h.get("id")) && other.get("userId").equals(u.get("id"))
                            && !other.get("state").getAsString().equals(REFUNDED)) throw new Fail("applied", null);
                }
                double deposit = h.get("deposit").getAsDouble(), serviceCost = h.get("rent").getAsDouble() * seed.get("serviceRate").getAsDouble();
                a = obj("id", newId(), "houseId", h.get("id"), "userId", u.get("id"), "ownerId", h.get("userId"), "state", PENDING,
                        "from", PENDING, "occupyTime", p.get("occupyTime"), "quitTime", p.get("quitTime"), "deposit", money(deposit),
                        "serviceCost", money(serviceCost), "create", now("yyyy-MM-dd HH:mm"));
                applies.put(a.get("id").getAsString(), a);
                return obj("applyId", a.get("id"), "deposit", Double.valueOf(money(deposit)), "serviceCost", Double.valueOf(money(serviceCost)));
            }
            case "/house/getMyApply": {
                u = me();
                List<JsonElement> mine = new ArrayList<>();
                for (JsonObject apply : applies.values()) {
                    if (apply.get("userId").equals(u.get("id")) && !apply.has("deleted")) mine.add(0, applyView(apply));
                }
                return page(mine, "pageSize");
            }
            case "/house/operationReject":
                move(apply(true), REJECTED, PENDING);
                return null;
            case "/house/confirmApply":
                move(apply(true), CONFIRMED, PENDING);
                return null;
            case "/house/applyReturnDeposit":
                move(apply(false), REFUND_ASKED, PENDING, REJECTED, CONFIRMED);
                return null;
            case "/house/getReturnDepositMsg":
                return String.format(text("depositMsg"), apply(false).get("deposit").getAsString());
            case "/house/operationReturnDeposit":
                a = apply(true);
                if (!a.get("houseId").getAsString().equals(req("houseId"))) throw new Fail("notFound", "houseId");
                move(a, REFUNDED, CONFIRMED, REFUND_ASKED);
                addMoney(users.get(a.get("userId").getAsString()), a.get("deposit").getAsDouble(), text("depositBack"));
                return null;
            case "/house/deleteApply":
                a = apply(false);
                if (!a.get("state").getAsString().equals(REFUNDED)) throw new Fail("notAllowed", null);
                a.addProperty("deleted", true);
                return null;
            case "/house/operationEvaluate": {
                u = me();
                double score = number("score");
                if (score < 0 || score > 5) throw new Fail("badInput", "score");
                String other = req("otherId"), content = opt("content", "");
                for (JsonObject apply : applies.values()) {
                    if (!apply.get("houseId").getAsString().equals(req("houseId")) || !apply.get("state").getAsString().equals(REFUNDED)) continue;
                    boolean asOwner = apply.get("ownerId").equals(u.get("id")) && apply.get("userId").getAsString().equals(other);
                    boolean asTenant = apply.get("userId").equals(u.get("id")) && apply.get("ownerId").getAsString().equals(other);
                    String flag = asOwner ? "ownerEvaluated" : "tenantEvaluated";
                    if ((asOwner || asTenant) && !apply.has(flag)) {
                        apply.addProperty(flag, true);
                        evaluations.add(obj("applyId", apply.get("id"), "userId", u.get("id"), "otherId", other, "score", score, "content", content));
                        return null;
                    }
                }
                throw new Fail("notAllowed", null);
            }
            default:
                throw new Fail("unknownApi", path);
        }
    }

    // ---------------------------------------------------------------- users, money

    private JsonObject fillUser(JsonObject u) {
        for (String k : new String[]{"avatar", "gender", "mail", "introduce", "unionid", "releaseState", "loginTime"}) {
            if (!u.has(k)) u.addProperty(k, "");
        }
        if (!u.has("balance")) u.addProperty("balance", "0.00");
        if (!u.has("lang")) u.addProperty("lang", "1");
        u.addProperty("imToken", "im-" + u.get("id").getAsString() + "-" + Long.toHexString(random.nextLong()));
        u.add("records", new JsonArray());
        u.add("coupons", seed.get("coupons").deepCopy());
        return u;
    }

    private JsonObject session(JsonObject u) {
        u.addProperty("loginTime", now("yyyy-MM-dd HH:mm"));
        return obj("id", u.get("id"), "imToken", u.get("imToken"), "avatar", u.get("avatar"), "name", u.get("name"));
    }

    private JsonObject me() {
        JsonObject u = users.get(p.get("userId"));
        if (u == null) throw new Fail("login", null);
        return u;
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (u.get("phone").getAsString().equals(phone)) return u;
        }
        return null;
    }

    private void useCode(String phone, String code) {
        if (!code.equals(codes.get(phone))) throw new Fail("badCode", null);
        codes.remove(phone);
    }

    private String prefixOf(String prefixId) {
        for (JsonElement e : seed.getAsJsonArray("prefixes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(prefixId)) return e.getAsJsonObject().get("prefix").getAsString();
        }
        return "86";
    }

    private void addMoney(JsonObject u, double amount, String title) {
        u.addProperty("balance", money(u.get("balance").getAsDouble() + amount));
        u.getAsJsonArray("records").add(obj("title", title, "amount", (amount > 0 ? "+" : "") + money(amount), "create", now("yyyy-MM-dd HH:mm")));
    }

    private static String idOf(JsonElement card) {
        return card == null ? null : card.getAsJsonObject().get("id").getAsString();
    }

    // ---------------------------------------------------------------- articles, tickets, charges

    private JsonObject article(JsonObject art) {
        return obj("id", art.get("id"), "subject", art.get("subject"), "img", art.get("img"), "detailUrl", "/index/article");
    }

    private JsonObject findArticle(String id) {
        for (JsonElement e : seed.getAsJsonArray("explore")) {
            for (JsonElement art : e.getAsJsonObject().getAsJsonArray("articles")) {
                if (art.getAsJsonObject().get("id").getAsString().equals(id)) return art.getAsJsonObject();
            }
        }
        throw new Fail("notFound", "articleId");
    }

    private JsonObject ticket(String articleId) {
        JsonObject art = findArticle(articleId);
        if (!art.has("ticket")) throw new Fail("notFound", "ticket");
        return art.getAsJsonObject("ticket");
    }

    /** A Ping++ charge object for a certification (type 1), an application (2) or an event sign-up (3). */
    private JsonObject charge(JsonObject u) {
        String type = oneOf("type", "1", "2", "3"), objId = req("objId"), channel = oneOf("channel", "wx", "alipay");
        String due;
        if ("1".equals(type)) {
            JsonObject h = houses.get(objId);
            if (h == null || !h.get("userId").equals(u.get("id")) || h.get("status").getAsInt() != 3) throw new Fail("notFound", "objId");
            due = seed.get("authFee").getAsString();
        } else {
            JsonObject a = ("2".equals(type) ? applies : articleApplies).get(objId);
            if (a == null || !a.get("userId").equals(u.get("id"))) throw new Fail("notFound", "objId");
            due = "2".equals(type) ? money(a.get("deposit").getAsDouble() + a.get("serviceCost").getAsDouble()) : a.get("total").getAsString();
        }
        if (Math.abs(number("amount") - Double.parseDouble(due)) > 0.001) throw new Fail("badAmount", due);
        long created = System.currentTimeMillis() / 1000;
        String id = "ch_" + newId();
        // The credential for either channel holds only an orderInfo string. Ping++ gives that
        // shape for alipay, but its wx credential carries the WeChat Pay fields (appId, partnerId,
        // prepayId, nonceStr, timeStamp, packageValue, sign) instead.
        JsonObject credential = obj("object", "credential", channel, obj("orderInfo", "order_no=" + id + "&amount=" + due));
        JsonObject charge = obj("id", id, "object", "charge", "created", created, "livemode", false, "paid", false, "app", "app_stub",
                "channel", channel, "order_no", id, "amount", Math.round(Double.parseDouble(due) * 100), "currency", "cny",
                "subject", text("charge"), "body", text("charge"), "time_expire", created + 3600,
                "metadata", obj("type", type, "objId", objId, "userId", u.get("id")), "credential", credential);
        return charge;
    }

    // ---------------------------------------------------------------- houses and applications

    /** Checks the form of /house/add and /house/update and, when it holds, writes it into the house. */
    private void saveHouse(JsonObject house) {
        JsonObject h = new JsonObject();
        for (String k : HOUSE_FIELDS) {
            h.addProperty(k, req(k));
        }
        JsonObject city = find(seed.getAsJsonArray("cities"), "id", h.get("cityId").getAsString());
        find(city.getAsJsonArray("districts"), "id", h.get("districtId").getAsString());
        find(seed.getAsJsonArray("rentTypes"), "id", h.get("rentTypeId").getAsString());
        find(seed.getAsJsonArray("timeTypes"), "id", h.get("timeTypeId").getAsString());
        if (number("rent") < 1 || number("deposit") < 1) throw new Fail("badAmount", null);
        number("longitude");
        number("latitude");
        h.add("tags", indexed("tags"));
        if (h.getAsJsonArray("tags").size() == 0) throw new Fail("missing", "tags");
        h.add("subways", indexed("subways"));
        for (JsonElement s : h.getAsJsonArray("subways")) {
            find(city.getAsJsonArray("subways"), "id", s.getAsString());
        }
        h.add("devices", indexed("devices"));
        for (JsonElement d : h.getAsJsonArray("devices")) {
            find(seed.getAsJsonArray("facilities"), "id", d.getAsString());
        }
        h.add("imgs", indexed("imgs"));
        h.addProperty("desc", opt("desc", ""));
        h.addProperty("personalDesc", opt("personalDesc", ""));
        for (Map.Entry<String, JsonElement> e : h.entrySet()) {
            house.add(e.getKey(), e.getValue());
        }
    }

    /** Values of form fields name[0], name[1], ... in index order. */
    private JsonArray indexed(String name) {
        TreeMap<Integer, String> values = new TreeMap<>();
        Pattern pattern = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)]");
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = pattern.matcher(e.getKey());
            if (m.matches()) values.put(Integer.valueOf(m.group(1)), e.getValue());
        }
        JsonArray a = new JsonArray();
        for (String v : values.values()) {
            a.add(v);
        }
        return a;
    }

    private JsonObject myHouse(String key) {
        JsonObject h = houses.get(req(key));
        if (h == null || !h.get("userId").equals(me().get("id"))) throw new Fail("notFound", key);
        return h;
    }

    private boolean isOperation(JsonObject h) {
        for (JsonObject a : applies.values()) {
            if (a.get("houseId").equals(h.get("id")) && (a.get("state").getAsString().equals(CONFIRMED) || a.get("state").getAsString().equals(REFUND_ASKED))) return false;
        }
        return true;
    }

    private boolean isOperationDelete(JsonObject h) {
        for (JsonObject a : applies.values()) {
            if (a.get("houseId").equals(h.get("id")) && !a.get("state").getAsString().equals(REFUNDED) && !a.get("state").getAsString().equals(REJECTED)) return false;
        }
        return true;
    }

    private JsonObject releaseView(JsonObject h) {
        JsonArray applyList = new JsonArray();
        for (JsonObject a : applies.values()) {
            if (!a.get("houseId").equals(h.get("id"))) continue;
            JsonObject tenant = users.get(a.get("userId").getAsString());
            String state = a.get("state").getAsString();
            int status = state.equals(PENDING) ? 1 : state.equals(CONFIRMED) ? 2 : state.equals(REFUND_ASKED) ? 3
                    : state.equals(REFUNDED) && !a.has("ownerEvaluated") ? 4 : 5;
            applyList.add(obj("applyId", a.get("id"), "houseId", h.get("id"), "userId", tenant.get("id"), "avatar", tenant.get("avatar"),
                    "gender", tenant.get("gender").getAsString().isEmpty() ? "1" : tenant.get("gender").getAsString(), "name", tenant.get("name"),
                    "language", languages(tenant), "loginTime", tenant.get("loginTime"), "deposit", a.get("deposit"),
                    "occupyTime", a.get("occupyTime"), "quitTime", a.get("quitTime"), "status", status));
        }
        return obj("id", h.get("id"), "create", h.get("create"), "rent", h.get("rent"), "address", h.get("address"), "status", h.get("status"),
                "authPay", h.get("authPay"), "houseStatus", h.get("houseStatus"), "isOperation", isOperation(h) ? 1 : 0,
                "isOperationDelete", isOperationDelete(h) ? 1 : 0, "imgs", h.get("imgs"), "applyList", applyList);
    }

    private JsonObject editView(JsonObject h) {
        JsonObject city = find(seed.getAsJsonArray("cities"), "id", h.get("cityId").getAsString());
        JsonArray subways = new JsonArray(), tags = new JsonArray(), devices = new JsonArray();
        for (JsonElement s : h.getAsJsonArray("subways")) {
            subways.add(find(city.getAsJsonArray("subways"), "id", s.getAsString()));
        }
        List<JsonElement> own = list(h.getAsJsonArray("tags"));
        for (JsonElement t : seed.getAsJsonArray("houseTags")) {
            boolean selected = own.remove(t.getAsJsonObject().get("zh")) | own.remove(t.getAsJsonObject().get("en"));
            tags.add(obj("name", t, "isSelected", selected ? 1 : 0));
        }
        for (JsonElement t : own) {
            tags.add(obj("name", t, "isSelected", 1));
        }
        for (JsonElement f : seed.getAsJsonArray("facilities")) {
            JsonObject fo = f.getAsJsonObject().deepCopy();
            fo.addProperty("isSelected", h.getAsJsonArray("devices").contains(fo.get("id")) ? 1 : 0);
            devices.add(fo);
        }
        JsonObject v = obj("city", city.get("name"), "district", find(city.getAsJsonArray("districts"), "id", h.get("districtId").getAsString()).get("name"),
                "subways", subways, "tags", tags, "devices", devices, "imgs", h.get("imgs"), "desc", h.get("desc"), "id", h.get("id"),
                "rentType", find(seed.getAsJsonArray("rentTypes"), "id", h.get("rentTypeId").getAsString()).get("name"),
                "timeType", find(seed.getAsJsonArray("timeTypes"), "id", h.get("timeTypeId").getAsString()).get("name"));
        for (String k : HOUSE_FIELDS) {
            v.add(k, h.get(k));
        }
        return v;
    }

    /** The application as its applicant sees it (HouseGetMyApplyBean). */
    private JsonObject applyView(JsonObject a) {
        JsonObject h = houses.get(a.get("houseId").getAsString()), owner = users.get(a.get("ownerId").getAsString());
        String state = a.get("state").getAsString(), from = a.get("from").getAsString();
        String shown = state.equals(REFUND_ASKED) ? from : state;
        int status = shown.equals(REJECTED) ? 1 : shown.equals(PENDING) ? 2 : shown.equals(CONFIRMED) ? 3 : 4;
        int button = state.equals(PENDING) ? 2 : state.equals(REFUND_ASKED) ? 4 : state.equals(REFUNDED) ? (a.has("tenantEvaluated") ? 6 : 5) : 3;
        JsonArray imgs = h == null ? new JsonArray() : h.getAsJsonArray("imgs").deepCopy();
        JsonObject info = obj("houseId", a.get("houseId"), "userId", owner.get("id"), "avatar", owner.get("avatar"), "name", owner.get("name"),
                "language", languages(owner), "rent", h == null ? "" : h.get("rent"), "address", h == null ? "" : h.get("address"),
                "tags", h == null ? new JsonArray() : h.get("tags"), "imgs", imgs);
        return obj("applyId", a.get("id"), "status", status, "buttonStatus", button, "isOperationDelete", state.equals(REFUNDED) ? 1 : 0,
                "deposit", a.get("deposit"), "occupyTime", a.get("occupyTime"), "quitTime", a.get("quitTime"), "houseInfo", info);
    }

    /** The application named by applyId, which must be the caller's own (asOwner: for the caller's house). */
    private JsonObject apply(boolean asOwner) {
        JsonObject a = applies.get(req("applyId"));
        if (a == null || !a.get(asOwner ? "ownerId" : "userId").equals(me().get("id"))) throw new Fail("notFound", "applyId");
        return a;
    }

    private static void move(JsonObject a, String to, String... from) {
        if (!Arrays.asList(from).contains(a.get("state").getAsString())) throw new Fail("notAllowed", null);
        a.addProperty("from", a.get("state").getAsString());
        a.addProperty("state", to);
    }

    private static JsonArray languages(JsonObject u) {
        JsonArray a = new JsonArray();
        a.add("2".equals(u.get("lang").getAsString()) ? "English" : "中文");
        return a;
    }

    // ---------------------------------------------------------------- uploads (Qiniu form upload)

    static String upToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void upload(HttpExchange ex, byte[] body, String ctype) throws IOException {
        Map<String, Object[]> parts = multipart(body, ctype.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        String token = parts.containsKey("token") ? new String((byte[]) parts.get("token")[0], StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        String error = null;
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !t[1].equals(sign(t[2]))) {
            error = "bad token";
        } else if (JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8))
                .getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            error = "expired token";
        } else if (!parts.containsKey("file")) {
            error = "file is missing";
        }
        if (error != null) {
            send(ex, 401, "application/json", gson.toJson(obj("error", error)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = (byte[]) parts.get("file")[0];
        String id = newId(), hash;
        try {
            // The hash is the URL-safe Base64 of the bare SHA-1 of the file. Qiniu's etag, for a
            // small file, encodes a prefix byte followed by the SHA-1, so hashes from this stub
            // never equal Qiniu's.
            hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Each file is stored and served under a new id, not under its key. On Qiniu, a bucket
        // domain serves a file at its key.
        files.put(id, data);
        fileTypes.put(id, parts.get("file")[2] == null ? "application/octet-stream" : (String) parts.get("file")[2]);
        String key = parts.containsKey("key") ? new String((byte[]) parts.get("key")[0], StandardCharsets.UTF_8) : hash;
        // The reply adds data.url beside key and hash even though the token's policy sets no
        // returnBody. Without a returnBody, Qiniu answers with only hash and key.
        send(ex, 200, "application/json", gson.toJson(obj("key", key, "hash", hash, "data", obj("url", origin + "/files/" + id)))
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart body by field name: {bytes, file name, content type}. */
    private static Map<String, Object[]> multipart(byte[] body, String boundary) {
        Map<String, Object[]> parts = new HashMap<>();
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        if (pos < 0) return parts;
        pos += dash.length;
        while (pos + 2 <= body.length && body[pos] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = headEnd < 0 ? -1 : indexOf(body, sep, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            parts.put(group(head, "(?<![a-z])name=\"([^\"]*)\""), new Object[]{Arrays.copyOfRange(body, headEnd + 4, end),
                    group(head, "filename=\"([^\"]*)\""), group(head, "(?i)content-type:\\s*([^\\s;]+)")});
            pos = end + sep.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- pages and pictures

    /** A small picture for a seeded image path, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The article page that detailUrl names (the app adds id, userId and lang). */
    private String page(String path) {
        if (!path.equals("/index/article")) throw new Fail("notFound", path);
        JsonObject art = findArticle(p.get("id"));
        String title = loc(art.get("subject")).getAsString(), content = art.has("content") ? loc(art.get("content")).getAsString() : "";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><div>" + content + "</div></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private String text(String key) {
        return loc(seed.getAsJsonObject("messages").get(key)).getAsString();
    }

    /** Picks the request's language in {"zh","en"} pairs and puts this server's origin before its own paths. */
    private JsonElement loc(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() == 2 && o.has("zh") && o.has("en")) return o.get(en ? "en" : "zh");
            JsonObject r = new JsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                r.add(m.getKey(), loc(m.getValue()));
            }
            return r;
        }
        if (e.isJsonArray()) {
            JsonArray r = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                r.add(loc(x));
            }
            return r;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(img|files|index|download)/.*")) {
            return new JsonPrimitive(origin + e.getAsString());
        }
        return e;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new Fail("notFound", key + " " + value);
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e);
        }
        return l;
    }

    /** Page pn (from 1) of the list, pages of the seed's size named sizeKey. */
    private JsonArray page(List<JsonElement> all, String sizeKey) {
        int size = seed.get(sizeKey).getAsInt(), pn = p.containsKey("pn") ? (int) number("pn") : 1;
        if (pn < 1) throw new Fail("badInput", "pn");
        JsonArray a = new JsonArray();
        for (int i = (pn - 1) * size; i < Math.min(all.size(), pn * size); i++) {
            a.add(all.get(i));
        }
        return a;
    }

    private String req(String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty() || v.equals("null")) throw new Fail("missing", key);
        return v;
    }

    private String opt(String key, String otherwise) {
        String v = p.get(key);
        return v == null || v.equals("null") ? otherwise : v;
    }

    private String oneOf(String key, String... allowed) {
        if (!Arrays.asList(allowed).contains(req(key))) throw new Fail("badInput", key);
        return p.get(key);
    }

    private double number(String key) {
        try {
            return Double.parseDouble(req(key));
        } catch (NumberFormatException e) {
            throw new Fail("badInput", key);
        }
    }

    private static long parseTime(String s, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format);
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (java.text.ParseException e) {
            throw new Fail("badTime", s);
        }
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private static String money(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }

    private String newId() {
        return String.valueOf(++lastId);
    }
}
