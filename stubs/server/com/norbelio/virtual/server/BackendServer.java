/*
 * Backend replacement: a small stand-in for the app's API server, which can't be had. A plain HTTP
 * server on the JDK's com.sun.net.httpserver, written from the app's callers (NetConst, NetHelper,
 * VolleyHelper). The app reaches it through the JVM's proxy settings (http.proxyHost/http.proxyPort, and
 * https.proxyHost/https.proxyPort for the https API bases), so it answers whatever host a request names.
 * An https request comes as a proxy CONNECT and is tunnelled to the https side, whose certificate the
 * JDK's keytool makes at start for the hosts in backend.json; trustingSockets() trusts it. API requests are routed by their "service" parameter
 * (query string or form body) and answered as {"ret":200,"msg":"","data":...}; an error has another ret
 * and its text in msg. The files it hands out (ad image, avatar uploads, upgrade package, payment page)
 * are served by path. Users, SMS codes, orders and uploads live in memory; prices, texts, the ad image and
 * the latest version come from backend.json beside this file. Every payment query answers unpaid unless a
 * test's own call (markPaid) marked the user paid.
 *
 * Alone: java -cp target/test-classes:gson.jar com.norbelio.virtual.server.BackendServer PORT
 * In a test: BackendServer.start(0), then point http.proxyHost/http.proxyPort at 127.0.0.1:port(),
 * https.proxyHost/https.proxyPort at 127.0.0.1:tunnelPort(), and hand trustingSockets() to HttpsURLConnection.
 */
