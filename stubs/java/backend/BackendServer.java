package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's backend (the host behind ApiUrls, AgreementUrls and UrlConstants, and
 * the cloud-backup host): a small HTTP server on 127.0.0.1 that serves the paths the app calls
 * from its own data files (stubs/data, or the directory in the system property backend.data).
 * Lists, details, collects, free search and read counts, phone-code sign-in, account info (never
 * VIP unless a test calls setVip), unpaid orders (paid only through a test's markPaid), cloud
 * backup, avatar upload, agreement pages, file downloads, the cloud configuration and the cloud
 * pinyin (libgooglepinyin's sentence for a typed pinyin, see cloudPinyin). Answers use the app's
 * wrapper {code, data, message, time}; the "data" of the paths in ENCODED_PATHS is encoded with
 * {@link ContentCodec}, the content encoding shared with the app's EncryptManager.
 */
public class BackendServer {

    /**
     * Paths whose "data" the app decodes (the HttpManager overloads its callers use; the phrase
     * panel's list and the WeChat emoji list also come through the business process's session).
     */
    private static final Set<String> ENCODED_PATHS = new LinkedHashSet<>(java.util.Arrays.asList(
            "/api/phrase/category", "/api/phrase/list", "/api/article/list",
            "/api/article/collect/list", "/api/article/detail", "/api/article/collect", "/api/phrase/wx-emoji"));

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final File dataDir;
    private final PrintStream log;
    private final Map<String, JsonObject> data = new HashMap<>();

    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsById = new ConcurrentHashMap<>();
    private final Map<String, UserState> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> backups = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final List<String> logLines = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 0);
        BackendServer server = start(port);
        System.out.println("backend listening on " + server.host());
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one), with the data of backend.data. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, new File(System.getProperty("backend.data", "stubs/data")), System.out);
    }

    BackendServer(int port, File dataDir, PrintStream log) throws IOException {
        this.dataDir = dataDir;
        this.log = log;
        for (String name : new String[]{"config", "phrases", "articles", "love", "courses", "friends",
                "emojis", "lexicons", "goods", "fonts", "pages", "skins", "cloud"}) {
            File file = new File(dataDir, name + ".json");
            data.put(name, JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's host setting. */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last sign-in code sent to this phone (also logged), or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes an account VIP or not; only a test's own call does this. */
    public void setVip(String accid, boolean vip) {
        Account account = accountsById.get(accid);
        if (account != null) {
            account.vip = vip;
        }
    }

    /** Marks an order paid; only a test's own call does this. */
    public void markPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order != null) {
            order.addProperty("status", "1");
        }
    }

    /** How many avatar pictures were uploaded so far. */
    public int avatarCount() {
        return avatars.size();
    }

    /** Forgets what the server holds for one user (an account id, a device id, or "guest"). */
    public void forgetUser(String key) {
        users.remove(key);
    }

    /** Whether any user has added this expression pack. */
    public boolean isThemeAdded(String themeId) {
        for (UserState user : users.values()) {
            if (user.themes.contains(themeId)) {
                return true;
            }
        }
        return false;
    }

    /** The statistics lines (ad and GIF logs) received so far. */
    public synchronized List<String> receivedLogs() {
        return new ArrayList<>(logLines);
    }

    // ---------------------------------------------------------------- request plumbing

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String token;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;

        static Response json(JsonElement element) {
            Response r = new Response();
            r.body = GSON.toJson(element).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Response bytes(String type, byte[] body) {
            Response r = new Response();
            r.contentType = type;
            r.body = body;
            return r;
        }

        static Response status(int status, String text) {
            Response r = bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            r.status = status;
            return r;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            response = route(request);
        } catch (Exception e) {
            e.printStackTrace(log);
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "").trim();
            parseMultipart(request, boundary);
        }
        String header = exchange.getRequestHeaders().getFirst("token");
        request.token = !request.get("lt").isEmpty() ? request.get("lt")
                : !request.get("token").isEmpty() ? request.get("token") : header;
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- wrappers

    private Response ok(Request request, JsonElement payload) {
        payload = absolute(payload);
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        if (ENCODED_PATHS.contains(request.path)) {
            body.addProperty("data", ContentCodec.encode(GSON.toJson(payload)));
        } else {
            body.add("data", payload);
        }
        body.addProperty("message", "ok");
        body.addProperty("time", System.currentTimeMillis() / 1000);
        return Response.json(body);
    }

    private static Response error(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("time", System.currentTimeMillis() / 1000);
        return Response.json(body);
    }

    private Response raw(JsonObject body) {
        body = absolute(body).getAsJsonObject();
        body.addProperty("time", System.currentTimeMillis() / 1000);
        return Response.json(body);
    }

    /** A copy in which the data files' "/files/..." and "/page/..." addresses carry this server's host. */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && (element.getAsString().startsWith("/files/") || element.getAsString().startsWith("/page/"))) {
            return new JsonPrimitive(host() + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(e -> copy.add(absolute(e)));
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            element.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), absolute(e.getValue())));
            return copy;
        }
        return element;
    }

    // ---------------------------------------------------------------- users

    private static final class Account {
        String accid;
        String phone;
        String token;
        String nickname;
        String avatar = "";
        boolean vip;
        long loginTime;
    }

    private static final class UserState {
        final Map<String, Integer> used = new ConcurrentHashMap<>();
        final Set<String> articleCollects = ConcurrentHashMap.newKeySet();
        final Set<String> loveCollects = ConcurrentHashMap.newKeySet();
        final Set<String> courseCollects = ConcurrentHashMap.newKeySet();
        final Set<String> themes = ConcurrentHashMap.newKeySet();
        final Set<String> lexicons = ConcurrentHashMap.newKeySet();
    }

    private Account account(Request request) {
        if (request.token != null && !request.token.isEmpty()) {
            return accountsByToken.get(request.token);
        }
        return null;
    }

    /** The signed-in account's id, else the accid or device the request names, else "guest". */
    private String userKey(Request request) {
        Account account = account(request);
        if (account != null) {
            return account.accid;
        }
        for (String name : new String[]{"accid", "uuid", "device_id", "deviceId", "imei"}) {
            if (!request.get(name).isEmpty()) {
                return request.get(name);
            }
        }
        return "guest";
    }

    private UserState user(Request request) {
        return users.computeIfAbsent(userKey(request), k -> new UserState());
    }

    private int config(String name) {
        return data.get("config").get(name).getAsInt();
    }

    // ---------------------------------------------------------------- routing

    private Response route(Request r) throws IOException {
        String p = r.path;
        if (p.startsWith("/files/")) return file(p.substring("/files/".length()));
        if (p.startsWith("/page/")) return page(p.substring("/page/".length()));
        if (p.startsWith("/dv/") && p.endsWith("/data/w")) return backup(r);
        switch (p) {
            // account
            case "/api/user/sms/send": return sendSms(r);
            case "/api/user/login":
            case "/api/user/login/phone": return login(r);
            case "/api/user/bind/phone": return bindPhone(r);
            case "/api/user/info": return accountInfo(r);
            case "/api/user/logout": return logout(r);
            case "/api/user/unbind": return unbind(r);
            // the app's cloud configuration: switches, goods, phrase tabs, ad slots, local pushes
            case "/api/config/cloud": return ok(r, data.get("cloud"));
            // goods and orders
            case "/api/vip/goods": return goods(r);
            case "/api/vip/subscribe/status": return subscribeStatus(r);
            case "/api/vip/coupons": return coupons(r);
            case "/api/pay/order/create": return createOrder(r);
            case "/api/pay/order/query": return queryOrder(r);
            // free counts
            case "/api/search/number": return ok(r, searchNumber(r, false));
            case "/api/search/number/report": return ok(r, searchNumber(r, true));
            // phrases
            case "/api/phrase/category": return ok(r, phraseCategories());
            case "/api/phrase/list": return ok(r, phraseList(r));
            case "/api/phrase/search": return ok(r, phraseSearch(r));
            case "/api/phrase/send/report": return ok(r, phraseSendReport(r));
            case "/api/phrase/wx-emoji": return ok(r, list("phrases", "wx_emojis"));
            // articles
            case "/api/article/list": return ok(r, articles(r, false));
            case "/api/article/collect/list": return ok(r, articles(r, true));
            case "/api/article/detail": return articleDetail(r);
            case "/api/article/collect": return articleCollect(r);
            // love articles
            case "/api/love/category": return loveCategories(r);
            case "/api/love/list": return ok(r, loveList(r, false));
            case "/api/love/collect/list": return ok(r, loveList(r, true));
            case "/api/love/detail": return loveDetail(r);
            case "/api/love/collect/add": return loveCollect(r, true);
            case "/api/love/collect/cancel": return loveCollect(r, false);
            case "/api/love/number": return ok(r, loveNumber(r, false));
            case "/api/love/number/report": return ok(r, loveNumber(r, true));
            // courses
            case "/api/course/list": return ok(r, courseList(r));
            case "/api/course/detail": return courseDetail(r);
            case "/api/course/recommend": return courseRecommend(r);
            case "/api/course/collect/add": return courseCollect(r, true);
            case "/api/course/collect/remove": return courseCollect(r, false);
            case "/api/course/collect/list": return ok(r, courseCollectList(r));
            case "/api/course/orders": return ok(r, courseOrders(r));
            // friend circle
            case "/api/friend/tags": return ok(r, friendTags(r));
            case "/api/friend/list": return ok(r, friendList(r, false));
            case "/api/friend/collect/list": return ok(r, friendList(r, true));
            // expressions
            case "/api/emoji/category": return ok(r, emojiCategories(r));
            case "/api/emoji/theme/emojis": return themeEmojis(r);
            case "/api/emoji/rank": return ok(r, emojiRank(r));
            case "/api/emoji/banner": return ok(r, list("emojis", "banners"));
            case "/api/emoji/theme/add": return addTheme(r);
            case "/api/emoji/doutu": return ok(r, list("emojis", "doutu"));
            case "/api/emoji/memes": return ok(r, memes());
            case "/api/emoji/gif/search": return ok(r, gifSearch(r));
            case "/api/cloud/pinyin": return cloudPinyin(r);
            case "/api/blossom/list": return ok(r, list("phrases", "blossom"));
            // keyboard skins and key sounds
            case "/api/skin/list": return ok(r, byField(list("skins", "skins"), "category", r.get("category")));
            case "/api/sound/list": return ok(r, list("skins", "sounds"));
            case "/api/keyboard/themes": return ok(r, keyboardThemes(r));
            case "/api/keyboard/musics": return ok(r, list("skins", "keyboard_musics"));
            case "/api/guide/special": return guide(r, false);
            case "/api/guide/special/clear": return guide(r, true);
            case "/api/log/upload": return uploadLog(r);
            case "/api/feedback": return feedback(r);
            case "/api/ad/log": return adLog(r);
            // fonts
            case "/api/font/suggestion": return fontSuggestion(r);
            case "/api/font/use": return fontUse(r);
            // lexicons
            case "/api/lexicon/list": return lexiconList(r);
            case "/api/lexicon/all": return lexiconAll(r);
            case "/api/lexicon/add": return lexiconAdd(r);
            case "/api/lexicon/areas": return lexiconAreas(r);
            // misc
            case "/api/text/check": return textCheck(r);
            case "/api/avatar/upload": return avatarUpload(r);
            case "/api/cash/alipay/sign": return error("1", "未开通提现");
            case "/api/cash/alipay/bind": return error("1", "未开通提现");
            // a refusal is an answer (HTTP 200): its code and reason go to the page's callback
            case "/api/cash/order": return error("1001", "金币不足");
            default: return Response.status(404, "no such path: " + p);
        }
    }

    // ---------------------------------------------------------------- account

    private Response sendSms(Request r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return error("1", "手机号格式不正确");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < config("sms_code_length"); i++) {
            code.append(RANDOM.nextInt(10));
        }
        smsCodes.put(phone, code.toString());
        log.println("[backend] sms code for " + phone + ": " + code);
        return ok(r, new JsonObject());
    }

    private Response login(Request r) {
        String phone = r.get("phone");
        String code = !r.get("code").isEmpty() ? r.get("code") : r.get("smsCode");
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return error("2", "验证码错误");
        }
        smsCodes.remove(phone);
        Account account = accountsByPhone.computeIfAbsent(phone, k -> {
            Account a = new Account();
            a.accid = String.valueOf(100000 + accountsByPhone.size());
            a.phone = phone;
            a.nickname = "用户" + phone.substring(7);
            accountsById.put(a.accid, a);
            return a;
        });
        if (account.token != null) {
            accountsByToken.remove(account.token);
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.loginTime = System.currentTimeMillis();
        accountsByToken.put(account.token, account);
        return ok(r, accountJson(account));
    }

    /** Binds the phone to the signed-in account with the code sent to it. */
    private Response bindPhone(Request r) {
        Account account = account(r);
        if (account == null) {
            return error("401", "未登录");
        }
        String phone = r.get("phone");
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(r.get("code"))) {
            return error("2", "验证码错误");
        }
        if (accountsByPhone.containsKey(phone) && accountsByPhone.get(phone) != account) {
            return error("3", "该手机号已绑定其他账号");
        }
        smsCodes.remove(phone);
        accountsByPhone.remove(account.phone == null ? "" : account.phone);
        account.phone = phone;
        accountsByPhone.put(phone, account);
        return ok(r, accountJson(account));
    }

    private Response accountInfo(Request r) {
        Account account = account(r);
        if (account == null) {
            return error("401", "未登录");
        }
        return ok(r, accountJson(account));
    }

    private Response logout(Request r) {
        Account account = account(r);
        if (account != null) {
            accountsByToken.remove(account.token);
            account.token = null;
        }
        return ok(r, new JsonObject());
    }

    /** Unbinds a third-party login (type 2 WeChat, 3 QQ); none is ever bound (their sign-in is cancelled). */
    private Response unbind(Request r) {
        Account account = account(r);
        if (account == null) {
            return error("401", "未登录");
        }
        return ok(r, accountJson(account));
    }

    private static JsonObject accountJson(Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("accid", account.accid);
        o.addProperty("lt", account.token);
        o.addProperty("mine_id", account.accid);
        o.addProperty("phone", account.phone);
        o.addProperty("nickname", account.nickname);
        o.addProperty("headimg", account.avatar);
        o.addProperty("login_type", "1");
        o.addProperty("is_bind_phone", account.phone != null);
        o.addProperty("is_bind_wx", false);
        o.addProperty("is_bind_qq", false);
        o.addProperty("is_bind_alipay", false);
        o.addProperty("login_invalid", false);
        o.addProperty("is_vip", account.vip);
        o.addProperty("is_svip", account.vip);
        o.addProperty("vip_overtime", false);
        o.addProperty("vip_months", account.vip ? 1 : 0);
        o.addProperty("next_charge_time", 0);
        o.addProperty("last_upgrade_time", 0);
        o.addProperty("pay_channel", "");
        o.addProperty("vip_goods_ids", "");
        o.addProperty("login_time", account.loginTime);
        return o;
    }

    // ---------------------------------------------------------------- goods and orders

    private Response goods(Request r) {
        String type = r.get("type").isEmpty() ? "1" : r.get("type");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : r.get("goods_ids").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        JsonArray goods = new JsonArray();
        for (JsonElement e : list("goods", "goods")) {
            JsonObject g = e.getAsJsonObject();
            if (type.equals(g.get("type").getAsString())
                    && (ids.isEmpty() || ids.contains(g.get("commodityId").getAsString()))) {
                goods.add(g);
            }
        }
        JsonObject result = new JsonObject();
        result.add("svip_goods_list", goods);
        JsonObject vipInfo = new JsonObject();
        boolean hadTrial = false;
        for (JsonObject order : orders.values()) {
            if (order.get("accid").getAsString().equals(userKey(r)) && "1".equals(order.get("is_trial").getAsString())
                    && "1".equals(order.get("status").getAsString())) {
                hadTrial = true;
            }
        }
        vipInfo.addProperty("is_shop_free_good", hadTrial ? "1" : "0");
        result.add("vip_info", vipInfo);
        return ok(r, result);
    }

    private Response subscribeStatus(Request r) {
        Account account = account(r);
        JsonObject status = new JsonObject();
        status.addProperty("is_subscribe", account != null && account.vip);
        return ok(r, new JsonPrimitive(GSON.toJson(status)));
    }

    private Response coupons(Request r) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", account(r) == null ? new JsonArray() : list("goods", "coupons"));
        return raw(body);
    }

    private JsonObject findGoods(String commodityId) {
        for (JsonElement e : list("goods", "goods")) {
            if (e.getAsJsonObject().get("commodityId").getAsString().equals(commodityId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Response createOrder(Request r) {
        String payment = r.get("payment");
        JsonObject goods = findGoods(r.get("commodityId"));
        JsonObject course = find(list("courses", "courses"), "sessionid", r.get("sessionid"));
        if (goods == null && course == null) {
            return error("1001", "商品不存在");
        }
        if (!"ALIPAY".equals(payment) && !"WXPAY".equals(payment)) {
            return error("1002", "不支持的支付方式");
        }
        String orderId = "O" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("accid", userKey(r));
        order.addProperty("commodityId", r.get("commodityId"));
        order.addProperty("sessionid", r.get("sessionid"));
        order.addProperty("payment", payment);
        order.addProperty("is_trial", r.get("is_trial").isEmpty() ? "0" : r.get("is_trial"));
        order.addProperty("name", goods != null ? goods.get("commodityName").getAsString() : course.get("name").getAsString());
        order.addProperty("image", course != null ? course.get("image").getAsString() : "");
        order.addProperty("price", goods != null ? goods.get("price").getAsString() : course.getAsJsonObject("goods").get("price").getAsString());
        order.addProperty("create_time", System.currentTimeMillis() / 1000);
        order.addProperty("status", "0");
        orders.put(orderId, order);

        JsonObject result = new JsonObject();
        result.addProperty("orderId", orderId);
        if ("WXPAY".equals(payment)) {
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", "wx-replacement");
            pay.addProperty("partnerid", "replacement");
            pay.addProperty("prepayid", "prepay_" + orderId);
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("sign", Integer.toHexString((orderId + payment).hashCode()));
            result.add("payContent", pay);
        } else {
            String content = "out_trade_no=" + orderId + "&total_amount=" + order.get("price").getAsString()
                    + "&subject=" + order.get("name").getAsString();
            if ("1".equals(order.get("is_trial").getAsString())) {
                JsonObject trial = new JsonObject();
                trial.addProperty("content", content);
                result.addProperty("payContent", GSON.toJson(trial));
            } else {
                result.addProperty("payContent", content);
            }
        }
        if (r.params.containsKey("syncUrl")) {
            result.addProperty("payContent", result.get("payContent").getAsString() + "?sync=" + r.get("syncUrl"));
        }
        return ok(r, result);
    }

    private Response queryOrder(Request r) {
        JsonObject order = orders.get(r.get("order_id"));
        if (order == null) {
            return error("1003", "订单不存在");
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        JsonObject status = new JsonObject();
        status.addProperty("status", order.get("status").getAsString());
        body.add("data", status);
        return raw(body);
    }

    // ---------------------------------------------------------------- free counts

    /** report_action=1 counts article reads, otherwise phrase searches. */
    private JsonObject searchNumber(Request r, boolean report) {
        boolean articles = "1".equals(r.get("report_action"));
        String key = articles ? "article_reads" : "searches";
        int total = config(articles ? "article_read_num" : "search_num");
        UserState user = user(r);
        if (report) {
            user.used.merge(key, 1, (a, b) -> Math.min(total, a + b));
        }
        JsonObject o = new JsonObject();
        o.addProperty("search_num", total);
        o.addProperty("current_search_num", user.used.getOrDefault(key, 0));
        return o;
    }

    private JsonObject loveNumber(Request r, boolean report) {
        String key = "love:" + r.get("tag_id");
        int total = config("love_read_num");
        UserState user = user(r);
        if (report) {
            user.used.merge(key, 1, (a, b) -> Math.min(total, a + b));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_num", total);
        o.addProperty("used_num", user.used.getOrDefault(key, 0));
        return o;
    }

    // ---------------------------------------------------------------- phrases

    private JsonArray phraseCategories() {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("phrases", "categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            JsonArray themes = new JsonArray();
            for (JsonElement t : list("phrases", "themes")) {
                if (t.getAsJsonObject().get("typeid").getAsString().equals(category.get("id").getAsString())) {
                    themes.add(t);
                }
            }
            category.add("list", themes);
            result.add(category);
        }
        return result;
    }

    /** datatype 2: the details of theme typeid; otherwise the themes of category typeid. */
    private JsonArray phraseList(Request r) {
        String typeid = r.get("typeid");
        boolean details = "2".equals(r.get("datatype"));
        JsonArray result = new JsonArray();
        for (JsonElement e : list("phrases", details ? "details" : "themes")) {
            String owner = e.getAsJsonObject().get(details ? "theme_id" : "typeid").getAsString();
            if (typeid.isEmpty() || owner.equals(typeid)) {
                result.add(e);
            }
        }
        return result;
    }

    private static JsonObject searchMessage(String content) {
        JsonObject m = new JsonObject();
        m.addProperty("content", content);
        m.addProperty("type", "1");
        return m;
    }

    /**
     * type=subject: the themes whose name or messages hold the text; otherwise (scene) the
     * conversations that hold it as "tags" (each a list of {content, type "ask" or "answer"}) and
     * the lines that hold it as "messages" (both paged).
     */
    private JsonElement phraseSearch(Request r) {
        String content = r.get("content").trim();
        int page = Math.max(1, r.getInt("pageNum", 1));
        int size = Math.max(1, r.getInt("pageSize", 15));
        if ("subject".equals(r.get("type"))) {
            JsonArray found = new JsonArray();
            for (JsonElement e : list("phrases", "themes")) {
                JsonObject t = e.getAsJsonObject();
                if (!content.isEmpty() && (t.get("name").getAsString().contains(content)
                        || t.get("messages").toString().contains(content))) {
                    JsonObject s = new JsonObject();
                    s.add("subjectId", t.get("id"));
                    s.add("subject", t.get("name"));
                    s.add("subjectImg", t.get("cover_image"));
                    s.add("intro", t.get("desc"));
                    s.add("author", t.get("author"));
                    s.add("useNum", t.get("use_num"));
                    s.addProperty("useType", "1");
                    s.add("tagName", t.getAsJsonArray("tags").get(0));
                    JsonArray messages = new JsonArray();
                    t.getAsJsonArray("messages").forEach(m -> messages.add(searchMessage(m.getAsString())));
                    s.add("messages", messages);
                    found.add(s);
                }
            }
            return page(found, page, size);
        }
        JsonArray messages = new JsonArray();
        JsonArray groups = new JsonArray();
        int uses = 0;
        for (JsonElement e : list("phrases", "details")) {
            JsonObject detail = e.getAsJsonObject();
            boolean found = false;
            for (JsonElement group : detail.getAsJsonArray("askList")) {
                boolean holds = false;
                JsonArray conversation = new JsonArray();
                for (JsonElement m : group.getAsJsonArray()) {
                    JsonObject line = m.getAsJsonObject();
                    String text = line.get("content").getAsString();
                    JsonObject message = new JsonObject();
                    message.addProperty("content", text);
                    message.addProperty("type", line.get("answer").getAsBoolean() ? "answer" : "ask");
                    conversation.add(message);
                    if (!content.isEmpty() && text.contains(content)) {
                        holds = true;
                        messages.add(searchMessage(text));
                    }
                }
                if (holds) {
                    groups.add(conversation);
                    found = true;
                }
            }
            if (found) {
                JsonObject theme = find(list("phrases", "themes"), "id", detail.get("theme_id").getAsString());
                uses += theme.get("use_num").getAsInt();
            }
        }
        JsonObject result = new JsonObject();
        result.add("tags", page(groups, page, size));
        result.addProperty("searchBase", 10);
        result.addProperty("searchNum", uses);
        result.addProperty("useNum", uses);
        result.add("messages", page(messages, page, size));
        return result;
    }

    private JsonObject phraseSendReport(Request r) {
        UserState user = user(r);
        int sent = user.used.merge("phrases_sent", 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("send_num", sent);
        return o;
    }

    // ---------------------------------------------------------------- articles

    private JsonArray articles(Request r, boolean collected) {
        String type = r.get("articleType");
        UserState user = user(r);
        JsonArray result = new JsonArray();
        for (JsonElement e : list("articles", "articles")) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("requestId").getAsString();
            if ((type.isEmpty() || a.get("articleType").getAsString().equals(type))
                    && (!collected || user.articleCollects.contains(id))) {
                JsonObject item = a.deepCopy();
                item.remove("multiContents");
                item.addProperty("collection", user.articleCollects.contains(id));
                result.add(item);
            }
        }
        return page(result, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("pageSize", 15)));
    }

    private Response articleDetail(Request r) {
        JsonArray all = list("articles", "articles");
        String type = r.get("articleType");
        List<JsonObject> sameType = new ArrayList<>();
        for (JsonElement e : all) {
            if (type.isEmpty() || e.getAsJsonObject().get("articleType").getAsString().equals(type)) {
                sameType.add(e.getAsJsonObject());
            }
        }
        for (int i = 0; i < sameType.size(); i++) {
            JsonObject a = sameType.get(i);
            if (a.get("requestId").getAsString().equals(r.get("requestId"))) {
                JsonObject detail = a.deepCopy();
                detail.addProperty("collection", user(r).articleCollects.contains(r.get("requestId")));
                JsonObject result = new JsonObject();
                result.add("detail", detail);
                result.addProperty("prevArticleId", i > 0 ? sameType.get(i - 1).get("requestId").getAsString() : "");
                result.addProperty("nextArticleId", i + 1 < sameType.size() ? sameType.get(i + 1).get("requestId").getAsString() : "");
                return ok(r, result);
            }
        }
        return error("404", "文章不存在");
    }

    /** Collects the article, or uncollects it when it is collected already. */
    private Response articleCollect(Request r) {
        String id = r.get("requestId");
        if (find(list("articles", "articles"), "requestId", id) == null) {
            return error("404", "文章不存在");
        }
        Set<String> collects = user(r).articleCollects;
        boolean collected = collects.add(id) || !collects.remove(id);
        JsonObject result = new JsonObject();
        result.addProperty("collection", collected);
        return ok(r, result);
    }

    // ---------------------------------------------------------------- love articles

    private Response loveCategories(Request r) {
        String parent = r.get("parent_id");
        JsonArray tags = new JsonArray();
        for (JsonElement e : list("love", "categories")) {
            if (e.getAsJsonObject().get("parent_id").getAsString().equals(parent.isEmpty() ? "0" : parent)) {
                tags.add(e);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", tags);
        return ok(r, result);
    }

    private JsonObject loveList(Request r, boolean collected) {
        String tag = r.get("tag_id");
        UserState user = user(r);
        JsonArray found = new JsonArray();
        for (JsonElement e : list("love", "articles")) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("article_id").getAsString();
            boolean inTag = tag.isEmpty() || a.get("tag_id").getAsString().equals(tag)
                    || a.get("parent_tag_id").getAsString().equals(tag);
            if ((collected && user.loveCollects.contains(id)) || (!collected && inTag)) {
                JsonObject item = a.deepCopy();
                item.remove("contents");
                item.addProperty("is_collect", user.loveCollects.contains(id) ? "1" : "0");
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        String seed = r.get("seed");
        result.addProperty("seed", seed.isEmpty() || "0".equals(seed) ? String.valueOf(1 + RANDOM.nextInt(9999)) : seed);
        result.add("list", page(found, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("size", 15))));
        return result;
    }

    private Response loveDetail(Request r) {
        JsonArray all = list("love", "articles");
        for (int i = 0; i < all.size(); i++) {
            JsonObject a = all.get(i).getAsJsonObject();
            if (a.get("article_id").getAsString().equals(r.get("article_id"))) {
                JsonObject detail = a.deepCopy();
                detail.addProperty("is_collect", user(r).loveCollects.contains(r.get("article_id")) ? "1" : "0");
                detail.addProperty("prev_article_id", i > 0 ? all.get(i - 1).getAsJsonObject().get("article_id").getAsString() : "");
                detail.addProperty("next_article_id", i + 1 < all.size() ? all.get(i + 1).getAsJsonObject().get("article_id").getAsString() : "");
                detail.addProperty("type", r.get("type"));
                return ok(r, detail);
            }
        }
        return error("404", "文章不存在");
    }

    private Response loveCollect(Request r, boolean add) {
        String id = r.get("article_id");
        if (find(list("love", "articles"), "article_id", id) == null) {
            return error("404", "文章不存在");
        }
        if (add) {
            user(r).loveCollects.add(id);
        } else {
            user(r).loveCollects.remove(id);
        }
        return ok(r, new JsonObject());
    }

    // ---------------------------------------------------------------- courses

    private boolean boughtCourse(Request r, String sessionid) {
        for (JsonObject order : orders.values()) {
            if (order.get("accid").getAsString().equals(userKey(r))
                    && order.get("sessionid").getAsString().equals(sessionid)
                    && "1".equals(order.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject courseItem(Request r, JsonObject c) {
        JsonObject item = c.deepCopy();
        item.remove("lessons");
        String id = c.get("sessionid").getAsString();
        item.addProperty("is_shopping", boughtCourse(r, id) ? "1" : "0");
        item.addProperty("is_collect", user(r).courseCollects.contains(id) ? "1" : "0");
        return item;
    }

    private JsonObject courseList(Request r) {
        String type = r.get("type");
        JsonArray found = new JsonArray();
        for (JsonElement e : list("courses", "courses")) {
            JsonObject c = e.getAsJsonObject();
            if (type.isEmpty() || c.get("type").getAsString().equals(type)) {
                found.add(courseItem(r, c));
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", page(found, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("size", 15))));
        return result;
    }

    /** Other courses of the same kind (audio or video) as the given one: {list:[{sessionid, name, image, isFree, goodId, hot, num}]}. */
    private Response courseRecommend(Request r) {
        JsonObject shown = find(list("courses", "courses"), "sessionid", r.get("sessionid"));
        if (shown == null) {
            return error("404", "课程不存在");
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : list("courses", "courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c != shown && c.get("type").getAsString().equals(shown.get("type").getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("sessionid", c.get("sessionid").getAsString());
                item.addProperty("name", c.get("name").getAsString());
                item.addProperty("image", c.get("image").getAsString());
                item.addProperty("isFree", c.get("is_free").getAsString());
                item.addProperty("goodId", c.get("good_id").getAsString());
                item.addProperty("hot", c.get("hot").getAsString());
                item.addProperty("num", String.valueOf(c.getAsJsonArray("lessons").size()));
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", found);
        return ok(r, result);
    }

    /** Lessons of a paid course carry their media address only once it is bought (or free). */
    private Response courseDetail(Request r) {
        JsonObject c = find(list("courses", "courses"), "sessionid", r.get("sessionid"));
        if (c == null) {
            return error("404", "课程不存在");
        }
        JsonObject serues = courseItem(r, c);
        boolean open = "1".equals(c.get("is_free").getAsString()) || boughtCourse(r, r.get("sessionid"));
        JsonArray lessons = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            lesson.addProperty("sessionid", c.get("sessionid").getAsString());
            if (!open && !"1".equals(lesson.get("is_free").getAsString())) {
                lesson.addProperty("resource_url", "");
            }
            lessons.add(lesson);
        }
        JsonObject result = new JsonObject();
        result.add("serues", serues);
        result.add("list", lessons);
        return ok(r, result);
    }

    private Response courseCollect(Request r, boolean add) {
        String id = r.get("sessionid");
        if (find(list("courses", "courses"), "sessionid", id) == null) {
            return error("404", "课程不存在");
        }
        if (add) {
            user(r).courseCollects.add(id);
        } else {
            user(r).courseCollects.remove(id);
        }
        return ok(r, new JsonObject());
    }

    private JsonObject courseCollectList(Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list("courses", "courses")) {
            if (user(r).courseCollects.contains(e.getAsJsonObject().get("sessionid").getAsString())) {
                found.add(courseItem(r, e.getAsJsonObject()));
            }
        }
        JsonObject result = new JsonObject();
        result.add("my_collect", found);
        return result;
    }

    /** The user's course orders; with sessionids, only the orders of those courses. */
    private JsonObject courseOrders(Request r) {
        Set<String> only = new LinkedHashSet<>();
        for (String s : r.get("sessionids").split(",")) {
            if (!s.trim().isEmpty()) only.add(s.trim());
        }
        JsonArray found = new JsonArray();
        for (JsonObject order : orders.values()) {
            String session = order.get("sessionid").getAsString();
            if (order.get("accid").getAsString().equals(userKey(r)) && !session.isEmpty()
                    && (only.isEmpty() || only.contains(session))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", order.get("orderid").getAsString());
                o.addProperty("orderid", order.get("orderid").getAsString());
                o.addProperty("name", order.get("name").getAsString());
                o.addProperty("image", order.get("image").getAsString());
                o.addProperty("price", order.get("price").getAsString());
                o.addProperty("sessionid", session);
                o.addProperty("create_time", order.get("create_time").getAsString());
                o.addProperty("accid", order.get("accid").getAsString());
                // the course's kind: "1" audio (the audio detail opens), "2" video
                JsonObject course = find(list("courses", "courses"), "sessionid", session);
                o.addProperty("type", course != null ? course.get("type").getAsString() : "1");
                o.addProperty("status", order.get("status").getAsString());
                o.addProperty("commentId", "");
                found.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", page(found, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("size", 10))));
        return result;
    }

    // ---------------------------------------------------------------- friend circle

    private JsonObject friendTags(Request r) {
        JsonArray tags = new JsonArray();
        for (JsonElement e : list("friends", "tags")) {
            tags.add(e);
        }
        JsonObject result = new JsonObject();
        result.add("tag_list", tags);
        return result;
    }

    private JsonObject friendList(Request r, boolean collected) {
        String tag = r.get("tag_id");
        JsonArray found = new JsonArray();
        for (JsonElement e : list("friends", "dynamics")) {
            JsonObject d = e.getAsJsonObject();
            boolean isCollect = user(r).articleCollects.contains("friend:" + d.get("dynamic_id").getAsString());
            if (collected ? isCollect : (tag.isEmpty() || d.get("tag_id").getAsString().equals(tag))) {
                JsonObject item = d.deepCopy();
                item.addProperty("is_collect", isCollect ? "1" : "0");
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        String seed = r.get("seed");
        result.addProperty("seed", seed.isEmpty() || "0".equals(seed) ? String.valueOf(1 + RANDOM.nextInt(9999)) : seed);
        result.addProperty("page", String.valueOf(Math.max(1, r.getInt("page", 1))));
        result.add("list", page(found, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("pageSize", 15))));
        return result;
    }

    // ---------------------------------------------------------------- expressions

    private JsonObject themeJson(Request r, JsonObject theme, boolean withEmojis) {
        JsonObject t = theme.deepCopy();
        t.remove("emoji_ids");
        t.addProperty("isAdd", user(r).themes.contains(theme.get("id").getAsString()));
        if (withEmojis) {
            t.add("emojis", emojisOf(theme));
        }
        return t;
    }

    private JsonArray emojisOf(JsonObject theme) {
        JsonArray result = new JsonArray();
        for (JsonElement id : theme.getAsJsonArray("emoji_ids")) {
            JsonObject emoji = find(list("emojis", "emojis"), "id", id.getAsString());
            if (emoji != null) {
                result.add(emoji);
            }
        }
        return result;
    }

    private JsonArray emojiCategories(Request r) {
        String type = r.get("category_type");
        JsonArray result = new JsonArray();
        for (JsonElement e : list("emojis", "categories")) {
            JsonObject c = e.getAsJsonObject();
            if (type.isEmpty() || c.get("category_type").getAsString().equals(type)) {
                JsonObject item = c.deepCopy();
                item.remove("theme_ids");
                JsonArray themes = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("theme_ids")) {
                    JsonObject theme = find(list("emojis", "themes"), "id", id.getAsString());
                    if (theme != null) {
                        themes.add(themeJson(r, theme, true));
                    }
                }
                item.add("theme", themes);
                result.add(item);
            }
        }
        return result;
    }

    private Response themeEmojis(Request r) {
        JsonObject theme = find(list("emojis", "themes"), "id", r.get("theme_id"));
        if (theme == null) {
            return error("404", "表情包不存在");
        }
        return ok(r, emojisOf(theme));
    }

    private JsonObject emojiRank(Request r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : list("emojis", "emojis")) {
            all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> Integer.compare(b.get("weight").getAsInt(), a.get("weight").getAsInt()));
        JsonArray sorted = new JsonArray();
        all.forEach(sorted::add);
        JsonObject result = new JsonObject();
        result.add("images", page(sorted, Math.max(1, r.getInt("page", 1)), Math.max(1, r.getInt("size", 9))));
        return result;
    }

    /**
     * The GIF strip's search: the GIFs whose tag the typed text holds, or the default ones for the
     * keyword "default" (an empty field).
     */
    private JsonObject gifSearch(Request r) {
        String keyword = r.get("keyword");
        JsonArray data = new JsonArray();
        for (JsonElement e : list("emojis", "gifs")) {
            JsonObject gif = e.getAsJsonObject();
            boolean match = "default".equals(keyword) ? gif.get("default").getAsBoolean()
                    : !keyword.isEmpty() && keyword.contains(gif.get("tag").getAsString());
            if (match) {
                JsonObject item = new JsonObject();
                item.add("imgId", gif.get("imgId"));
                item.add("imgUrl", gif.get("imgUrl"));
                data.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.add("data", data);
        return result;
    }

    /**
     * The cloud pinyin: the sentence that libgooglepinyin decodes from the typed pinyin, through
     * stubs/native's cloud_pinyin program (built into target/native, or the system property
     * backend.cloudPinyin), as the keyboard's cloud words [{word, pinyin}].
     */
    private Response cloudPinyin(Request r) throws IOException {
        String pinyin = r.get("pinyin").toLowerCase(Locale.ROOT);
        if (!pinyin.matches("[a-z][a-z']{0,59}")) {
            return error("1", "no pinyin");
        }
        Process process = new ProcessBuilder(System.getProperty("backend.cloudPinyin", "target/native/cloud_pinyin"), pinyin)
                .redirectErrorStream(true).start();
        String word = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonArray data = new JsonArray();
        if (!word.isEmpty()) {
            JsonObject item = new JsonObject();
            item.addProperty("word", word);
            item.addProperty("pinyin", pinyin);
            data.add(item);
        }
        return ok(r, data);
    }

    /** Meme images are sent without their scheme; the app adds "http://" itself. */
    private JsonArray memes() {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("emojis", "memes")) {
            JsonObject meme = e.getAsJsonObject().deepCopy();
            meme.addProperty("image", "127.0.0.1:" + port() + "/" + meme.get("image").getAsString());
            result.add(meme);
        }
        return result;
    }

    private static JsonArray byField(JsonArray all, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : all) {
            if (value.isEmpty() || e.getAsJsonObject().get(key).getAsString().equals(value)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The keyboard themes of a category (none: all); with vip=1 only the VIP ones. */
    private JsonArray keyboardThemes(Request r) {
        JsonArray themes = byField(list("skins", "keyboard_themes"), "category", r.get("category"));
        return "1".equals(r.get("vip")) ? byField(themes, "vip", "1") : themes;
    }

    private Response addTheme(Request r) {
        JsonObject theme = find(list("emojis", "themes"), "id", r.get("theme_id"));
        if (theme == null) {
            return error("404", "表情包不存在");
        }
        user(r).themes.add(r.get("theme_id"));
        return ok(r, themeJson(r, theme, true));
    }

    /** The special guide: shown to a user until its clear notice arrives. */
    private Response guide(Request r, boolean clear) {
        UserState user = user(r);
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.addProperty("time", System.currentTimeMillis() / 1000);
        if (clear) {
            user.used.put("guide_cleared", 1);
        } else if (!user.used.containsKey("guide_cleared")) {
            JsonObject guide = data.get("emojis").getAsJsonObject("guide").deepCopy();
            guide.addProperty("img", host() + "/files/" + guide.get("img").getAsString());
            body.add("data", guide);
        }
        return Response.json(body);
    }

    private synchronized Response uploadLog(Request r) {
        String content = r.get("content").isEmpty() ? new String(r.body, StandardCharsets.UTF_8) : r.get("content");
        logLines.add("gif:" + content);
        return ok(r, new JsonObject());
    }

    /** The user's feedback: kept with the logs, content and contact. */
    private synchronized Response feedback(Request r) {
        logLines.add("feedback:" + r.get("content") + "|" + r.get("contact"));
        return ok(r, new JsonObject());
    }

    /** The ad log: a gzip body, whatever its headers say. Answers {status:"0"} in the codec. */
    private synchronized Response adLog(Request r) throws IOException {
        byte[] body = r.body;
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        logLines.add("ad:" + new String(body, StandardCharsets.UTF_8));
        JsonObject status = new JsonObject();
        status.addProperty("status", "0");
        return Response.bytes("text/plain; charset=utf-8",
                ContentCodec.encode(GSON.toJson(status)).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- fonts

    private Response fontSuggestion(Request r) {
        if (account(r) == null) {
            return raw(errorBody("401", "未登录"));
        }
        JsonObject suggestion = data.get("fonts").getAsJsonObject("suggestion").deepCopy();
        JsonObject font = suggestion.getAsJsonObject("font");
        font.addProperty("down_url", host() + "/files/" + font.get("down_url").getAsString());
        font.addProperty("md5", md5(new File(dataDir, "files/" + data.get("fonts")
                .getAsJsonObject("suggestion").getAsJsonObject("font").get("down_url").getAsString())));
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.add("data", suggestion);
        return raw(body);
    }

    private Response fontUse(Request r) {
        user(r).used.put("font:" + r.get("font_id"), 1);
        return ok(r, new JsonObject());
    }

    private static JsonObject errorBody(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    // ---------------------------------------------------------------- lexicons

    private JsonObject lexiconJson(Request r, JsonObject lexicon) {
        JsonObject l = lexicon.deepCopy();
        l.addProperty("bin_url", host() + "/files/" + lexicon.get("bin_url").getAsString());
        l.addProperty("onoff", user(r).lexicons.contains(lexicon.get("tid").getAsString()) ? "1" : "0");
        return l;
    }

    private Response lexiconList(Request r) {
        String category = r.get("id");
        String area = r.get("areaid");
        JsonArray found = new JsonArray();
        for (JsonElement e : list("lexicons", "lexicons")) {
            JsonObject l = e.getAsJsonObject();
            if ((category.isEmpty() || l.get("category").getAsString().equals(category))
                    && (area.isEmpty() || l.get("areaid").getAsString().equals(area))) {
                found.add(lexiconJson(r, l));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        body.add("data", page(found, Math.max(1, r.getInt("pageNo", 1)), 20));
        return raw(body);
    }

    private Response lexiconAll(Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list("lexicons", "lexicons")) {
            found.add(lexiconJson(r, e.getAsJsonObject()));
        }
        JsonObject info = new JsonObject();
        info.add("info", page(found, Math.max(1, r.getInt("pageNo", 1)), Math.max(1, r.getInt("pageSize", 100))));
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        body.add("data", info);
        return raw(body);
    }

    private Response lexiconAdd(Request r) {
        if (find(list("lexicons", "lexicons"), "tid", r.get("id")) == null) {
            return raw(errorBody("404", "词库不存在"));
        }
        user(r).lexicons.add(r.get("id"));
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        return raw(body);
    }

    private Response lexiconAreas(Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list("lexicons", "areas")) {
            if (r.get("id").isEmpty() || e.getAsJsonObject().get("category").getAsString().equals(r.get("id"))) {
                found.add(e);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        body.add("data", found);
        return raw(body);
    }

    // ---------------------------------------------------------------- misc

    /** The marquee text check: rejected when it holds a word of the blocked list. */
    private Response textCheck(Request r) {
        String input = r.get("input");
        String type = "0";
        for (JsonElement word : data.get("config").getAsJsonArray("blocked_words")) {
            if (input.contains(word.getAsString())) {
                type = "1";
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.addProperty("type", type);
        return raw(body);
    }

    /** Stores the uploaded picture (part file_v2); the whole answer is in the codec. */
    private Response avatarUpload(Request r) {
        byte[] picture = r.files.get("file_v2");
        JsonObject body;
        if (picture == null || picture.length == 0) {
            body = errorBody("1", "没有图片");
        } else {
            String name = "avatar_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            avatars.put(name, picture);
            Account account = account(r);
            if (account != null) {
                account.avatar = host() + "/files/" + name;
            }
            body = new JsonObject();
            body.addProperty("code", "0");
            JsonObject url = new JsonObject();
            url.addProperty("url", host() + "/files/" + name);
            body.add("data", url);
            body.addProperty("message", "ok");
        }
        return Response.bytes("text/plain; charset=utf-8",
                ContentCodec.encode(GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }

    /** POST stores the multipart part "data" under the device path; GET gives it back. */
    private Response backup(Request r) {
        String device = r.path.substring("/dv/".length(), r.path.length() - "/data/w".length());
        device = device.replaceAll("_(new|old)$", "");
        if ("GET".equals(r.method)) {
            byte[] stored = backups.get(device);
            return stored == null ? Response.status(404, "no backup") : Response.bytes("application/octet-stream", stored);
        }
        byte[] part = r.files.get("data");
        if (part == null) {
            return Response.status(400, "no data part");
        }
        backups.put(device, part);
        // The app names its data by this id from now on (its next backup and its restore).
        String soleid = Integer.toHexString(device.hashCode()) + Long.toHexString(System.nanoTime());
        backups.put(soleid, part);
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("soleid", soleid);
        return Response.json(body);
    }

    private Response page(String name) {
        JsonObject page = data.get("pages").getAsJsonObject(name);
        if (page == null) {
            return Response.status(404, "no such page");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                + "</title></head><body><h1>" + page.get("title").getAsString() + "</h1>"
                + page.get("body").getAsString() + "</body></html>";
        return Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Downloads: exact Content-Length, no compression. */
    private Response file(String name) throws IOException {
        if (avatars.containsKey(name)) {
            return Response.bytes("image/jpeg", avatars.get(name));
        }
        File file = new File(new File(dataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            return Response.status(404, "no such file");
        }
        return Response.bytes("application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray list(String file, String name) {
        return data.get(file).getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static String md5(File file) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
