// Stand-in for the app's backend, which cannot be had: the HTTP API at AppConfig.baseUrl
// (http://api.server.example:8080, here 127.0.0.1:8080) and the file host at AppConfig.ossUrl (http://files.server.example/,
// here 127.0.0.1:80). Only the endpoints the app calls, on state kept in memory and started from data.json beside this file;
// SMS codes are logged instead of sent. The JVM option -Djdk.net.hosts.file=build/hosts points both names at 127.0.0.1.
// Start: java -cp target/classes:<libraries> -Djdk.net.hosts.file=build/hosts server.StubServer
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Request parameters (query string, form body or multipart text parts) plus an uploaded file. */
    static final class Req extends HashMap<String, String> {
        String fileName;
        byte[] file;

        String s(String k) {
            String v = get(k);
            return v == null ? "" : v.trim();
        }
    }

    interface Api {
        Object call(Req p);
    }

    /** Thrown by a handler to answer at once with this envelope. */
    static final class Reply extends RuntimeException {
        final JSONObject body;

        Reply(JSONObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private static final String STOPPER = "server.StubServer.stop";
    private static final Map<String, Api> routes = new HashMap<>();
    private static final Map<String, String> STATUS = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>(), sentSms = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final java.util.Set<String> emptyOnce = new java.util.HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer api, oss;
    private static Runnable stopper;
    private static JSONObject db;

    // ---------------------------------------------------------------- static API for tests and main

    /** Starts both listeners with the data file's state; does nothing when already running. */
    public static synchronized void start() {
        if (api != null) return;
        load();
        try {
            bind();
        } catch (BindException e) {
            // another class loader (e.g. another Robolectric sandbox) holds the ports: stop it and take them over
            Object other = System.getProperties().get(STOPPER);
            if (!(other instanceof Runnable)) throw new IllegalStateException("ports 8080/80 are in use", e);
            ((Runnable) other).run();
            try {
                bind();
            } catch (IOException e2) {
                throw new IllegalStateException(e2);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        stopper = StubServer::stop;
        System.getProperties().put(STOPPER, stopper);
    }

    public static synchronized void stop() {
        if (api == null) return;
        api.stop(0);
        oss.stop(0);
        api = oss = null;
        System.getProperties().remove(STOPPER, stopper);
    }

    /** Back to the data file's state: sessions, SMS codes and uploads are dropped. */
    public static synchronized void reset() {
        load();
    }

    /** The last code "sent" to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return sentSms.get(phone);
    }

    /** Status ident of a task (S0 .. S4, OK), or null when there is no such task. */
    public static synchronized String taskState(String taskId) {
        JSONObject t = first("tasks", x -> taskId.equals(x.getString("id")));
        return t == null ? null : t.getJSONObject("status").getString("ident");
    }

    /** A copy of an account's wallet (balance, earnestMoney ... in cents). */
    public static synchronized JSONObject wallet(String accountId) {
        JSONObject a = first("accounts", x -> accountId.equals(x.getString("id")));
        return a == null ? null : copy(a.getJSONObject("wallet"));
    }

    /** Adds a copy of a task under a new id, e.g. to make the task hall longer than one page. */
    public static synchronized void copyTask(String taskId, String newId) {
        copyRecord("tasks", taskId, newId);
    }

    /** Adds a copy of a record of a list (e.g. "evaluations") under a new id, e.g. to make the list longer than one page. */
    public static synchronized void copyRecord(String list, String id, String newId) {
        JSONObject r = copy(byId(list, id));
        r.put("id", newId);
        db.getJSONArray(list).add(r);
    }

    /** Publishes a new app version whose download (at the version's label) is this APK file. */
    public static synchronized void release(int versionCode, String versionName, boolean forceUpdate, byte[] apk) {
        JSONObject v = db.getJSONObject("appVersion");
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("forceUpdate", forceUpdate);
        files.put(v.getString("label"), apk);
    }

    /** Changes a record of a list (e.g. "tasks") in place, as another party would (a customer dropping a phone number). */
    public static synchronized void edit(String list, String id, java.util.function.Consumer<JSONObject> change) {
        change.accept(byId(list, id));
    }

    /** The next request to this path (e.g. "/api/master/detail") gets an empty body, as a cut-off reply gives. */
    public static synchronized void answerEmptyOnce(String path) {
        emptyOnce.add(path);
    }

    /** A copy of the whole state (keys as in data.json), for checks the methods above do not cover. */
    public static synchronized JSONObject state() {
        return copy(db);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer: API on http://127.0.0.1:8080, files on http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private static void bind() throws IOException {
        HttpServer a = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        HttpServer o;
        try {
            o = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            a.stop(0);
            throw e;
        }
        a.createContext("/", StubServer::serveApi);
        o.createContext("/", StubServer::serveFile);
        for (HttpServer s : new HttpServer[]{a, o}) {
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        api = a;
        oss = o;
    }

    private static synchronized void load() {
        try {
            db = JSON.parseObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubs/server/data.json", e);
        }
        smsCodes.clear();
        sentSms.clear();
        emptyOnce.clear();
        files.clear();
        JSONObject seed = db.getJSONObject("files"); // seed files of the file host, Base64
        if (seed != null) for (String k : seed.keySet()) files.put(k, java.util.Base64.getDecoder().decode(seed.getString(k)));
    }

    /** stubs/server/data.json under the working directory, else under a parent of this class's location. */
    private static File dataFile() {
        File f = new File("stubs/server/data.json");
        if (f.isFile()) return f;
        try {
            for (File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                 d != null; d = d.getParentFile()) {
                File c = new File(d, "stubs/server/data.json");
                if (c.isFile()) return c;
            }
        } catch (Exception ignored) {
        }
        return f;
    }

    private static void serveApi(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Req p = new Req();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type != null && type.startsWith("multipart/")) multipart(body, type, p);
        else form(new String(body, StandardCharsets.UTF_8), p);
        boolean empty;
        synchronized (StubServer.class) {
            empty = emptyOnce.remove(ex.getRequestURI().getPath());
        }
        if (empty) {
            send(ex, 200, "application/json;charset=utf-8", new byte[0]);
            return;
        }
        Api a = routes.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        if (a == null) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object out;
        synchronized (StubServer.class) {
            try {
                out = a.call(p);
            } catch (Reply r) {
                out = r.body;
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = env(0, "服务器错误：" + e, "");
            }
        }
        if (out instanceof byte[]) send(ex, 200, "application/vnd.android.package-archive", (byte[]) out);
        else if (out instanceof String) send(ex, 200, "text/html;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/json;charset=utf-8",
                JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** GET /<folder>/[<file name>:]<path>[!style]: an uploaded file; the image style after '!' is ignored. */
    private static void serveFile(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        if (path.indexOf('!') >= 0) path = path.substring(0, path.indexOf('!'));
        path = path.replaceFirst("^/+[^/]+/+", "");
        path = path.substring(path.lastIndexOf(':') + 1); // a media Value "<file name>:<path>" as the app puts it in the address
        byte[] b;
        synchronized (StubServer.class) {
            b = files.get(path);
        }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/octet-stream", b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Req p) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) {
                p.fileName = new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                p.file = bytes;
            } else {
                p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- helpers on the state

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject env(int status, String message, Object data) {
        return obj("status", status, "message", message, "data", data == null ? "" : data);
    }

    static JSONObject ok(String message, Object data) {
        return env(1, message, data);
    }

    static Reply no(String message) {
        return new Reply(env(0, message, ""));
    }

    static JSONObject copy(JSONObject o) {
        return o == null ? null : JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
    }

    static JSONArray arr(String coll) {
        JSONArray a = db.getJSONArray(coll);
        if (a == null) db.put(coll, a = new JSONArray());
        return a;
    }

    static List<JSONObject> where(String coll, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : arr(coll)) if (f.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    static JSONObject first(String coll, Predicate<JSONObject> f) {
        List<JSONObject> l = where(coll, f);
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject byId(String coll, String id) {
        return first(coll, x -> x.getString("id").equals(id));
    }

    static String nextId(String prefix) {
        long n = db.getLongValue("seq") + 1;
        db.put("seq", n);
        return prefix + n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long num(String s) {
        try {
            return Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** JSON text sent inside a form field, parsed; anything else stays the plain text. */
    static Object json(String s) {
        try {
            return s == null || s.isEmpty() || "null".equals(s) ? null : JSON.parse(s);
        } catch (RuntimeException e) {
            return s;
        }
    }

    static JSONArray page(List<JSONObject> items, Req p) {
        int limit = (int) Math.max(1, p.s("limit").isEmpty() ? 20 : num(p.s("limit")));
        int from = (int) (Math.max(1, num(p.s("page"))) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + limit); i++) out.add(items.get(i));
        return out;
    }

    /** The account behind the token; an unknown token is refused as the task hall expects (status -1, 非法账户). */
    static JSONObject me(Req p) {
        String id = db.getJSONObject("sessions").getString(p.s("token"));
        JSONObject a = id == null ? null : byId("accounts", id);
        if (a == null) throw new Reply(env(-1, "非法账户，请重新登录", "token"));
        return a;
    }

    /** WeChat's side: the open id of the user who signed in with this authorisation code (data.json "wechatCodes"). */
    static String wxOpenId(String code) {
        // WeChat's own authorisation codes are single-use and short-lived, and a server exchanges
        // them with WeChat for the open id; here the code is only looked up in the data file's
        // map, so the same code gives the same open id on every call.
        String openId = db.getJSONObject("wechatCodes").getString(code);
        if (openId == null) throw no("微信授权码无效或已过期");
        return openId;
    }

    static JSONObject login(JSONObject a, Req p) {
        JSONObject sessions = db.getJSONObject("sessions");
        sessions.values().removeIf(a.getString("id")::equals); // one device at a time: older tokens become 非法账户
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.getString("id"));
        return account(a, token, p);
    }

    static JSONObject account(JSONObject a, String token, Req p) {
        if (p.containsKey("devid")) a.put("devid", p.s("devid"));
        Object pos = json(p.s("position"));
        if (pos instanceof JSONObject) a.put("position", pos);
        JSONObject v = copy(a);
        v.remove("pwd");
        v.remove("devid");
        v.put("token", token);
        return v;
    }

    /** An account or customer as others see it (GET /api/master). */
    static JSONObject person(String id) {
        JSONObject a = byId("accounts", id);
        if (a == null) a = byId("users", id);
        if (a == null) throw no("用户不存在");
        JSONObject v = copy(a);
        for (String k : new String[]{"pwd", "devid", "wallet", "thirdAccount", "channelId"}) v.remove(k);
        return v;
    }

    static JSONObject byMsgUser(String msgUser) {
        JSONObject a = first("accounts", x -> msgUser.equals(x.getString("msgUser")));
        return a != null ? a : first("users", x -> msgUser.equals(x.getString("msgUser")));
    }

    static void sendSms(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        sentSms.put(tel, code);
        System.out.println("[StubServer] SMS to " + tel + ": " + code);
    }

    static void checkSms(String tel, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(tel))) throw no("验证码错误或已过期");
        smsCodes.remove(tel);
    }

    static JSONObject byTel(String tel) {
        return first("accounts", x -> tel.equals(x.getString("tel")));
    }

    static JSONObject task(Req p) {
        JSONObject t = byId("tasks", p.s("id"));
        if (t == null) throw no("任务单不存在");
        return t;
    }

    static JSONObject myTask(Req p, JSONObject me, String... states) {
        JSONObject t = task(p);
        if (!me.getString("id").equals(t.getString("takerId"))) throw no("这不是您的任务单");
        for (String s : states) if (s.equals(state(t))) return t;
        throw no("任务单当前状态为" + t.getJSONObject("status").getString("name") + "，不能进行此操作");
    }

    static String state(JSONObject t) {
        return t.getJSONObject("status").getString("ident");
    }

    static void setState(JSONObject t, String ident) {
        t.put("status", obj("ident", ident, "name", STATUS.get(ident), "dTime", now()));
    }

    /** A task as a TaskListModel row: appointment as text. */
    static JSONObject row(JSONObject t, JSONObject me) {
        JSONObject r = view(t, me);
        JSONObject ap = t.getJSONObject("appointment");
        r.put("appointment", ap == null ? "" : ap.getString("start") + " 至 " + ap.getString("end"));
        return r;
    }

    static JSONObject view(JSONObject t, JSONObject me) {
        JSONObject v = copy(t);
        v.put("mine", me.getString("id").equals(t.getString("takerId")));
        return v;
    }

    /** My tasks in the states of an order tab: WaitTake, "" (in service) or completed. */
    static JSONArray myTasks(Req p) {
        JSONObject me = me(p);
        String sta = p.s("sta"), states = sta.equals("WaitTake") ? "S1" : sta.equals("completed") ? "S3 OK" : "S2 S4";
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : where("tasks", t -> me.getString("id").equals(t.getString("takerId"))
                && states.contains(state(t)))) l.add(row(t, me));
        return page(l, p);
    }

    static List<JSONObject> goodsLines() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : where("tasks", t -> t.containsKey("taskGoodsList")))
            for (Object g : t.getJSONArray("taskGoodsList")) out.add((JSONObject) g);
        return out;
    }

    static JSONObject workOrder(String id) {
        for (JSONObject t : where("tasks", t -> t.containsKey("workOrders")))
            for (Object o : t.getJSONArray("workOrders"))
                if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        return null;
    }

    static JSONObject media(String id) {
        return db.getJSONObject("media").getJSONObject(id);
    }

    /** Path of an uploaded media id (the part of its Value after ':'), or the text itself when it is no media id. */
    static String mediaPath(String id) {
        JSONObject m = media(id);
        if (m == null) return id;
        String v = m.getString("Value");
        return v.substring(v.indexOf(':') + 1);
    }

    /** "@12@|@34@|" as MediaInfo list. */
    static JSONArray mediaList(String tags) {
        JSONArray out = new JSONArray();
        Matcher m = Pattern.compile("@(\\d+)@").matcher(tags == null ? "" : tags);
        while (m.find()) if (media(m.group(1)) != null) out.add(media(m.group(1)));
        return out;
    }

    static String yuan(long cents) {
        return String.format("%.2f", cents / 100.0);
    }

    static JSONObject checkWallet(JSONObject me, Req p) {
        JSONObject w = me.getJSONObject("wallet");
        if (!w.getString("id").equals(p.s("walletId"))) throw no("钱包不存在");
        return w;
    }

    static void on(String route, Api a) {
        routes.put(route, a);
    }

    // ---------------------------------------------------------------- endpoints

    static {
        String[] names = {"S0", "待抢单", "S1", "待接单", "S2", "待服务", "S3", "待评价", "S4", "售后服务", "OK", "已完成"};
        for (int i = 0; i < names.length; i += 2) STATUS.put(names[i], names[i + 1]);

        // account and session
        on("PUT /api/master/login", p -> {
            JSONObject a = first("accounts", x -> p.s("name").equals(x.getString("name")) || p.s("name").equals(x.getString("tel")));
            if (a == null) throw no("账号不存在");
            if (!a.getString("pwd").equals(p.get("pwd")))
                throw new Reply(env(0, "密码错误，请使用短信验证码登录", "tel:" + a.getString("tel")));
            return ok("登录成功", login(a, p));
        });
        on("PUT /api/master/login2", p -> {
            JSONObject a = byTel(p.s("tel"));
            if (a == null) throw no("该手机号未注册");
            if (!p.containsKey("smscode")) {
                sendSms(p.s("tel"));
                return ok("验证码已发送", p.s("tel"));
            }
            checkSms(p.s("tel"), p.s("smscode"));
            return ok("登录成功", login(a, p));
        });
        on("PUT /api/master/relogin", p -> ok("登录成功", account(me(p), p.s("token"), p)));
        on("PUT /api/master/logOut", p -> {
            me(p);
            db.getJSONObject("sessions").remove(p.s("token"));
            return ok("已退出登录", "");
        });
        on("POST /api/master/register", p -> {
            String tel = p.s("tel");
            if (byTel(tel) != null) throw no("该手机号已注册");
            if (!p.containsKey("smscode")) {
                if (!tel.matches("1\\d{10}")) throw no("手机号格式错误");
                sendSms(tel);
                return ok("验证码已发送", tel);
            }
            checkSms(tel, p.s("smscode"));
            if (p.s("pwd").isEmpty()) throw no("密码不能为空");
            String id = nextId("m");
            JSONObject a = obj("id", id, "name", tel, "tel", tel, "pwd", p.s("pwd"), "devid", p.s("devid"), "nick", "师傅" + tel.substring(7),
                    "icon", "", "level", "1", "authed", false, "unamed", false, "onService", false, "personalize", true, "msgUser", id,
                    "imgs", "", "skills", "", "type", "M", "createTime", now(), "thirdAccount", obj("alipay", "", "wx", ""),
                    "wallet", obj("id", nextId("w"), "balance", 0, "frozen", 0, "status", "N", "earnestMoney", 0));
            arr("accounts").add(a);
            return ok("注册成功", id);
        });
        on("PUT /api/master/forgetpwd", p -> {
            if (byTel(p.s("tel")) == null) throw no("该手机号未注册");
            if (p.s("smscode").isEmpty()) {
                sendSms(p.s("tel"));
                return ok("验证码已发送", p.s("tel"));
            }
            checkSms(p.s("tel"), p.s("smscode"));
            if (p.s("pwd").isEmpty()) throw no("密码不能为空");
            byTel(p.s("tel")).put("pwd", p.s("pwd"));
            return ok("密码已重置，请重新登录", "");
        });
        on("PUT /api/master/passwd", p -> {
            JSONObject me = me(p);
            if (p.s("smscode").isEmpty() && p.s("pwd").isEmpty()) {
                sendSms(me.getString("tel"));
                return ok("验证码已发送", me.getString("tel"));
            }
            checkSms(me.getString("tel"), p.s("smscode"));
            if (p.s("pwd").isEmpty()) throw no("新密码不能为空");
            me.put("pwd", p.s("pwd"));
            return ok("密码修改成功", "");
        });
        on("DELETE /api/account", p -> {
            JSONObject me = me(p);
            if (p.s("smscode").isEmpty()) {
                sendSms(me.getString("tel"));
                return ok("验证码已发送", me.getString("tel"));
            }
            checkSms(me.getString("tel"), p.s("smscode"));
            arr("accounts").remove(me);
            db.getJSONObject("sessions").values().removeIf(me.getString("id")::equals);
            return ok("账号已注销", "");
        });
        on("GET /api/account/AliAuth", p -> {
            JSONObject me = me(p);
            String app = db.getJSONObject("config").getString("aliAppId");
            // Alipay's app authorisation expects an RSA2 signature over these parameters, made
            // with the merchant's private key; here the sign parameter is the fixed text "stub".
            return ok("获取授权信息成功", "apiname=com.alipay.account.auth&app_id=" + app + "&app_name=mc&auth_type=AUTHACCOUNT"
                    + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie"
                    + "&target_id=" + me.getString("id") + System.currentTimeMillis() + "&sign_type=RSA2&sign=stub");
        });
        on("PUT /api/account/AliUser", p -> {
            JSONObject me = me(p);
            if (p.s("code").isEmpty()) throw no("授权码不能为空");
            // With Alipay, the user id comes only from the server exchanging the authorisation
            // code with Alipay; here it is made from the code's hash code ("2088" followed by its
            // absolute value with leading zeros), so the same code always binds the same id.
            String id = "2088" + String.format("%012d", Math.abs(p.s("code").hashCode()));
            me.getJSONObject("thirdAccount").put("alipay", id);
            return ok("支付宝绑定成功", id);
        });
        on("PUT /api/account/WxAuth", p -> {
            JSONObject me = me(p);
            String openId = wxOpenId(p.s("code"));
            me.getJSONObject("thirdAccount").put("wx", openId);
            return ok("微信绑定成功", openId);
        });
        on("PUT /api/account/WxOpenId", p -> ok("获取成功", wxOpenId(p.s("code"))));
        on("PUT /api/master/thirdlogin", p -> {
            String key = "ALI".equals(p.s("type")) ? "alipay" : "wx";
            JSONObject a = p.s("loginKeys").isEmpty() ? null
                    : first("accounts", x -> p.s("loginKeys").equals(x.getJSONObject("thirdAccount").getString(key)));
            if (a == null) throw no("该微信尚未绑定账号，请先用密码登录并在账号安全中绑定");
            return ok("登录成功", login(a, p));
        });
        on("PUT /api/account/unbind", p -> {
            JSONObject third = me(p).getJSONObject("thirdAccount");
            String key = "ALI".equals(p.s("type")) ? "alipay" : "wx";
            if (third.getString(key) == null || third.getString(key).isEmpty()) throw no("尚未绑定");
            third.put(key, "");
            return ok("解绑成功", "");
        });
        on("PUT /api/master/bindBaiduPushChannelId", p -> {
            me(p).put("channelId", p.s("channelId"));
            return ok("推送已开启", p.s("channelId"));
        });
        on("PUT /api/master/QuitPush", p -> {
            me(p).put("channelId", "");
            return ok("推送已关闭", "");
        });
        on("GET /api/version", p -> {
            JSONObject v = db.getJSONObject("appVersion");
            if (!v.getString("appType").equals(p.s("appType"))) throw no("应用类型错误");
            return ok("获取成功", v);
        });
        on("GET /download/master.apk", p -> {
            byte[] apk = files.get(db.getJSONObject("appVersion").getString("label"));
            if (apk == null) throw no("安装包不存在");
            return apk;
        });
        on("PUT /api/account/personalize", p -> {
            JSONObject me = me(p);
            me.put("personalize", !me.getBooleanValue("personalize"));
            return ok("设置成功", me.getBooleanValue("personalize"));
        });
        on("PUT /api/master/on", p -> {
            JSONObject me = me(p);
            boolean on = !me.getBooleanValue("onService");
            if (on && !me.getBooleanValue("authed")) throw no("请先完成实名认证");
            me.put("onService", on);
            return ok(on ? "已开启工作状态" : "已关闭工作状态", on);
        });
        on("PUT /api/master/ModifyLocation", p -> {
            JSONObject me = me(p);
            if (!p.s("cityCode").isEmpty()) me.put("locationcode", p.s("cityCode"));
            me.put("gpsAddress", json(p.s("gpsAddress")));
            return ok("位置已更新", me.getString("locationcode"));
        });
        on("PUT /api/master/location", p -> {
            JSONObject me = me(p);
            Object pos = json(p.s("location"));
            if (pos instanceof JSONObject) me.put("position", pos);
            return ok("位置已更新", "");
        });
        on("PUT /api/master/name", p -> {
            JSONObject me = me(p);
            if (me.getBooleanValue("unamed")) throw no("用户名只能修改一次");
            if (p.s("name").isEmpty()) throw no("用户名不能为空");
            if (first("accounts", x -> x != me && p.s("name").equals(x.getString("name"))) != null) throw no("用户名已存在");
            me.put("name", p.s("name"));
            me.put("unamed", true);
            return ok("用户名设置成功", p.s("name"));
        });
        on("PUT /api/master/baseInfo", p -> {
            JSONObject me = me(p);
            for (String k : new String[]{"nick", "birth", "addr", "personality"}) if (p.containsKey(k)) me.put(k, p.s(k));
            if (!p.s("sex").isEmpty()) me.put("sex", num(p.s("sex")));
            return ok("资料已保存", "");
        });
        on("PUT /api/master/sInfo", p -> {
            JSONObject me = me(p);
            me.put("serviceIntroduce", p.s("serviceIntroduce"));
            me.put("serviceAddr", p.s("serviceAddres"));
            me.put("imgs", p.s("images"));
            return ok("服务介绍已保存", "");
        });
        on("GET /api/Certification/cert", p -> {
            JSONObject me = me(p);
            JSONObject c = first("realnames", x -> me.getString("id").equals(x.getString("accountId")));
            return ok("获取成功", c != null ? c : obj("id", "0", "accountId", me.getString("id"), "status", "V"));
        });
        on("PUT /api/Certification/update", p -> {
            JSONObject me = me(p);
            JSONObject c = first("realnames", x -> me.getString("id").equals(x.getString("accountId")));
            if (c == null) arr("realnames").add(c = obj("id", nextId("rn"), "accountId", me.getString("id"), "verifyLog", new JSONArray()));
            for (String k : new String[]{"cardNum", "realName", "expStart", "expEnd", "authorization"}) c.put(k, p.s(k));
            for (String k : new String[]{"front", "back", "hold"}) c.put(k, p.s(k).isEmpty() ? "" : mediaPath(p.s(k)));
            c.put("cardtype", "ID");
            c.put("appTime", now());
            c.put("count", c.getIntValue("count") + 1);
            // the platform's review: a complete application with an 18-character ID number and both card sides passes
            String reason = p.s("realName").isEmpty() ? "姓名为空" : !p.s("cardNum").matches("\\d{17}[\\dXx]") ? "身份证号码格式错误"
                    : media(p.s("front")) == null || media(p.s("back")) == null ? "请上传身份证正反面照片" : null;
            c.put("status", reason == null ? "P" : "F");
            c.put("traTime", now());
            if (reason != null) c.getJSONArray("verifyLog").add(obj("reason", reason));
            else {
                me.put("authed", true);
                me.put("realName", p.s("realName"));
            }
            return ok(reason == null ? "认证通过" : reason, c.getString("status"));
        });

        // home
        on("GET /api/home/GetStatusConst", p -> ok("获取成功", db.getJSONObject("statusConst")));
        on("GET /api/home/advert", p -> {
            JSONArray out = new JSONArray();
            out.addAll(where("adverts", x -> p.s("position").equals(x.getString("position"))));
            return ok("获取成功", out);
        });

        // tasks
        on("GET /api/masterso/task", p -> {
            JSONObject me = me(p);
            String city = p.s("cityCode");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : where("tasks", t -> "S0".equals(state(t)) && (city.isEmpty() || city.equals(t.getString("cityCode")))))
                l.add(row(t, me));
            return ok("获取成功", page(l, p));
        });
        on("GET /api/masterso/myso", p -> ok("获取成功", myTasks(p)));
        on("PUT /api/masterso/mywo", p -> ok("获取成功", myTasks(p)));
        on("GET /api/masterso/info", p -> {
            JSONObject me = me(p);
            return ok("获取成功", view(task(p), me));
        });
        on("PUT /api/masterso/grab", p -> {
            JSONObject me = me(p), t = task(p);
            if (!"S0".equals(state(t))) throw no("手慢了，该任务单已被抢走");
            t.put("takerId", me.getString("id"));
            t.put("takerNick", me.getString("nick"));
            t.put("takerIcon", me.getString("icon"));
            t.put("takerTel", me.getString("tel"));
            t.put("takerName", me.getString("name"));
            t.put("onWork", false);
            setState(t, "S2");
            return ok("抢单成功", t.getString("id"));
        });
        on("PUT /api/masterso/taking", p -> {
            JSONObject me = me(p), t = myTask(p, me, "S1");
            if ("true".equals(p.s("taked"))) {
                if (num(p.s("payable")) > 0) t.put("payable", num(p.s("payable")));
                setState(t, "S2");
                return ok("接单成功", 1);
            }
            for (String k : new String[]{"takerId", "takerNick", "takerIcon", "takerTel", "takerName"}) t.remove(k);
            t.put("refuseReason", p.s("refuseReason"));
            setState(t, "S0");
            return ok("已拒绝该任务单", 2);
        });
        on("PUT /api/masterso/onWork", p -> {
            JSONObject t = myTask(p, me(p), "S2", "S4");
            boolean on = "true".equals(p.s("onWork"));
            t.put("onWork", on);
            if (on) t.put("arrivalTime", now());
            return ok(on ? "已开始服务" : "已暂停服务", on);
        });
        on("PUT /api/masterso/done", p -> {
            JSONObject me = me(p), t = myTask(p, me, "S2", "S4");
            if (!t.getBooleanValue("onWork")) throw no("请先开始服务");
            t.put("onWork", false);
            t.put("endTime", now());
            setState(t, "S3");
            JSONObject w = me.getJSONObject("wallet");
            long pay = t.getLongValue("payable");
            w.put("balance", w.getLongValue("balance") + pay);
            arr("incomes").add(obj("accountId", me.getString("id"), "orderId", t.getString("id"), "note", "任务收入", "amount", pay,
                    "newBalance", w.getLongValue("balance"), "createTime", now(), "description", t.getString("name")));
            return ok("任务单已完成，收入¥" + yuan(pay) + "已到账", t.getString("id"));
        });
        on("PUT /api/masterso/UpdateWorkingImages", p -> {
            JSONObject t = myTask(p, me(p), "S2", "S4");
            JSONObject m = media(p.s("imgs"));
            if (m == null) throw no("图片不存在");
            JSONArray imgs = t.getJSONArray("workingImages");
            if (imgs == null) t.put("workingImages", imgs = new JSONArray());
            if (!imgs.removeIf(x -> m.getString("Id").equals(((JSONObject) x).getString("Id")))) imgs.add(copy(m));
            return ok("服务过程图片已更新", imgs.size());
        });
        on("GET /api/masterso/door", p -> {
            me(p);
            for (JSONObject g : goodsLines())
                if (g.getJSONObject("door") != null && p.s("id").equals(g.getJSONObject("door").getString("id")))
                    return ok("获取成功", g.getJSONObject("door"));
            throw no("洞口信息不存在");
        });
        on("PUT /api/masterso/doorVerify", p -> {
            JSONObject me = me(p);
            JSONObject line = null;
            for (JSONObject g : goodsLines()) if (p.s("orderDetailId").equals(g.getString("id"))) line = g;
            if (line == null) throw no("订单明细不存在");
            JSONObject d = line.getJSONObject("door");
            if (d == null || "0".equals(p.s("id"))) d = obj("id", nextId("s"), "unit", "mm");
            for (String k : new String[]{"orderId", "orderDetailId", "title", "siding", "floor", "other", "note", "imgs"}) d.put(k, p.s(k));
            d.put("address", json(p.s("address")));
            d.put("parameter", json(p.s("parameter")));
            d.put("accountId", me.getString("id"));
            d.put("verifyWorker", me.getString("id"));
            d.put("verifyStatus", true);
            d.put("createTime", now());
            line.put("door", d);
            JSONObject sc = db.getJSONObject("statusConst"), st = line.getJSONObject("status");
            if (st != null && sc.getString("WaitMeasure").contains(st.getString("ident"))) {
                st.put("ident", sc.getString("WaitPay"));
                st.put("name", "待付款");
            }
            return ok("洞口已确认", d.getString("id"));
        });
        on("GET /api/masterso/woinfo", p -> {
            me(p);
            JSONObject wo = workOrder(p.s("id"));
            if (wo == null) throw no("工单不存在");
            return ok("获取成功", wo);
        });
        on("PUT /api/masterso/updateWO", p -> {
            JSONObject me = me(p), t = byId("tasks", p.s("sOrderId"));
            if (t == null || !me.getString("id").equals(t.getString("takerId"))) throw no("这不是您的任务单");
            JSONObject w = byId("accounts", p.s("workerId"));
            if (w == null) throw no("师傅不存在");
            JSONObject wo = "0".equals(p.s("id")) || p.s("id").isEmpty() ? null : workOrder(p.s("id"));
            if (wo == null) t.getJSONArray("workOrders").add(wo = obj("id", nextId("wo"), "createTime", now(), "status", "S2", "oN", true));
            wo.put("sOrderId", t.getString("id"));
            wo.put("workerId", w.getString("id"));
            for (String k : new String[]{"nick", "icon", "level", "tel", "sex", "realName"}) wo.put(k, w.get(k));
            for (String k : new String[]{"construction", "desc", "start", "end"}) wo.put(k, p.s(k));
            wo.put("manHour", p.s("manHour").isEmpty() ? 0 : Double.parseDouble(p.s("manHour")));
            wo.put("labourCost", num(p.s("labourCost")));
            wo.put("quote", num(p.s("labourCost")));
            return ok("工单已保存", wo.getString("id"));
        });
        on("GET /api/masterso/category", p -> {
            me(p);
            return ok("获取成功", arr("categories"));
        });
        on("GET /api/goods/getinfo", p -> {
            JSONObject g = byId("goods", p.s("id"));
            if (g == null) throw no("商品不存在");
            return ok("获取成功", g);
        });
        on("GET /GoodsContents", p -> {
            JSONObject g = byId("goods", p.s("id"));
            return "<html><head><meta charset=\"utf-8\"></head><body>" + (g == null ? "商品不存在" : g.getString("contents")) + "</body></html>";
        });

        // workers
        on("GET /api/worker", p -> {
            JSONObject me = me(p);
            String k = p.s("keyw");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : where("accounts", a -> a != me
                    && (!"true".equals(p.s("worker")) || a.getBooleanValue("onService"))
                    && (p.s("localcode").isEmpty() || p.s("localcode").equals(a.getString("locationcode")))
                    && (k.isEmpty() || (a.getString("nick") + a.getString("name") + a.getString("tel") + a.getString("skills")).contains(k))))
                l.add(person(a.getString("id")));
            return ok("获取成功", page(l, p));
        });
        on("GET /api/master/members", p -> {
            me(p);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : where("accounts", a -> !p.s("groupId").isEmpty() && p.s("groupId").equals(a.getString("groupId"))))
                l.add(person(a.getString("id")));
            return ok("获取成功", page(l, p));
        });
        on("GET /api/master", p -> ok("获取成功", person(p.s("wid").isEmpty() ? me(p).getString("id") : p.s("wid"))));
        on("GET /api/master/GetCerts", p -> {
            String id = p.s("id").isEmpty() ? me(p).getString("id") : p.s("id");
            JSONArray out = new JSONArray();
            out.addAll(where("certs", c -> id.equals(c.getString("accountId"))));
            return ok("获取成功", out);
        });
        on("PUT /api/master/AddCert", p -> {
            JSONObject me = me(p);
            if (p.s("certNum").isEmpty()) throw no("证书编号不能为空");
            if (first("certs", c -> p.s("certNum").equals(c.getString("certNum"))) != null) throw no("证书编号已存在");
            arr("certs").add(obj("accountId", me.getString("id"), "name", p.s("name"), "grading", p.s("grading"), "certNum", p.s("certNum"),
                    "img", p.s("img"), "verify", 0));
            return ok("证书已提交，等待审核", p.s("certNum"));
        });
        on("PUT /api/master/DelCert", p -> {
            JSONObject me = me(p);
            if (!arr("certs").removeIf(c -> me.getString("id").equals(((JSONObject) c).getString("accountId"))
                    && p.s("certNum").equals(((JSONObject) c).getString("certNum")))) throw no("证书不存在");
            return ok("证书已删除", "");
        });
        on("GET /api/master/imgs", p -> {
            JSONObject me = me(p);
            JSONObject a = byId("accounts", p.s("id").isEmpty() ? me.getString("id") : p.s("id"));
            if (a == null) throw no("用户不存在");
            JSONObject rn = first("realnames", x -> a.getString("id").equals(x.getString("accountId")));
            JSONObject u = obj("Imgs", a.getString("imgs"), "Imgs2", mediaList(a.getString("imgs")), "Icon", a.getString("icon"));
            for (String k : new String[]{"Front", "Back", "Hold"}) u.put(k, rn == null ? "" : rn.getString(k.toLowerCase()));
            return ok("获取成功", u);
        });
        on("GET /api/master/evaluate", p -> {
            JSONObject me = me(p);
            return ok("获取成功", page(where("evaluations", e -> me.getString("id").equals(e.getString("assesseeId"))), p));
        });
        on("GET /api/master/wslist", p -> {
            JSONObject me = me(p);
            JSONArray out = new JSONArray();
            out.addAll(where("services", s -> me.getString("id").equals(s.getString("accountId"))));
            return ok("获取成功", out);
        });
        on("PUT /api/master/publishWS", p -> {
            JSONObject me = me(p);
            JSONObject cat = first("categories", c -> p.s("category").equals(c.getString("sysCode")));
            if (cat == null) throw no("请选择服务分类");
            if (p.s("name").isEmpty()) throw no("服务名称不能为空");
            JSONObject s = "0".equals(p.s("id")) ? null
                    : first("services", x -> p.s("id").equals(x.getString("id")) && me.getString("id").equals(x.getString("accountId")));
            if (s == null) {
                if (!"0".equals(p.s("id"))) throw no("服务不存在");
                arr("services").add(s = obj("id", nextId("ws"), "accountId", me.getString("id")));
            }
            for (String k : new String[]{"icon", "name", "desc"}) s.put(k, p.s(k));
            s.put("deposit", num(p.s("deposit")));
            s.put("price", num(p.s("price")));
            s.put("category", obj("name", cat.getString("name"), "sysCode", cat.getString("sysCode")));
            return ok("服务已发布", s.getString("id"));
        });
        on("PUT /api/master/delws", p -> {
            JSONObject me = me(p);
            if (!arr("services").removeIf(s -> p.s("id").equals(((JSONObject) s).getString("id"))
                    && me.getString("id").equals(((JSONObject) s).getString("accountId")))) throw no("服务不存在");
            return ok("服务已删除", "");
        });

        // wallet and payments
        on("GET /api/master/wallet", p -> ok("获取成功", me(p).getJSONObject("wallet")));
        on("GET /api/pay/SDeposit", p -> {
            me(p);
            return ok("获取成功", db.getJSONObject("config").getLongValue("serviceDeposit"));
        });
        on("PUT /api/pay/PaymentSD", p -> {
            JSONObject me = me(p);
            long amount = num(p.s("amount"));
            if (amount <= 0) throw no("支付金额错误");
            String mode = p.s("mode");
            if ("YUE".equals(mode)) {
                JSONObject w = checkWallet(me, p);
                if (w.getLongValue("balance") < amount) throw no("余额不足");
                w.put("balance", w.getLongValue("balance") - amount);
                w.put("earnestMoney", w.getLongValue("earnestMoney") + amount);
                return ok("保证金缴纳成功", w);
            }
            if (!"WX".equals(mode) && !"ALI".equals(mode)) throw no("不支持的支付方式");
            // an order for the payment app; nothing here ever reports it paid
            JSONObject order = obj("id", nextId("pay"), "accountId", me.getString("id"), "amount", amount, "mode", mode,
                    "status", "WAIT_PAY", "createTime", now());
            arr("payOrders").add(order);
            JSONObject cfg = db.getJSONObject("config");
            // Alipay expects this order string to carry an RSA2 signature over its parameters;
            // here sign is the fixed text "stub", and the order exists only in payOrders, with no
            // order created at Alipay.
            if ("ALI".equals(mode))
                return ok("订单已创建", "app_id=" + cfg.getString("aliAppId") + "&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2"
                        + "&timestamp=" + now().replace(' ', '+') + "&version=1.0&biz_content=%7B%22out_trade_no%22%3A%22"
                        + order.getString("id") + "%22%2C%22total_amount%22%3A%22" + yuan(amount) + "%22%2C%22subject%22%3A%22"
                        + "%E4%BF%9D%E8%AF%81%E9%87%91%22%7D&sign=stub");
            // In WeChat Pay, the prepay id comes from WeChat's unified-order call, and the sign is
            // computed over these fields; here the prepay id is "wx" plus the local order id, the
            // partner id is a fixed number and the sign is the fixed text "stub".
            return ok("订单已创建", obj("appId", cfg.getString("wxAppId"), "partnerId", "1900000109", "prepayId", "wx" + order.getString("id"),
                    "packageValue", "Sign=WXPay", "nonceStr", UUID.randomUUID().toString().replace("-", ""),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"));
        });
        on("PUT /api/pay/RefundSD", p -> {
            JSONObject w = checkWallet(me(p), p);
            if (w.getLongValue("earnestMoney") <= 0) throw no("您尚未缴纳保证金");
            w.put("balance", w.getLongValue("balance") + w.getLongValue("earnestMoney"));
            w.put("earnestMoney", 0);
            return ok("保证金已退回余额", w);
        });
        on("PUT /api/pay/CashOut", p -> {
            JSONObject me = me(p), w = checkWallet(me, p);
            long amount = num(p.s("amount"));
            if (amount <= 0) throw no("请输入提现金额");
            if (!"ALI".equals(p.s("mode"))) throw no("不支持的提现方式");
            String alipay = me.getJSONObject("thirdAccount").getString("alipay");
            if (alipay == null || alipay.isEmpty()) throw no("请先绑定支付宝");
            if (amount > w.getLongValue("balance"))
                throw new Reply(env(0, "余额不足", "可提现余额：¥" + yuan(w.getLongValue("balance"))));
            w.put("balance", w.getLongValue("balance") - amount);
            arr("cashOuts").add(obj("id", nextId("co"), "accountId", me.getString("id"), "cashOutAmount", yuan(amount), "mode", "支付宝",
                    "note", "提现到", "payTime", now(), "result", "交易成功"));
            return ok("提现成功，¥" + yuan(amount) + "已转入支付宝", w);
        });
        on("PUT /api/pay/IncomeList", p -> {
            JSONObject me = me(p);
            checkWallet(me, p);
            List<JSONObject> l = where("incomes", x -> me.getString("id").equals(x.getString("accountId")));
            java.util.Collections.reverse(l);
            return ok("获取成功", page(l, p));
        });
        on("PUT /api/pay/CashOutList", p -> {
            JSONObject me = me(p);
            List<JSONObject> l = where("cashOuts", x -> me.getString("id").equals(x.getString("accountId")));
            java.util.Collections.reverse(l);
            return ok("获取成功", page(l, p));
        });

        // cities, media, uploads, reports
        on("GET /api/account/citylist", p -> {
            me(p);
            JSONArray level = arr("cities");
            if (!p.s("code").isEmpty()) {
                JSONObject node = findCity(level, p.s("code"));
                if (node == null) throw no("城市不存在");
                level = node.getJSONArray("sub") == null ? new JSONArray() : node.getJSONArray("sub");
            }
            JSONArray out = new JSONArray();
            for (Object o : level) out.add(obj("city", ((JSONObject) o).getString("city"), "code", ((JSONObject) o).getString("code")));
            return ok("获取成功", out);
        });
        on("GET /api/media/category", p -> {
            me(p);
            String c = db.getJSONObject("mediaCategories").getString(p.s("category"));
            if (c == null) throw no("媒体分类不存在");
            return ok("获取成功", c);
        });
        on("POST /uploadfile/upload", p -> {
            JSONObject me = me(p);
            // a refused file: status 1 with the reason as message (the app takes only message "1" as stored)
            if (p.file == null || p.file.length == 0) throw new Reply(env(1, "请选择要上传的文件", ""));
            String id = nextId("");
            String name = p.fileName == null || p.fileName.isEmpty() ? "file" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = id + "_" + name;
            files.put(path, p.file);
            JSONObject m = obj("Id", Long.parseLong(id), "Value", p.fileName + ":" + path);
            db.getJSONObject("media").put(id, m);
            if (p.s("categoryId").equals(db.getJSONObject("mediaCategories").getString("Icon"))) me.put("icon", path);
            JSONArray out = new JSONArray();
            out.add(m);
            return env(1, "1", out);
        });
        on("PUT /api/accusation/report", p -> {
            JSONObject me = me(p);
            JSONObject r = obj("id", nextId("r"), "accuser", me.getString("id"), "defendant", p.s("defendant"), "dType", p.s("dType"),
                    "reason", json(p.s("reason")), "desc", p.s("desc"), "images", p.s("images"), "createTime", now());
            arr("reports").add(r);
            return ok("举报已提交，平台会尽快处理", r.getString("id"));
        });
        on("PUT /api/account/feedback", p -> {
            JSONObject me = me(p);
            if (p.s("content").isEmpty()) throw no("请填写问题描述");
            JSONObject f = obj("id", nextId("f"), "accountId", me.getString("id"), "content", p.s("content"), "imgs", p.s("imgs"),
                    "contact", p.s("contact"), "createTime", now());
            arr("feedbacks").add(f);
            return ok("感谢您的反馈", f.getString("id"));
        });

        // messages
        on("GET /api/msg/mine", p -> {
            String mu = me(p).getString("msgUser");
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject m : where("messages", m -> mu.equals(m.getString("to")) && !m.getBooleanValue("delivered"))) {
                m.put("delivered", true);
                JSONObject g = groups.computeIfAbsent(m.getString("fromType") + ":" + m.getString("from"), k -> {
                    JSONObject from = "S".equals(m.getString("fromType")) ? null : byMsgUser(m.getString("from"));
                    return obj("id", 0, "fromUser", m.getString("from"), "fromType", m.getString("fromType"),
                            "fromNick", from == null ? "安家" : from.getString("nick"), "fromIcon", from == null ? "" : from.getString("icon"),
                            "msgs", new JSONArray());
                });
                JSONObject v = obj("status", 0, "mine", 0, "showTime", 1, "downloaded", 0);
                for (String k : new String[]{"id", "type", "title", "text", "images", "voice", "createTime"}) v.put(k, m.get(k));
                g.getJSONArray("msgs").add(v);
                g.put("newCount", g.getJSONArray("msgs").size());
                g.put("lastMsg", v);
            }
            return ok("获取成功", new JSONArray(new ArrayList<>(groups.values())));
        });
        on("PUT /api/msg/send", p -> {
            JSONObject me = me(p);
            if (p.s("toUser").isEmpty() || byMsgUser(p.s("toUser")) == null) throw no("收信人不存在");
            if (!"TIV".contains(p.s("type")) || p.s("type").isEmpty()) throw no("消息类型错误");
            JSONObject m = obj("id", Long.parseLong(nextId("")), "clientId", p.s("id"), "from", me.getString("msgUser"),
                    "fromType", p.s("fromType").isEmpty() ? "A" : p.s("fromType"), "to", p.s("toUser"), "toType", p.s("toType"),
                    "createTime", now(), "delivered", false);
            for (String k : new String[]{"type", "title", "text", "images", "voice"}) m.put(k, p.s(k));
            arr("messages").add(m);
            return ok("发送成功", p.s("id"));
        });
    }

    static JSONObject findCity(JSONArray level, String code) {
        if (level == null) return null;
        for (Object o : level) {
            JSONObject c = (JSONObject) o;
            if (code.equals(c.getString("code"))) return c;
            JSONObject d = findCity(c.getJSONArray("sub"), code);
            if (d != null) return d;
        }
        return null;
    }
}