package com.norbelio.virtual.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer implements HttpHandler {
    private static final String DATA = "com/norbelio/virtual/server/backend.json";
    private static final String MISSING_USERID = "非法请求：缺少必要参数userid";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new SecureRandom();
    private final JsonObject data;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private SSLContext tls;
    private ExecutorService pool;

    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private final Map<String, String> pendingCodes = new HashMap<String, String>();
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Map<String, Integer> paid = new HashMap<String, Integer>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private final Set<String> inClear = new HashSet<String>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private int latestCode;
    private String latestRemark;
    private boolean latestForced;
    private String latestPath;

    /** One account, as the login answers carry it. */
    private static class Account {
        String userid, mobile, password, nickname, avatar = "", token, openid;
    }

    /** An error answer: its ret and the text shown in msg. */
    private static class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private BackendServer(JsonObject data) {
        this.data = data;
        JsonObject latest = data.getAsJsonObject("latest");
        latestCode = latest.get("version_code").getAsInt();
        latestRemark = latest.get("remark").getAsString();
        latestForced = latest.get("forced").getAsBoolean();
        files.put("/files/ad.png", Base64.getDecoder().decode(text("advert", "image_png_base64")));
    }

    // ---- start, stop and the test hooks ----

    /** Starts a server on the loopback interface; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(loadData());
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server);
        server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-replacement");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        server.http.start();
        server.tls = server.makeTls();
        server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(server.tls));
        server.https.createContext("/", server);
        server.https.setExecutor(server.pool);
        server.https.start();
        server.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.pool.execute(server::acceptTunnels);
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port that takes https requests as proxy CONNECTs. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Sockets that trust this server's certificate, for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory trustingSockets() {
        return tls.getSocketFactory();
    }

    public void stop() throws IOException {
        http.stop(0);
        https.stop(0);
        tunnel.close();
        pool.shutdownNow();
    }

    /** A test's own call: payment queries for this userId (or device spid) answer status 1 monthly / 2 yearly. */
    public synchronized void markPaid(String userid, int status) {
        paid.put(userid, status);
    }

    /** The last report (device, abnormal link, payment record) recorded for this service, or null. */
    public synchronized Map<String, String> lastReport(String service) {
        Map<String, String> last = null;
        for (Map<String, String> r : reports) {
            if (service.equals(r.get("service"))) {
                last = r;
            }
        }
        return last;
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Offers a newer version: Edition.GetPartner answers it, and the package file is served at its url. */
    public synchronized void setLatestVersion(int versionCode, String remark, boolean forced, File apk) throws IOException {
        latestCode = versionCode;
        latestRemark = remark;
        latestForced = forced;
        latestPath = null;
        if (apk != null) {
            latestPath = "/files/upgrade/" + apk.getName();
            files.put(latestPath, readAll(new FileInputStream(apk)));
        }
    }

    /** Whether a request for this service came over plain http. */
    public synchronized boolean seenInClear(String service) {
        return inClear.contains(service);
    }

    /** How many requests named this service. */
    public synchronized int hits(String service) {
        Integer n = hits.get(service);
        return n == null ? 0 : n;
    }

    /** Ends the user's session, as a login elsewhere does: the token stops being valid. */
    public synchronized void endSession(String userid) {
        Account a = users.get(userid);
        if (a != null) {
            a.token = null;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement on port " + server.port()
                + " (set it as the http proxy: http.proxyHost=127.0.0.1 http.proxyPort=" + server.port()
                + ", and the https proxy: https.proxyHost=127.0.0.1 https.proxyPort=" + server.tunnelPort() + ")");
    }

    // ---- HTTPS: its certificate and the CONNECT tunnel ----

    /** A key and self-signed certificate for the https hosts, made by the JDK's keytool; trusted by itself. */
    private SSLContext makeTls() throws IOException {
        File store = File.createTempFile("backend-replacement", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "backend".toCharArray();
        StringBuilder names = new StringBuilder();
        for (JsonElement host : data.getAsJsonArray("https_hosts")) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host.getAsString());
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend replacement", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, pass);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                pool.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request's head, answers 200, then passes bytes both ways to the https side. */
    private void connect(Socket client) {
        try (Socket c = client; Socket side = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String end = "\r\n\r\n";
            for (int matched = 0, b; matched < end.length(); ) {
                if ((b = in.read()) < 0) {
                    return;
                }
                matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pass(side, c));
            pass(c, side);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pass(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
            Map<String, String> p = parseForm(uri.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = filePart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String service = p.get("service");
            if (service == null) {
                serveFile(ex, uri.getPath(), p);
            } else if ("Bao.ServiceAnswer".equals(service)) {
                send(ex, 200, "text/html; charset=utf-8", text("texts", "faq_html").getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> answer;
                synchronized (this) {
                    Integer n = hits.get(service);
                    hits.put(service, n == null ? 1 : n + 1);
                    if (!(ex instanceof HttpsExchange)) {
                        inClear.add(service);
                    }
                    try {
                        answer = call(service, p, upload, "http://" + host);
                    } catch (Fail f) {
                        answer = answer(f.ret, f.getMessage(), null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        byte[] bytes;
        String type = "application/octet-stream";
        if (path.endsWith("/External/pay.html")) {
            String page = text("pay", "page_html");
            for (Map.Entry<String, String> e : p.entrySet()) {
                page = page.replace("{" + e.getKey() + "}", e.getValue());
            }
            bytes = page.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.equals("/") || path.isEmpty()) {
            bytes = text("texts", "site_html").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            synchronized (this) {
                bytes = files.get(path);
            }
            if (bytes == null) {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.endsWith(".png")) {
                type = "image/png";
            } else if (path.endsWith(".apk")) {
                type = "application/vnd.android.package-archive";
            }
        }
        // a resumed download asks for the rest: "Range: bytes=N-"
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
        }
        byte[] part = new byte[bytes.length - from];
        System.arraycopy(bytes, from, part, 0, part.length);
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        send(ex, from > 0 ? 206 : 200, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- the services ----

    private Map<String, Object> call(String service, Map<String, String> p, byte[] upload, String base) {
        JsonObject vip = data.getAsJsonObject("vip");
        Account a;
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        switch (service) {
            case "User.GetCode": {
                String mobile = mobile(p);
                if ("2".equals(p.get("type")) && byMobile(mobile) == null) {
                    throw new Fail(406, "发送失败：该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                pendingCodes.put(mobile, code);
                sentCodes.put(mobile, code);
                // The code is only printed here and kept for lastCode(); no text message goes out,
                // although the answer says the code was sent.
                System.out.println("SMS to " + mobile + ": " + code);
                return answer(200, "验证码已发送", null);
            }
            case "User.UserRegLogin": {
                String mobile = mobile(p);
                useCode(mobile, p.get("code"));
                a = byMobile(mobile);
                if (a == null) {
                    a = newAccount("用户" + mobile.substring(7));
                    a.mobile = mobile;
                }
                return ok(login(a));
            }
            case "User.UserReg": {
                String mobile = mobile(p);
                String password = required(p, "password", "请输入密码");
                a = byMobile(mobile);
                if (a != null && a.password != null) {
                    throw new Fail(406, "注册失败：该手机号已注册");
                }
                useCode(mobile, p.get("code"));
                if (a == null) {
                    a = newAccount("用户" + mobile.substring(7));
                    a.mobile = mobile;
                }
                a.password = password;
                d.put("mobile", a.mobile);
                d.put("userid", Integer.parseInt(a.userid));
                return ok(d);
            }
            case "User.ForgotPassword": {
                String mobile = mobile(p);
                String password = required(p, "password", "请输入新密码");
                a = byMobile(mobile);
                if (a == null) {
                    throw new Fail(406, "重置失败：该手机号未注册");
                }
                useCode(mobile, p.get("code"));
                a.password = password;
                a.token = null;
                return answer(200, "密码已重置，请重新登录", null);
            }
            case "OAuth.OAuthLogin": {
                String openid = p.get("type") + ":" + required(p, "openid", "缺少第三方账号");
                a = null;
                for (Account u : users.values()) {
                    if (openid.equals(u.openid)) {
                        a = u;
                    }
                }
                if (a == null) {
                    a = newAccount(p.containsKey("nickname") ? p.get("nickname") : "用户" + nextUserId);
                    a.openid = openid;
                    a.avatar = p.containsKey("avatar") ? p.get("avatar") : "";
                }
                return ok(login(a));
            }
            case "User.Validate":
            case "Bao.Display": {
                if (empty(p.get("userid"))) {
                    throw new Fail(400, MISSING_USERID);
                }
                a = users.get(p.get("userid"));
                boolean valid = a != null && a.token != null && a.token.equals(p.get("token"));
                return ok(valid ? "true" : "验证失败：登录已失效，请重新登录");
            }
            case "Usercheck.EditUser":
                session(p).nickname = required(p, "nickname", "请输入昵称");
                return answer(200, "修改成功", null);
            case "Usercheck.SetMobile": {
                a = session(p);
                String mobile = mobile(p);
                Account other = byMobile(mobile);
                if (other != null && other != a) {
                    throw new Fail(406, "修改失败：该手机号已绑定其他账号");
                }
                a.mobile = mobile;
                return answer(200, "修改成功", null);
            }
            case "Usercheck.SetPassword": {
                a = session(p);
                String password = required(p, "new_password", "请输入新密码");
                if (!password.equals(p.get("new_password_confirm"))) {
                    throw new Fail(400, "修改失败：两次密码不一致");
                }
                // an account made by SMS or third-party login has no password yet
                if (a.password != null && !a.password.equals(p.get("old_password"))) {
                    throw new Fail(406, "修改失败：原密码错误");
                }
                a.password = password;
                return answer(200, "修改成功", null);
            }
            case "Usercheck.UploadAvatar": {
                a = session(p);
                if (upload == null || upload.length == 0) {
                    throw new Fail(400, "上传失败：没有收到图片");
                }
                String path = "/files/avatar/" + a.userid + "-" + files.size() + ".png";
                files.put(path, upload);
                a.avatar = base + path;
                d.put("url", a.avatar);
                return ok(d);
            }
            case "Payment.Results": {
                Integer status = paid.get(p.get("userId"));
                if (status == null && p.get("spid") != null) {
                    status = paid.get(p.get("spid"));
                }
                int s = status == null ? 0 : status;
                d.put("code", 0);
                d.put("status", s);
                for (String key : new String[]{"show", "position", "display", "boot_show"}) {
                    d.put(key, vip.get(key).getAsInt());
                }
                d.put("prompt", vip.getAsJsonArray("prompt").get(Math.min(s, 2)).getAsString());
                d.put("privilege", vip.get("privilege").getAsString());
                d.put("p_year", vip.get("p_year").getAsInt());
                d.put("p_month", vip.get("p_month").getAsInt());
                for (String key : new String[]{"f_cost", "m_cost", "c_year", "c_month"}) {
                    d.put(key, vip.get(key).getAsString());
                }
                return ok(d);
            }
            case "Payment.Order":
                return ok(order(p));
            case "Pay.Alipayorder":
            case "Pay.Wechatorder":
                // by the logged-in user when a userid is sent, otherwise by the device's spid
                if (!empty(p.get("userid"))) {
                    session(p);
                }
                return ok(order(p));
            case "UserDevice.AddUserDevce":
                // the first launch reports before anyone can log in
                if (!empty(p.get("userid"))) {
                    session(p);
                }
                reports.add(p);
                return ok("true");
            case "Payment.Record":
            case "Abnormal.GetUrl":
                reports.add(p);
                return ok("true");
            case "Advert.AddCount":
            case "DataCount.AddCount":
            case "OpenCount.AddCount":
                // These count services answer "true" without storing anything; only hits() shows
                // that they were called.
                return ok("true");
            case "Edition.GetPartner": {
                int code;
                try {
                    code = Integer.parseInt(p.get("version_code"));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "参数错误：缺少版本号");
                }
                boolean newer = code < latestCode;
                d.put("type", newer ? (latestForced ? 2 : 1) : 0);
                d.put("version_code", latestCode);
                d.put("remark", latestRemark);
                d.put("url", newer ? base + (latestPath != null ? latestPath : "/files/upgrade/app-" + latestCode + ".apk") : "");
                return ok(d);
            }
            case "Abouts.GetGfurl":
                return ok(text("texts", "share_url"));
            case "Abouts.GetShare": {
                String url = text("texts", "share_url");
                d.put("title", text("texts", "share_title"));
                d.put("content", text("texts", "share_content").replace("{url}", url.startsWith("http") ? url : "http://" + url));
                return ok(d);
            }
            case "Abouts.Notice":
                return ok(text("texts", "notice"));
            case "Poster.GetAdvert":
                d.put("imgkurl", base + "/files/ad.png");
                d.put("linkurl", text("advert", "linkurl"));
                return ok(d);
            case "Poster.GetBanner": {
                List<Object> banners = new ArrayList<Object>();
                JsonArray titles = data.getAsJsonObject("advert").getAsJsonArray("banner_titles");
                int num = p.containsKey("num") ? Integer.parseInt(p.get("num")) : titles.size();
                for (int i = 0; i < titles.size() && i < num; i++) {
                    Map<String, Object> b = new LinkedHashMap<String, Object>();
                    b.put("title", titles.get(i).getAsString());
                    b.put("imgkurl", base + "/files/ad.png");
                    b.put("linkurl", text("advert", "linkurl"));
                    banners.add(b);
                }
                return ok(banners);
            }
            case "Bao.Instructions":
                d.put("title", text("texts", "instructions_title"));
                d.put("content", text("texts", "instructions_content"));
                return ok(d);
            default:
                throw new Fail(404, "非法请求：未知服务" + service);
        }
    }

    /** An order for product type 1 (month) or 3 (year), with the fields the app copies into the payment page URL. */
    private Map<String, Object> order(Map<String, String> p) {
        JsonElement goods = data.getAsJsonObject("goods").get(String.valueOf(p.get("type")));
        if (goods == null) {
            throw new Fail(400, "下单失败：商品类型错误");
        }
        JsonObject g = goods.getAsJsonObject();
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("appId", text("pay", "app_id"));
        o.put("userId", p.containsKey("userId") ? p.get("userId") : "0");
        o.put("goodsName", g.get("name").getAsString());
        o.put("goodsId", p.get("type"));
        o.put("goodsDesc", g.get("desc").getAsString());
        o.put("amount", data.getAsJsonObject("vip").get(g.get("price").getAsString()).getAsString());
        o.put("spid", p.containsKey("spid") ? p.get("spid") : "");
        o.put("returnUrl", text("pay", "return_url"));
        o.put("notifyUrl", text("pay", "notify_url"));
        o.put("ext", "D" + System.currentTimeMillis() + "-" + nextOrder++);
        StringBuilder signed = new StringBuilder();
        for (String value : o.values()) {
            signed.append(value).append('&');
        }
        o.put("sign", md5(signed.append(o.get("appId")).toString()));
        orders.put(o.get("ext"), o);
        Map<String, Object> d = new LinkedHashMap<String, Object>(o);
        d.put("orderString", "app_id=" + enc(o.get("appId")) + "&out_trade_no=" + enc(o.get("ext"))
                + "&subject=" + enc(o.get("goodsName")) + "&total_amount=" + enc(o.get("amount")) + "&sign=" + o.get("sign"));
        StringBuilder url = new StringBuilder(text("pay", "page_url")).append('?');
        for (Map.Entry<String, String> e : o.entrySet()) {
            url.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
        }
        d.put("url", url.substring(0, url.length() - 1));
        return d;
    }

    private Map<String, Object> login(Account a) {
        a.token = md5(a.userid + ":" + random.nextLong());
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("userid", Integer.parseInt(a.userid));
        d.put("token", a.token);
        d.put("nickname", a.nickname);
        d.put("avatar", a.avatar);
        d.put("mobile", a.mobile == null ? "" : a.mobile);
        return d;
    }

    /** The logged-in account of a login-only service: no userid is a 400, a bad token a 401. */
    private Account session(Map<String, String> p) {
        if (empty(p.get("userid"))) {
            throw new Fail(400, MISSING_USERID);
        }
        Account a = users.get(p.get("userid"));
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
            throw new Fail(401, "登录失效：请重新登录");
        }
        return a;
    }

    private Account newAccount(String nickname) {
        Account a = new Account();
        a.userid = String.valueOf(nextUserId++);
        a.nickname = nickname;
        users.put(a.userid, a);
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : users.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static String mobile(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            throw new Fail(400, "参数错误：手机号码格式不正确");
        }
        return mobile;
    }

    private void useCode(String mobile, String code) {
        if (empty(code)) {
            throw new Fail(400, "参数错误：请输入验证码");
        }
        if (!code.equals(pendingCodes.get(mobile))) {
            throw new Fail(406, "验证失败：验证码错误");
        }
        pendingCodes.remove(mobile);
    }

    private static String required(Map<String, String> p, String key, String text) {
        if (empty(p.get(key))) {
            throw new Fail(400, "参数错误：" + text);
        }
        return p.get(key);
    }

    private static Map<String, Object> ok(Object data) {
        return answer(200, "", data);
    }

    private static Map<String, Object> answer(int ret, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", ret);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    // ---- helpers ----

    private String text(String group, String key) {
        return data.getAsJsonObject(group).get(key).getAsString();
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(DATA);
        if (in == null) {
            in = new FileInputStream(new File("stubs/server", DATA));
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (raw == null) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    /** The bytes of the multipart part named "file" (UploadAvatarRequest's single part), or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(at, headerEnd).contains("name=\"file\"")) {
                return text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
